package com.tf.thinkdroid.common.license;

/**
 * Told how a licence check ended.
 */
public interface LicenseResultListener {

    /** Whether the application is licensed. */
    void onResult(boolean licensed);

    /** The check failed with an error code (1280-1286). */
    void onError(int errorCode);
}
