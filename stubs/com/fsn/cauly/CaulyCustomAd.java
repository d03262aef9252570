package com.fsn.cauly;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for the Cauly ad SDK (not served here; an ad service is not rebuilt): a request for custom ad data, which the application draws itself. It loads nothing from a
 * network: a request is answered, after the call, with the SDK's no-ad code 200, unless a test
 * has set the stand-in to fill ({@link #fillForTest}); then the ad list holds one plain image ad
 * with no picture to fetch.
 */
public class CaulyCustomAd {
    public static final int NO_AD = 200;

    static boolean fill;

    private final Context context;
    private CaulyCustomAdListener listener;
    private CaulyAdInfo adInfo;
    private final List<HashMap<String, Object>> ads = new ArrayList<HashMap<String, Object>>();

    public CaulyCustomAd(Context context) {
        this.context = context;
    }

    /** For tests only: requests (custom ads and interstitials) fill with a plain ad instead of "no ad". */
    public static void fillForTest(boolean filled) {
        fill = filled;
    }

    public Context getContext() {
        return context;
    }

    public void setCustomAdListener(CaulyCustomAdListener listener) {
        this.listener = listener;
    }

    public void setAdInfo(CaulyAdInfo adInfo) {
        this.adInfo = adInfo;
    }

    /** Asks for ads of the app code (written to the log, tag "Cauly"). */
    public void requestAdData(int type, int count) {
        Log.i("Cauly", "custom ad request, app code " + adInfo.appCode);
        final boolean filled = fill;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (!filled) {
                    listener.onFailedAd(NO_AD, "No filled AD");
                    return;
                }
                HashMap<String, Object> ad = new HashMap<String, Object>();
                ad.put("id", "1");
                ad.put("image", "");
                ad.put("linkUrl", "https://ad.cauly.co.kr/");
                ads.clear();
                ads.add(ad);
                listener.onLoadedAd(true);
            }
        });
    }

    public List<HashMap<String, Object>> getAdsList() {
        return ads;
    }

    /** The page where the user opts out of this ad's tracking. */
    public String getOptoutUrl(String appCode, String adId) {
        return Uri.parse("https://ad.cauly.co.kr/optout").buildUpon().appendQueryParameter("code", appCode)
                .appendQueryParameter("id", adId).build().toString();
    }

    public void sendImpressInform(String adId) {
        Log.i("Cauly", "impression of ad " + adId);
    }
}
