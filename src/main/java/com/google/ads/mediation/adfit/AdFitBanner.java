/*
 * Serves AdFit banner ads to the Google Mobile Ads mediation layer as a custom event.
 * requestBannerAd reads an app code from the JSON server parameter, builds a BannerAdView,
 * attaches an AdFitBannerEventForwarder that reports results to the mediation listener, and starts
 * the load. The lifecycle methods act on the stored view only while it is non-null.
 */
package com.google.ads.mediation.adfit;

import android.content.Context;
import android.os.Bundle;

import com.talralin.util.ADXLogUtil;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.kakao.adfit.ads.ba.BannerAdView;

import org.json.JSONObject;

public class AdFitBanner implements CustomEventBanner {
    private BannerAdView bannerView;

    @Override
    public void requestBannerAd(Context context, CustomEventBannerListener listener, String serverParameter, AdSize size, MediationAdRequest request, Bundle bundle) {
        ADXLogUtil.logEvent("AdFit", "Banner", "Load");

        String appCode;
        // Any exception, such as malformed JSON, a missing "app_code" key or a null parameter,
        // ends the request as invalid before any view is created.
        try {
            JSONObject jsonObject = new JSONObject(serverParameter);
            appCode = jsonObject.getString("app_code");
        } catch (Exception e) {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }

        bannerView = new BannerAdView(context);
        bannerView.setClientId(appCode);
        // The forwarder gets the view itself so it can hand that view to the listener once it
        // loads.
        bannerView.setAdListener(new AdFitBannerEventForwarder(listener, bannerView));
        bannerView.loadAd();
    }

    @Override
    public void onDestroy() {
        if (bannerView != null) {
            bannerView.destroy();
            // Clearing the field makes later pause, resume or destroy calls do nothing.
            bannerView = null;
        }
    }

    @Override
    public void onPause() {
        if (bannerView != null) {
            bannerView.pause();
        }
    }

    @Override
    public void onResume() {
        if (bannerView != null) {
            bannerView.resume();
        }
    }
}
