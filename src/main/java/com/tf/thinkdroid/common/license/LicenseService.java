package com.tf.thinkdroid.common.license;

/**
 * Results arrive through the listener, not as return values.
 */
public interface LicenseService {
	
	/**
	 * Checks whether the app is licensed and reports the result to the listener.
	 */
	public void checkLicense(LicenseResultListener listener);

    /**
     * Releases the license checker.
     */
    public void release();
}
