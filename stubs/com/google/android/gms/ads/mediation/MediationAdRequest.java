package com.google.android.gms.ads.mediation;

/**
 * Stand-in for the Google Mobile Ads SDK's mediation API (the SDK is not served here), the host that loads the AdFit, Cauly and MoPub adapters: what the host knows of a request, handed to a custom event; the adapters read none of it.
 */
public interface MediationAdRequest {
}
