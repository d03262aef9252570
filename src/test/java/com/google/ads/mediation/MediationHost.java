/*
 * Drives each network's banner and interstitial adapter the way a host app's mediation SDK does.
 * Each ad gets its own Events listener, so the callbacks of the two formats stay apart. Adapter
 * callbacks queued on the main looper run only when idle() drains it, so every request and every
 * show is followed by idle(). The run prints each network's recorded sequence instead of asserting
 * it.
 */
package com.google.ads.mediation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.google.ads.mediation.adfit.AdFitBanner;
import com.google.ads.mediation.adfit.AdFitInterstitial;
import com.google.ads.mediation.cauly.CaulyBanner;
import com.google.ads.mediation.cauly.CaulyInterstitial;
import com.google.ads.mediation.mopub.MoPubBanner;
import com.google.ads.mediation.mopub.MoPubInterstitial;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The README's example: the host's part of the ad mediation SDK, which loads the adapters from
 * its configuration. For each network it makes the banner and the interstitial adapter, asks each
 * for an ad with the configuration's server parameter and a listener, shows the interstitial, and
 * destroys both; it prints what the listeners heard.
 */
@RunWith(RobolectricTestRunner.class)
public class MediationHost {

    /** The host's listener: what an adapter reported, in order, and the banner's view. */
    public static final class Events implements CustomEventBannerListener, CustomEventInterstitialListener {
        /**
         * Entries are appended in callback order, and tests compare the list as a whole, so order
         * matters.
         */
        public final List<String> seen = new ArrayList<String>();
        public View view;

        /**
         * Only banner loads carry a view. It is kept so a test can tap it; the interstitial
         * overload leaves view null.
         */
        @Override
        public void onAdLoaded(View view) {
            this.view = view;
            seen.add("loaded");
        }

        @Override
        public void onAdLoaded() {
            seen.add("loaded");
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            seen.add("failed " + errorCode);
        }

        @Override
        public void onAdOpened() {
            seen.add("opened");
        }

        @Override
        public void onAdClosed() {
            seen.add("closed");
        }

        @Override
        public void onAdClicked() {
            seen.add("clicked");
        }

        @Override
        public void onAdLeftApplication() {
            seen.add("left");
        }
    }

    static void idle() {
        // Runs the tasks on the main looper that are due now; without this, callbacks the adapters
        // post never reach the listeners.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] names = { "AdFit", "Cauly", "MoPub" };
        String[] parameters = { "{\"app_code\":\"DAN-example\"}", "{\"app_code\":\"CAULY-example\"}",
                "{\"adunit_id\":\"mopub-example\"}" };
        CustomEventBanner[] banners = { new AdFitBanner(), new CaulyBanner(), new MoPubBanner() };
        CustomEventInterstitial[] interstitials = { new AdFitInterstitial(), new CaulyInterstitial(), new MoPubInterstitial() };
        // The arrays are parallel: index i picks a name, its JSON server parameter and its two
        // adapters, so all four must keep the same length and order.
        for (int i = 0; i < names.length; i++) {
            Events banner = new Events();
            banners[i].requestBannerAd(activity, banner, parameters[i], new AdSize(320, 50), null, null);
            Events interstitial = new Events();
            interstitials[i].requestInterstitialAd(activity, interstitial, parameters[i], null, null);
            idle();
            // The interstitial is shown only after the idle that lets its load finish. Both
            // adapters are destroyed before the next network starts.
            interstitials[i].showInterstitial();
            idle();
            banners[i].onDestroy();
            interstitials[i].onDestroy();
            System.out.println(names[i] + " banner: " + banner.seen + "; interstitial: " + interstitial.seen);
        }
    }
}
