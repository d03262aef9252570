package com.samsung.android.sdk.office.aidl;

/**
 * Stand-in for the Samsung Office SDK's file callback (the SDK can't be had): handed along with
 * each task of the document service; none of its members is called.
 */
public interface a {
}
