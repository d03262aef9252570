package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's mediation API (the SDK is not served here), the host that loads the AdFit, Cauly and MoPub adapters: the error codes that a custom event reports to its listener.
 */
public final class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    /**
     * No Builder here; the SDK builds an AdRequest with AdRequest.Builder.
     */
    private AdRequest() {
    }
}
