package com.samsung.android.sdk.office.aidl;

/**
 * Stand-in for the hyperlink record of the Samsung Office SDK's service interface (the SDK can't
 * be had): the type that a converted page's hyperlinks travel in. No member of it is called.
 */
public class SofficeHyperlink {
}
