/*
 * Shows AdFit ads as interstitials for Google Mobile Ads mediation by placing a banner view inside
 * a translucent dialog. requestInterstitialAd parses the app code, creates the dialog and the
 * view, and wires an AdFitInterstitialEventForwarder that sets the dialog's adLoaded flag when the
 * ad loads. showInterstitial opens the dialog only after that flag is set. The inner dialog class
 * is non-static so that its onCreate can add the outer bannerView to its layout, so that view must
 * be assigned before the dialog is first shown.
 */
package com.google.ads.mediation.adfit;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.talralin.library.standard.R;
import com.talralin.util.ADXLogUtil;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.kakao.adfit.ads.ba.BannerAdView;

import org.json.JSONObject;

public class AdFitInterstitial implements CustomEventInterstitial {
    private AdFitInterstitialDialog dialog;
    private BannerAdView bannerView;

    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener listener, String serverParameter, MediationAdRequest request, Bundle bundle) {
        ADXLogUtil.logEvent("AdFit", "Interstitial", "Load");

        String appCode;
        // A parse failure reports an invalid request and returns, leaving both fields unset.
        try {
            JSONObject jsonObject = new JSONObject(serverParameter);
            appCode = jsonObject.getString("app_code");
        } catch (Exception e) {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }

        // The dialog must exist before the forwarder is built, because the forwarder's constructor
        // registers show and dismiss listeners on it.
        dialog = new AdFitInterstitialDialog(context);
        bannerView = new BannerAdView(context);
        bannerView.setClientId(appCode);
        bannerView.setAdListener(new AdFitInterstitialEventForwarder(listener, bannerView, dialog));
        bannerView.loadAd();
    }

    @Override
    public void showInterstitial() {
        try {
            // adLoaded stays false until the forwarder's onAdLoaded sets it and is cleared again
            // on failure, so a call before a successful load does nothing.
            if (dialog != null && dialog.adLoaded) {
                dialog.show();
            }
        } catch (Exception e) {
            // Failures while showing are ignored
        }
    }

    @Override
    public void onDestroy() {
        if (dialog != null) {
            // The dialog is dismissed before the view it contains is destroyed.
            dialog.dismiss();
            dialog = null;
        }

        if (bannerView != null) {
            bannerView.destroy();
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

    /**
     * A full-screen holder that adds the outer bannerView and a close button when it is first
     * created.
     */
    public class AdFitInterstitialDialog extends Dialog {
        private RelativeLayout contentLayout;
        private View closeButton;

        /**
         * Written by the forwarder on load and failure, and read by showInterstitial.
         */
        boolean adLoaded = false;

        public AdFitInterstitialDialog(Context context) {
            // Uses the platform translucent theme with no title bar, so anything the layout leaves
            // transparent shows the screen behind it.
            super(context, android.R.style.Theme_Translucent_NoTitleBar);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The layout must contain a RelativeLayout with id adfit_content_layout and a view
            // with id btn_close_ad, or the lookups below return null.
            setContentView(R.layout.adfit_interstitial_view);

            contentLayout = (RelativeLayout) findViewById(R.id.adfit_content_layout);
            contentLayout.addView(bannerView);

            closeButton = findViewById(R.id.btn_close_ad);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing runs the dismiss listener registered by the forwarder, which reports
                    // onAdClosed.
                    dismiss();
                }
            });
        }
    }
}
