/*
 * Relays MoPub interstitial events to Google's custom event interstitial listener, logging each
 * one first. Load, show, click and dismiss map to loaded, opened, clicked plus left-application,
 * and closed. Any failure is reported as no fill, and every call checks for a null listener.
 */
package com.google.ads.mediation.mopub;

import com.talralin.util.ADXLogUtil;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.mopub.mobileads.MoPubErrorCode;

public class MoPubInterstitialEventForwarder implements com.mopub.mobileads.MoPubInterstitial.InterstitialAdListener {
    private CustomEventInterstitialListener listener;

    public MoPubInterstitialEventForwarder(CustomEventInterstitialListener listener) {
        this.listener = listener;
    }

    @Override
    public void onInterstitialLoaded(com.mopub.mobileads.MoPubInterstitial interstitial) {
        ADXLogUtil.logEvent("MoPub", "Interstitial", "Success");

        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    @Override
    public void onInterstitialFailed(com.mopub.mobileads.MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        // The MoPub error code only reaches the log; the listener, when set, gets no fill.
        ADXLogUtil.logEvent("MoPub", "Interstitial", "Failure, " + errorCode);

        if (listener != null) {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    @Override
    public void onInterstitialShown(com.mopub.mobileads.MoPubInterstitial interstitial) {
        ADXLogUtil.logEvent("MoPub", "Interstitial", "Impression");

        if (listener != null) {
            listener.onAdOpened();
        }
    }

    @Override
    public void onInterstitialClicked(com.mopub.mobileads.MoPubInterstitial interstitial) {
        ADXLogUtil.logEvent("MoPub", "Interstitial", "Click");

        // A click is also treated as leaving the app.
        if (listener != null) {
            listener.onAdClicked();
            listener.onAdLeftApplication();
        }
    }

    @Override
    public void onInterstitialDismissed(com.mopub.mobileads.MoPubInterstitial interstitial) {
        ADXLogUtil.logEvent("MoPub", "Interstitial", "Closed");

        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
