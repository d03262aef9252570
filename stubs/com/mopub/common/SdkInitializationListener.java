package com.mopub.common;

/**
 * Stand-in for the MoPub SDK (not served here; an ad service is not rebuilt): told when the SDK has started.
 */
public interface SdkInitializationListener {
    void onInitializationFinished();
}
