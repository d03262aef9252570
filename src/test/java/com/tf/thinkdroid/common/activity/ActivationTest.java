/*
 * Before each test it starts a licence server and points the tf.license.server system property at
 * that server's activation URL; after each test it clears both. The test opens ActivationActivity,
 * presses Activate now, and pumps the looper until the latest alert dialog is not the progress
 * dialog. That dialog's message must be the invalid-hardware refusal with the app name filled in,
 * and no licence may be recorded.
 */
package com.tf.thinkdroid.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import com.tf.thinkdroid.common.R;
import com.tf.thinkdroid.common.registration.LicenseServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** A6: activation is refused by the licence server and the code's message is shown. */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

    private LicenseServerStandIn server;

    @Before
    public void startServer() throws Exception {
        server = LicenseServerStandIn.start(0);
        System.setProperty("tf.license.server", server.getActivationUrl());
    }

    @After
    public void stopServer() {
        // The property is cleared as well as the server stopped, so later tests in the same JVM
        // don't reach a stopped server through it.
        System.clearProperty("tf.license.server");
        server.stop();
    }

    @Test
    public void refusedActivationShowsTheRefusal() throws Exception {
        ActivationActivity a = Robolectric.buildActivity(ActivationActivity.class,
                new Intent().setClassName("com.tf.thinkdroid.manager.viewer", ActivationActivity.class.getName())).setup().get();
        a.findViewById(R.id.activate_now).performClick();
        // The refusal text is a format string whose placeholder takes the app name.
        String expected = String.format(a.getString(R.string.activate_result_failed_invalid_hardware), a.getString(R.string.app_name));
        AlertDialog dialog = null;
        // the progress dialog shown while the server answers is an AlertDialog too
        for (int i = 0; i < 200 && (dialog == null || dialog instanceof ProgressDialog); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertEquals(expected, shadowOf(dialog).getMessage().toString());
        // A refusal must leave hasLicense false.
        assertFalse(ActivationActivity.hasLicense(a));
    }
}
