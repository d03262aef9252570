package com.mopub.common;

/**
 * Stand-in for the MoPub SDK (not served here; an ad service is not rebuilt): what the SDK is started with, an ad unit of the application.
 */
public class SdkConfiguration {
    final String adUnitId;

    private SdkConfiguration(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static class Builder {
        private final String adUnitId;

        public Builder(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration(adUnitId);
        }
    }
}
