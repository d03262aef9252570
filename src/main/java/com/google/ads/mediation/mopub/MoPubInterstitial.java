/*
 * Loads and shows a MoPub interstitial for a Google custom event. requestInterstitialAd reads
 * adunit_id from the JSON server parameter and starts MoPub SDK initialization if needed, setting
 * consent from the stored GDPR result once it completes. Given an Activity context, it then
 * creates and loads a MoPub interstitial whose events MoPubInterstitialEventForwarder relays.
 * showInterstitial and onDestroy act on that kept instance.
 */
package com.google.ads.mediation.mopub;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.talralin.gdpr.ADXGDPR;
import com.talralin.util.ADXLogUtil;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.PersonalInfoManager;

import org.json.JSONObject;

public class MoPubInterstitial implements CustomEventInterstitial {
    /**
     * The SDK type is fully qualified because this class has the same simple name,
     * MoPubInterstitial.
     */
    private com.mopub.mobileads.MoPubInterstitial moPubInterstitial;

    @Override
    public void requestInterstitialAd(final Context context, CustomEventInterstitialListener listener, String serverParameter,
                                      MediationAdRequest mediationAdRequest, Bundle customEventExtra) {
        ADXLogUtil.logEvent("MoPub", "Interstitial", "Load");

        String adUnitId;
        // A null or malformed parameter, or one without the key, fails as an invalid request
        // before initialization is attempted.
        try {
            JSONObject jsonObject = new JSONObject(serverParameter);
            adUnitId = jsonObject.getString("adunit_id");
        } catch (Exception e) {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }

        // Errors here are swallowed so the load can still be attempted.
        try {
            if (!MoPub.isSdkInitialized()) {
                SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(adUnitId).build();
                MoPub.initializeSdk(context, sdkConfiguration, new SdkInitializationListener() {
                    @Override
                    public void onInitializationFinished() {
                        PersonalInfoManager personalInformationManager = MoPub.getPersonalInformationManager();
                        // Denied and Unknown (no answer yet) revoke consent; only another kept
                        // answer grants it. The comparison uses the enum's ordinal.
                        int consentState = ADXGDPR.getResultGDPR(context);
                        if (consentState == ADXGDPR.ADXConsentState.ADXConsentStateDenied.ordinal()
                                || consentState == ADXGDPR.ADXConsentState.ADXConsentStateUnknown.ordinal()) {
                            personalInformationManager.revokeConsent();
                        } else {
                            personalInformationManager.grantConsent();
                        }
                    }
                });
            }
        } catch (Exception e) {
            //NoOp
        }

        // The Activity check comes after initialization, so a non-Activity context still starts
        // the SDK but fails the request as invalid.
        if (!(context instanceof Activity)) {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }

        moPubInterstitial = new com.mopub.mobileads.MoPubInterstitial((Activity) context, adUnitId);
        moPubInterstitial.setInterstitialAdListener(new MoPubInterstitialEventForwarder(listener));
        // Loading starts without waiting for onInitializationFinished.
        moPubInterstitial.load();
    }

    @Override
    public void showInterstitial() {
        // If no ad has loaded or it is not ready, the call does nothing and no callback is sent.
        if (moPubInterstitial != null && moPubInterstitial.isReady()) {
            moPubInterstitial.show();
        }
    }

    @Override
    public void onDestroy() {
        if (moPubInterstitial != null) {
            // Destroying and dropping the instance makes later showInterstitial calls do nothing.
            moPubInterstitial.destroy();
            moPubInterstitial = null;
        }
    }

    @Override
    public void onPause() {
        /* no-op */
    }

    @Override
    public void onResume() {
        /* no-op */
    }
}
