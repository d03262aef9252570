/*
 * Drives each ad network's banner and interstitial adapter through the calls the mediation SDK
 * makes, and records what reaches the listener in an Events object whose seen list is compared
 * with the expected sequence. Each network's test first runs the no-fill and bad-parameter cases
 * with fill off, then turns its SDK's static fill flag on and checks the filled banner and
 * interstitial paths. Asynchronous answers are checked only after idle(). The @After method turns
 * every fill flag off again, so the order in which the tests run does not matter.
 */
package com.google.ads.mediation;

import static com.google.ads.mediation.MediationHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.ads.mediation.MediationHost.Events;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** X1-X3: the AdFit, Cauly and MoPub adapters as the mediation SDK calls them, over the SDKs' stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MediationAdaptersTest {
    /**
     * JUnit makes a new instance of the class for each test, so each test gets its own activity,
     * already taken through setup.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * The fill flags are static, so a test that turned one on would otherwise leave it on for the
     * tests after it.
     */
    @After
    public void noFill() {
        com.kakao.adfit.ads.ba.BannerAdView.fillForTest(false);
        com.fsn.cauly.CaulyCustomAd.fillForTest(false);
        com.mopub.common.MoPub.fillForTest(false);
    }

    /** The SDK's log shows a request with the id; the SDK's no-fill reaches the listener as no fill. */
    private void noFillAndBadParameter(String tag, String id, String parameter, CustomEventBanner banner, CustomEventInterstitial interstitial) {
        // The banner and the interstitial get separate listeners, so each one's seen list must
        // hold exactly one no-fill failure.
        Events b = new Events();
        Events s = new Events();
        banner.requestBannerAd(activity, b, parameter, new AdSize(320, 50), null, null);
        interstitial.requestInterstitialAd(activity, s, parameter, null, null);
        // The no-fill answers are asserted only after idle(), while the bad-parameter answers
        // below are asserted without it, so those are expected to arrive while the request call is
        // still running.
        idle();
        assertEquals(Arrays.asList("failed " + AdRequest.ERROR_CODE_NO_FILL), b.seen);
        assertEquals(Arrays.asList("failed " + AdRequest.ERROR_CODE_NO_FILL), s.seen);
        // asked turns true if any log line under the tag ends with a space and the id; the |=
        // keeps it true once one line has matched.
        boolean asked = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            asked |= item.msg.endsWith(" " + id);
        }
        assertTrue(asked);
        // Both an empty parameter and a parameter that does not parse as JSON must be rejected as
        // invalid requests.
        for (String bad : new String[] { "", "{not json" }) {
            // One listener serves both requests here, so each pass expects two invalid-request
            // failures, the banner's first.
            Events e = new Events();
            banner.requestBannerAd(activity, e, bad, new AdSize(320, 50), null, null);
            interstitial.requestInterstitialAd(activity, e, bad, null, null);
            assertEquals(Arrays.asList("failed " + AdRequest.ERROR_CODE_INVALID_REQUEST, "failed " + AdRequest.ERROR_CODE_INVALID_REQUEST), e.seen);
        }
    }

    /** Filled: the banner's view reaches the listener and its tap is a click that leaves the app. */
    private static Events filledBanner(Activity activity, String parameter, CustomEventBanner banner) {
        Events b = new Events();
        // The 320 x 50 size is the one used for every banner request in this class.
        banner.requestBannerAd(activity, b, parameter, new AdSize(320, 50), null, null);
        idle();
        assertEquals(Arrays.asList("loaded"), b.seen);
        // Tapping the view handed to the listener must add a click and then a leave-app event
        // after the load.
        b.view.performClick();
        assertEquals(Arrays.asList("loaded", "clicked", "left"), b.seen);
        // The adapter is destroyed before the events are returned, so callers add their own checks
        // to an adapter that is already finished.
        banner.onDestroy();
        return b;
    }

    /** Filled: the interstitial loads, shows, a tap on its ad and its closing are reported. */
    private static Events filledInterstitial(Activity activity, String parameter, CustomEventInterstitial interstitial) {
        Events s = new Events();
        interstitial.requestInterstitialAd(activity, s, parameter, null, null);
        idle();
        // The show call comes only after the load has had an idle pass; a second idle lets the
        // dialog come up before it is looked for.
        interstitial.showInterstitial();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View ad = find(dialog.getWindow().getDecorView());
        // The "Ad" label need not carry the listener itself, so the loop climbs to the nearest
        // ancestor that has one, and taps that.
        while (!ad.hasOnClickListeners()) {
            ad = (View) ad.getParent();
        }
        ad.performClick();
        // Pressing back on the dialog closes the interstitial, which must be reported as closed
        // after the click and leave events.
        dialog.onBackPressed();
        idle();
        interstitial.onDestroy();
        return s;
    }

    /**
     * Depth-first search from v for the first TextView whose text is exactly "Ad"; it returns null
     * when no view in the tree matches.
     */
    private static View find(View v) {
        if (v instanceof TextView && "Ad".contentEquals(((TextView) v).getText())) {
            return v;
        }
        // The instanceof check is in the loop condition, so a leaf view runs no passes and falls
        // through to null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void adFitBannerAndInterstitial() {
        // The id passed next must be the one inside the parameter's JSON, because the log check
        // looks for lines ending in that id.
        String parameter = "{\"app_code\":\"DAN-1a2b\"}";
        noFillAndBadParameter("AdFit", "DAN-1a2b", parameter, new com.google.ads.mediation.adfit.AdFitBanner(),
                new com.google.ads.mediation.adfit.AdFitInterstitial());
        com.kakao.adfit.ads.ba.BannerAdView.fillForTest(true);
        filledBanner(activity, parameter, new com.google.ads.mediation.adfit.AdFitBanner());
        assertEquals(Arrays.asList("loaded", "opened", "clicked", "left", "closed"),
                filledInterstitial(activity, parameter, new com.google.ads.mediation.adfit.AdFitInterstitial()).seen);
    }

    @Test
    public void caulyBannerAndInterstitial() {
        String parameter = "{\"app_code\":\"CAULY-77\"}";
        noFillAndBadParameter("Cauly", "CAULY-77", parameter, new com.google.ads.mediation.cauly.CaulyBanner(),
                new com.google.ads.mediation.cauly.CaulyInterstitial());
        com.fsn.cauly.CaulyCustomAd.fillForTest(true);
        Events b = filledBanner(activity, parameter, new com.google.ads.mediation.cauly.CaulyBanner());
        // A tap on the banner's privacy image must end the events with a leave-app event and start
        // an activity whose URI carries the app code.
        b.view.findViewById(com.talralin.library.standard.R.id.imagePrivacy).performClick();
        assertEquals("left", b.seen.get(b.seen.size() - 1));
        assertTrue(shadowOf(activity).getNextStartedActivity().getData().toString().contains("CAULY-77"));
        // Cauly's interstitial tells no opening
        assertEquals(Arrays.asList("loaded", "clicked", "left", "closed"),
                filledInterstitial(activity, parameter, new com.google.ads.mediation.cauly.CaulyInterstitial()).seen);
    }

    @Test
    public void moPubBannerAndInterstitial() {
        // This network's parameter uses the adunit_id key rather than app_code, and the same value
        // is the id searched for in the log.
        String parameter = "{\"adunit_id\":\"b195f8dd8ded45fe847ad89ed1d016da\"}";
        noFillAndBadParameter("MoPub", "b195f8dd8ded45fe847ad89ed1d016da", parameter, new com.google.ads.mediation.mopub.MoPubBanner(),
                new com.google.ads.mediation.mopub.MoPubInterstitial());
        com.mopub.common.MoPub.fillForTest(true);
        filledBanner(activity, parameter, new com.google.ads.mediation.mopub.MoPubBanner());
        assertEquals(Arrays.asList("loaded", "opened", "clicked", "left", "closed"),
                filledInterstitial(activity, parameter, new com.google.ads.mediation.mopub.MoPubInterstitial()).seen);
    }

    /** The user has not answered the consent question: MoPub's start, by either adapter, grants no consent. */
    @Test
    public void moPubGrantsNoConsentWithoutTheUsersAnswer() {
        String parameter = "{\"adunit_id\":\"b195f8dd8ded45fe847ad89ed1d016da\"}";
        // The SDK's static initialized flag is cleared by reflection, so that this banner request
        // runs the SDK's start again instead of finding it already started.
        ReflectionHelpers.setStaticField(com.mopub.common.MoPub.class, "initialized", false);
        new com.google.ads.mediation.mopub.MoPubBanner().requestBannerAd(activity, new Events(), parameter, new AdSize(320, 50), null, null);
        idle();
        // The consent field is read by reflection from the personal information manager and must
        // be false after the start.
        assertFalse((Boolean) ReflectionHelpers.getField(com.mopub.common.MoPub.getPersonalInformationManager(), "consent"));
        // The flag is cleared again so that the interstitial adapter runs its own start, and its
        // outcome is checked on its own.
        ReflectionHelpers.setStaticField(com.mopub.common.MoPub.class, "initialized", false);
        new com.google.ads.mediation.mopub.MoPubInterstitial().requestInterstitialAd(activity, new Events(), parameter, null, null);
        idle();
        assertFalse((Boolean) ReflectionHelpers.getField(com.mopub.common.MoPub.getPersonalInformationManager(), "consent"));
    }
}
