/*
 * Relays AdFit interstitial events to a mediation interstitial listener and ties the dialog's show
 * and dismiss to that listener's opened and closed callbacks. The constructor registers both
 * dialog listeners, so the dialog must be non-null when the forwarder is built. Load and failure
 * events set or clear the dialog's adLoaded flag, which AdFitInterstitial checks before showing.
 */
package com.google.ads.mediation.adfit;

import android.content.DialogInterface;

import com.talralin.util.ADXLogUtil;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.kakao.adfit.ads.AdListener;
import com.kakao.adfit.ads.ba.BannerAdView;

public class AdFitInterstitialEventForwarder implements AdListener {
    private CustomEventInterstitialListener listener;
    private AdFitInterstitial.AdFitInterstitialDialog dialog;
    private BannerAdView bannerView;

    public AdFitInterstitialEventForwarder(CustomEventInterstitialListener listener, BannerAdView bannerView, AdFitInterstitial.AdFitInterstitialDialog dialog) {
        this.listener = listener;
        this.bannerView = bannerView;
        this.dialog = dialog;

        // Runs on every show, so each time the dialog is shown it is logged and reported as an
        // impression.
        this.dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ADXLogUtil.logEvent("AdFit", "Interstitial", "Impression");

                AdFitInterstitialEventForwarder.this.listener.onAdOpened();
            }
        });

        // Fires whether the dialog closes through its close button or through
        // AdFitInterstitial.onDestroy.
        this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ADXLogUtil.logEvent("AdFit", "Interstitial", "Closed");

                AdFitInterstitialEventForwarder.this.listener.onAdClosed();
            }
        });
    }

    @Override
    public void onAdLoaded() {
        ADXLogUtil.logEvent("AdFit", "Interstitial", "Success");

        if (dialog != null) {
            // The flag is set before the listener is told, so a show requested from inside the
            // load callback passes showInterstitial's check.
            dialog.adLoaded = true;
        }

        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    @Override
    public void onAdFailed(int errorCode) {
        ADXLogUtil.logEvent("AdFit", "Interstitial", "Failure, " + errorCode + (errorCode == 302 ? " (NO FILL)" : ""));

        if (dialog != null) {
            // Clearing the flag keeps an earlier successful load from letting a later failed one
            // be shown.
            dialog.adLoaded = false;
        }

        // Maps AdFit error codes to the mediation error codes
        if (listener != null) {
            // For example, 301 becomes an invalid request, and any code other than 202, 301 or 302
            // becomes an internal error.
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
        ADXLogUtil.logEvent("AdFit", "Interstitial", "Click");

        if (listener != null) {
            listener.onAdClicked();
            // Each click is also reported as leaving the application.
            listener.onAdLeftApplication();
        }
    }
}
