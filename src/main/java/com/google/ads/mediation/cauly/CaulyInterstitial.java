/*
 * Requests and shows a Cauly interstitial for a Google custom event. requestInterstitialAd reads
 * app_code from the JSON server parameter, configures a CaulyInterstitialAd, and starts the
 * request with a CaulyInterstitialEventForwarder relaying the results. showInterstitial shows the
 * ad once the SDK allows it, and onDestroy cancels it and drops the reference.
 */
package com.google.ads.mediation.cauly;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.talralin.util.ADXLogUtil;
import com.fsn.cauly.CaulyAdInfo;
import com.fsn.cauly.CaulyAdInfoBuilder;
import com.fsn.cauly.CaulyInterstitialAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import org.json.JSONObject;

public class CaulyInterstitial implements CustomEventInterstitial {
    private CaulyInterstitialAd interstitialAd;

    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener listener, String serverParameter,
                                      MediationAdRequest mediationAdRequest, Bundle customEventExtra) {
        ADXLogUtil.logEvent("Cauly", "Interstitial", "Load");

        String appCode;
        // A missing or malformed parameter, or one without the key, ends with an invalid-request
        // failure before any SDK object is made.
        try {
            JSONObject jsonObject = new JSONObject(serverParameter);
            appCode = jsonObject.getString("app_code");
        } catch (Exception e) {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }

        CaulyAdInfo adInfo = new CaulyAdInfoBuilder(appCode).build();

        interstitialAd = new CaulyInterstitialAd();
        interstitialAd.setAdInfo(adInfo);
        interstitialAd.setInterstialAdListener(new CaulyInterstitialEventForwarder(listener));
        // The context is cast to Activity, so callers must pass an Activity here.
        interstitialAd.requestInterstitialAd((Activity) context);
    }

    @Override
    public void showInterstitial() {
        // A call before any load, after onDestroy, or while canShow is false does nothing and
        // sends no callback.
        if (interstitialAd != null && interstitialAd.canShow()) {
            interstitialAd.show();
        }
    }

    @Override
    public void onDestroy() {
        if (interstitialAd != null) {
            interstitialAd.cancel();
            interstitialAd = null;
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
