/*
 * Loads a MoPub banner for a Google custom event banner. requestBannerAd reads adunit_id from the
 * JSON server parameter and starts MoPub SDK initialization if it has not run. When initialization
 * finishes, it applies the stored GDPR consent. It then creates a MoPubView whose events
 * MoPubBannerEventForwarder relays to the listener, and onDestroy destroys that view.
 */
package com.google.ads.mediation.mopub;

import android.content.Context;
import android.os.Bundle;

import com.talralin.gdpr.ADXGDPR;
import com.talralin.util.ADXLogUtil;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubView;

import org.json.JSONObject;

public class MoPubBanner implements CustomEventBanner {
    private MoPubView moPubView;

    @Override
    public void requestBannerAd(final Context context, CustomEventBannerListener listener, String serverParameter,
                                AdSize adSize, MediationAdRequest mediationAdRequest, Bundle customEventExtra) {
        ADXLogUtil.logEvent("MoPub", "Banner", "Load");

        String adUnitId;
        // A null or malformed parameter, or one without adunit_id, ends with an invalid-request
        // failure before any SDK call.
        try {
            JSONObject jsonObject = new JSONObject(serverParameter);
            adUnitId = jsonObject.getString("adunit_id");
        } catch (Exception e) {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }

        // Any exception from the initialization check or start is swallowed, and the banner load
        // below still runs.
        try {
            if (!MoPub.isSdkInitialized()) {
                // The parsed ad unit id also serves as the ad unit for the SDK configuration.
                SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(adUnitId).build();
                // context is final so this anonymous listener can read it for the consent lookup.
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

        // The view is built and loaded right after initializeSdk returns, without waiting for
        // onInitializationFinished. It is kept in the field so onDestroy can release it.
        moPubView = new MoPubView(context);
        moPubView.setAdUnitId(adUnitId);
        moPubView.setBannerAdListener(new MoPubBannerEventForwarder(listener));
        moPubView.loadAd();
    }

    @Override
    public void onDestroy() {
        if (moPubView != null) {
            moPubView.destroy();
            moPubView = null;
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
