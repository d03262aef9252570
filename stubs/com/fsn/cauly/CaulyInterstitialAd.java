package com.fsn.cauly;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the Cauly ad SDK (not served here; an ad service is not rebuilt): a full-screen ad. It loads nothing from a network: a request is answered, after the call,
 * with the SDK's no-ad code 200, unless a test has set the stand-in to fill
 * ({@link CaulyCustomAd#fillForTest}); then show opens a plain ad over the activity, a tap on it
 * leaves for the ad's page, and closing it is the ad's close.
 */
public class CaulyInterstitialAd {
    private CaulyAdInfo adInfo;
    private CaulyInterstitialAdListener listener;
    private Activity activity;
    private boolean loaded;
    private Dialog dialog;

    public void setAdInfo(CaulyAdInfo adInfo) {
        this.adInfo = adInfo;
    }

    public void setInterstialAdListener(CaulyInterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Asks for an ad of the app code (written to the log, tag "Cauly"). */
    public void requestInterstitialAd(Activity activity) {
        this.activity = activity;
        Log.i("Cauly", "interstitial request, app code " + adInfo.appCode);
        final boolean filled = CaulyCustomAd.fill;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = filled;
                if (listener == null) {
                    return;
                }
                if (filled) {
                    listener.onReceiveInterstitialAd(CaulyInterstitialAd.this, true);
                } else {
                    listener.onFailedToReceiveInterstitialAd(CaulyInterstitialAd.this, CaulyCustomAd.NO_AD, "No filled AD");
                }
            }
        });
    }

    public boolean canShow() {
        return loaded && dialog == null;
    }

    public void show() {
        TextView ad = new TextView(activity);
        ad.setText("Ad");
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.BLACK);
        ad.setBackgroundColor(0xFFFFE066);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CaulyBrowserUtil.openBrowser(activity, "https://ad.cauly.co.kr/");
                listener.onLeaveInterstitialAd(CaulyInterstitialAd.this);
            }
        });
        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(ad);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                loaded = false;
                listener.onClosedInterstitialAd(CaulyInterstitialAd.this);
            }
        });
        dialog.show();
    }

    public void cancel() {
        loaded = false;
        if (dialog != null && dialog.isShowing()) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
    }
}
