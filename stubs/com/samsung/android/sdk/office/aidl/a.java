package com.samsung.android.sdk.office.aidl;

/**
 * Stand-in for the Samsung Office SDK's file callback (the SDK can't be had): the client's hook
 * that the service's tasks are handed. No member of it is called.
 */
public interface a {
}
