/*
 * Relays AdFit banner events to a mediation banner listener, logging each one through ADXLogUtil
 * first. When the listener is null, events are only logged.
 */
package com.google.ads.mediation.adfit;

import com.talralin.util.ADXLogUtil;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.kakao.adfit.ads.AdListener;
import com.kakao.adfit.ads.ba.BannerAdView;

public class AdFitBannerEventForwarder implements AdListener {
    private CustomEventBannerListener listener;
    private BannerAdView bannerView;

    public AdFitBannerEventForwarder(CustomEventBannerListener listener, BannerAdView bannerView) {
        this.listener = listener;
        this.bannerView = bannerView;
    }

    @Override
    public void onAdLoaded() {
        ADXLogUtil.logEvent("AdFit", "Banner", "Success");

        if (listener != null) {
            // Passes the view given at construction so the mediation layer can display it.
            listener.onAdLoaded(bannerView);
        }
    }

    @Override
    public void onAdFailed(int errorCode) {
        // The no-fill tag is added only for 302, the same code mapped to ERROR_CODE_NO_FILL below.
        ADXLogUtil.logEvent("AdFit", "Banner", "Failure, " + errorCode + (errorCode == 302 ? " (NO FILL)" : ""));

        // Maps AdFit error codes to the mediation error codes
        if (listener != null) {
            // For example, 202 becomes a network error, and any code other than 202, 301 or 302,
            // such as 500, falls through to an internal error.
            if (errorCode == 202) {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
            } else if (errorCode == 301) {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            } else if (errorCode == 302) {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            } else {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
            }
        }
    }

    @Override
    public void onAdClicked() {
        ADXLogUtil.logEvent("AdFit", "Banner", "Click");

        if (listener != null) {
            listener.onAdClicked();
            // Each click is reported both as a click and as leaving the application, in that
            // order.
            listener.onAdLeftApplication();
        }
    }
}
