/*
 * Relays MoPub banner events to Google's custom event banner listener and logs each one. The
 * loaded MoPubView itself is handed over as the banner, and clicks become both a click and a
 * left-application call.
 */
package com.google.ads.mediation.mopub;

import com.talralin.util.ADXLogUtil;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public class MoPubBannerEventForwarder implements MoPubView.BannerAdListener {
    private CustomEventBannerListener listener;

    public MoPubBannerEventForwarder(CustomEventBannerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBannerLoaded(MoPubView bannerView) {
        ADXLogUtil.logEvent("MoPub", "Banner", "Success");

        if (listener != null) {
            listener.onAdLoaded(bannerView);
        }
    }

    @Override
    public void onBannerFailed(MoPubView bannerView, MoPubErrorCode errorCode) {
        // Every MoPubErrorCode is logged by name but reported to the listener as no fill.
        ADXLogUtil.logEvent("MoPub", "Banner", "Failure, " + errorCode);

        if (listener != null) {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    @Override
    public void onBannerClicked(MoPubView bannerView) {
        ADXLogUtil.logEvent("MoPub", "Banner", "Click");

        if (listener != null) {
            listener.onAdClicked();
            listener.onAdLeftApplication();
        }
    }

    /**
     * Expand and collapse events are not forwarded to the listener.
     */
    @Override
    public void onBannerCollapsed(MoPubView bannerView) {
        /* no-op */
    }

    @Override
    public void onBannerExpanded(MoPubView bannerView) {
        /* no-op */
    }
}
