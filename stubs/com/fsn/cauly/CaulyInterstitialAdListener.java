package com.fsn.cauly;

/**
 * Stand-in for the Cauly ad SDK (not served here; an ad service is not rebuilt): what an interstitial tells its listener. The failure codes are the SDK's (200: no ad).
 */
public interface CaulyInterstitialAdListener {
    void onReceiveInterstitialAd(CaulyInterstitialAd ad, boolean isChargeableAd);

    void onFailedToReceiveInterstitialAd(CaulyInterstitialAd ad, int errorCode, String errorMsg);

    void onClosedInterstitialAd(CaulyInterstitialAd ad);

    void onLeaveInterstitialAd(CaulyInterstitialAd ad);
}
