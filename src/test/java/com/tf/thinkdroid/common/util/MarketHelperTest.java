/*
 * Checks that MarketHelper.showPurchaseDialog shows the print purchase message and that its
 * positive button starts a view intent on a "market" URI. The dialog comes from Robolectric's
 * record of the latest alert dialog, so showing it must come right before it is fetched.
 */
package com.tf.thinkdroid.common.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.tf.thinkdroid.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A9: the purchase prompt and its store link. */
@RunWith(RobolectricTestRunner.class)
public class MarketHelperTest {

    @Test
    public void purchasePromptLeadsToTheStore() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // The argument 2 is passed as is; the expected text below is the print inducement string.
        MarketHelper.showPurchaseDialog(a, 2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.inducement_to_purchase_print), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the click posted to the main looper, so the started activity is recorded
        // before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market", store.getData().getScheme());
    }
}
