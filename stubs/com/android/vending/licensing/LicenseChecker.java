package com.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the store's licence library (License Verification Library). The store's licensing
 * service can't be had: every check is refused (dontAllow), as the policy never allows access.
 */
public class LicenseChecker {

    private final Policy policy;

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
        this.policy = policy;
    }

    /** Checks the licence and answers the callback on the calling thread. */
    public synchronized void checkAccess(LicenseCheckerCallback callback) {
        if (policy.allowAccess()) {
            callback.allow();
        } else {
            // The check is refused at once; the library would query the store's licensing service
            // here.
            callback.dontAllow();
        }
    }

    public synchronized void onDestroy() {
    }
}
