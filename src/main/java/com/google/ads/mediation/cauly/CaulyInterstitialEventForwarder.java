/*
 * Relays Cauly interstitial callbacks to Google's custom event interstitial listener and logs each
 * one. A received ad counts as loaded only when it is chargeable. Failures map Cauly codes to
 * AdRequest errors, and close and leave events become closed, clicked and left-application calls.
 * Logging happens even when no listener is set.
 */
package com.google.ads.mediation.cauly;

import com.talralin.util.ADXLogUtil;
import com.fsn.cauly.CaulyInterstitialAd;
import com.fsn.cauly.CaulyInterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

public class CaulyInterstitialEventForwarder implements CaulyInterstitialAdListener {
    private CustomEventInterstitialListener listener;

    public CaulyInterstitialEventForwarder(CustomEventInterstitialListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceiveInterstitialAd(CaulyInterstitialAd interstitialAd, boolean isChargeableAd) {
        // A non-chargeable ad is reported as no fill even though Cauly delivered it.
        if (isChargeableAd) {
            ADXLogUtil.logEvent("Cauly", "Interstitial", "Success");
        } else {
            ADXLogUtil.logEvent("Cauly", "Interstitial", "Failure, isChargeableAd == false");
        }

        if (listener != null) {
            if (isChargeableAd) {
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        }
    }

    @Override
    public void onFailedToReceiveInterstitialAd(CaulyInterstitialAd interstitialAd, int errorCode, String errorMsg) {
        ADXLogUtil.logEvent("Cauly", "Interstitial", "Failure, "
                + errorCode + ((errorCode == 200 || errorCode == -200) ? " (NO FILL)" : "(" + errorMsg + ")"));

        // Codes 200 and -200 mean no fill, 400 means an invalid request, and anything else, for
        // example 500, means an internal error.
        if (listener != null) {
            if (errorCode == -200 || errorCode == 200) {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            } else if (errorCode == 400) {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            } else {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
            }
        }
    }

    @Override
    public void onClosedInterstitialAd(CaulyInterstitialAd interstitialAd) {
        ADXLogUtil.logEvent("Cauly", "Interstitial", "Closed");

        if (listener != null) {
            listener.onAdClosed();
        }
    }

    @Override
    public void onLeaveInterstitialAd(CaulyInterstitialAd interstitialAd) {
        // Leaving the ad is the only click signal here, so it reports both a click and leaving the
        // app.
        ADXLogUtil.logEvent("Cauly", "Interstitial", "Click");

        if (listener != null) {
            listener.onAdClicked();
            listener.onAdLeftApplication();
        }
    }
}
