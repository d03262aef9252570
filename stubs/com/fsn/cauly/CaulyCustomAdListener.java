package com.fsn.cauly;

/**
 * Stand-in for the Cauly ad SDK (not served here; an ad service is not rebuilt): what a custom ad request tells its listener. The failure codes are the SDK's (200: no ad).
 */
public interface CaulyCustomAdListener {
    void onLoadedAd(boolean isChargeableAd);

    void onFailedAd(int errorCode, String errorMsg);

    void onClikedAd();

    void onShowedAd();
}
