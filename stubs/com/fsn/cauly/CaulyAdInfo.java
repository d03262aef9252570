package com.fsn.cauly;

/**
 * Stand-in for the Cauly ad SDK (not served here; an ad service is not rebuilt): what a request is made for, the app code that Cauly gave the application.
 */
public class CaulyAdInfo {
    final String appCode;

    CaulyAdInfo(String appCode) {
        this.appCode = appCode;
    }
}
