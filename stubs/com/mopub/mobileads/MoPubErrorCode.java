package com.mopub.mobileads;

/**
 * Stand-in for the MoPub SDK (not served here; an ad service is not rebuilt): why an ad didn't load.
 */
public enum MoPubErrorCode {
    /**
     * This is the only code in this stub; MoPub's enum has many more.
     */
    NO_FILL
}
