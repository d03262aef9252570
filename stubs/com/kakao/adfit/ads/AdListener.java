package com.kakao.adfit.ads;

/**
 * Stand-in for the Kakao AdFit SDK (not served here; an ad service is not rebuilt): what a banner view tells its listener. The failure codes are the SDK's (302: no ad).
 */
public interface AdListener {
    void onAdLoaded();

    void onAdFailed(int errorCode);

    void onAdClicked();
}
