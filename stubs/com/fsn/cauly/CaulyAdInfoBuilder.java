package com.fsn.cauly;

/**
 * Stand-in for the Cauly ad SDK (not served here; an ad service is not rebuilt): builds the request information of an interstitial.
 */
public class CaulyAdInfoBuilder {
    private final String appCode;

    public CaulyAdInfoBuilder(String appCode) {
        this.appCode = appCode;
    }

    public CaulyAdInfo build() {
        return new CaulyAdInfo(appCode);
    }
}
