package com.fsn.cauly;

/**
 * Stand-in for the Cauly ad SDK (not served here; an ad service is not rebuilt): builds the request information of a custom (native) ad.
 */
public class CaulyNativeAdInfoBuilder {
    private final String appCode;

    public CaulyNativeAdInfoBuilder(String appCode) {
        this.appCode = appCode;
    }

    public CaulyAdInfo build() {
        return new CaulyAdInfo(appCode);
    }
}
