package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's mediation API (the SDK is not served here), the host that loads the AdFit, Cauly and MoPub adapters: the size of a banner that the host asks a custom event for (in dp).
 */
public final class AdSize {
    /**
     * Unlike the SDK's AdSize, this stub has no getWidth or getHeight.
     */
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
