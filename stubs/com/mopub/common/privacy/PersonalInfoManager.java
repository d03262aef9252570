package com.mopub.common.privacy;

/**
 * Stand-in for the MoPub SDK (not served here; an ad service is not rebuilt): whether the user allows personal information to be collected for ads.
 */
public class PersonalInfoManager {
    /**
     * The flag is kept here but nothing reads it, whereas MoPub's manager reports it through
     * canCollectPersonalInformation.
     */
    private boolean consent;

    public void grantConsent() {
        consent = true;
    }

    public void revokeConsent() {
        consent = false;
    }
}
