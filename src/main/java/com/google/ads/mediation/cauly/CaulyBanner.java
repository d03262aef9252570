/*
 * Loads one banner from the Cauly SDK for a Google custom event banner: it reads an app code from
 * the JSON server parameter, builds native ad info from it, and asks a CaulyCustomAd for ad data.
 * CaulyBannerEventForwarder builds the view and calls the listener once data arrives.
 */
package com.google.ads.mediation.cauly;

import android.content.Context;
import android.os.Bundle;

import com.talralin.util.ADXLogUtil;
import com.fsn.cauly.CaulyAdInfo;
import com.fsn.cauly.CaulyCustomAd;
import com.fsn.cauly.CaulyNativeAdInfoBuilder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import org.json.JSONObject;

public class CaulyBanner implements CustomEventBanner {
    private CaulyCustomAd customAd;

    @Override
    public void requestBannerAd(Context context, CustomEventBannerListener listener, String serverParameter,
                                AdSize adSize, MediationAdRequest mediationAdRequest, Bundle customEventExtra) {
        ADXLogUtil.logEvent("Cauly", "Banner", "Load");

        String appCode;
        // A null or malformed server parameter, or one without app_code, is reported as an invalid
        // request, and nothing is requested from Cauly.
        try {
            JSONObject jsonObject = new JSONObject(serverParameter);
            appCode = jsonObject.getString("app_code");
        } catch (Exception e) {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }

        CaulyAdInfo adInfo = new CaulyNativeAdInfoBuilder(appCode).build();

        customAd = new CaulyCustomAd(context);
        // The forwarder gets this same CaulyCustomAd so it can read the loaded ad list and send
        // the impression. The listener is attached before the request starts.
        customAd.setCustomAdListener(new CaulyBannerEventForwarder(listener, customAd, appCode));
        customAd.setAdInfo(adInfo);
        customAd.requestAdData(4, 1);
    }

    @Override
    public void onDestroy() {
        if (customAd != null) {
            customAd = null;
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
