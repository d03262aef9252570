/*
 * Starts the licence-check activity under the viewer's package name, then checks that the latest
 * alert dialog shows the unlicensed message and that no licence flag was stored.
 */
package com.tf.thinkdroid.common.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.tf.thinkdroid.common.R;
import com.tf.thinkdroid.common.util.MarketHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A7: the store's licence check refuses; the unlicensed message is shown and no licence is kept. */
@RunWith(RobolectricTestRunner.class)
public class LicenseCheckTest {

    @Test
    public void unlicensedCheckShowsTheMessage() {
        LicenseCheckActivity a = Robolectric.buildActivity(LicenseCheckActivity.class,
                new Intent().setClassName("com.tf.thinkdroid.manager.viewer", LicenseCheckActivity.class.getName())).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The expected text is the unlicensed format string filled with the store-name string.
        String expected = String.format(a.getString(R.string.msg_unlicensed), a.getString(R.string.market_android));
        assertEquals(expected, shadowOf(dialog).getMessage().toString());
        // false is also the default when the key is absent, so this passes whether the flag was
        // never written or was written as false.
        assertFalse(MarketHelper.getLicensePreferences(a).getBoolean("MarketLicense", false));
    }
}
