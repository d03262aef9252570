package com.google.android.gms.ads.mediation.customevent;

import android.view.View;

/**
 * Stand-in for the Google Mobile Ads SDK's mediation API (the SDK is not served here), the host that loads the AdFit, Cauly and MoPub adapters: what a banner custom event tells the host (implemented by the host).
 */
public interface CustomEventBannerListener {
    void onAdLoaded(View view);

    void onAdFailedToLoad(int errorCode);

    void onAdClicked();

    /**
     * Unlike the SDK's listener, no onAdOpened or onAdClosed.
     */
    void onAdLeftApplication();
}
