package com.kakao.adfit.ads.ba;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kakao.adfit.ads.AdListener;

/**
 * Stand-in for the Kakao AdFit SDK (not served here; an ad service is not rebuilt): the banner view of an AdFit client id. It loads nothing from a network: a load is
 * answered, after the call, with the SDK's no-ad code 302, unless a test has set the stand-in
 * to fill ({@link #fillForTest}); then the view shows a plain ad, and a tap on it is the ad's
 * click.
 */
public class BannerAdView extends FrameLayout {
    public static final int NO_AD = 302;

    private static boolean fill;

    private String clientId;
    private AdListener listener;
    private boolean destroyed;

    public BannerAdView(Context context) {
        super(context);
    }

    /** For tests only: loads fill with a plain ad instead of answering "no ad". */
    public static void fillForTest(boolean filled) {
        fill = filled;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Asks for an ad of the client id (written to the log, tag "AdFit"). */
    public void loadAd() {
        android.util.Log.i("AdFit", "banner request, client id " + clientId);
        final boolean filled = fill;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (!filled) {
                    listener.onAdFailed(NO_AD);
                    return;
                }
                TextView ad = new TextView(getContext());
                ad.setText("Ad");
                ad.setGravity(Gravity.CENTER);
                ad.setTextColor(Color.BLACK);
                ad.setBackgroundColor(0xFFFFE066);
                addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdClicked();
                    }
                });
                listener.onAdLoaded();
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
