/*
 * Shows two password-mode InputDialogs on a bare activity and presses their buttons. The first is
 * confirmed with OK and must report the typed text to its approval listener; the second is
 * dismissed with Cancel and must report nothing and be marked canceled. A one-element array
 * carries the listener's result out of the anonymous classes, since they may only capture
 * effectively final locals.
 */
package com.tf.thinkdroid.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.tf.thinkdroid.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The password prompt (A20's dialog): OK reports the typed password, Cancel reports nothing. */
@RunWith(RobolectricTestRunner.class)
public class InputDialogTest {

    @Test
    public void passwordIsReportedOnOkOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] approved = new String[1];
        InputDialog dialog = new InputDialog(activity);
        dialog.setPasswordMode(true);
        dialog.setApprovalListener(new InputDialog.ApprovalListener() {
            @Override
            public void onApproved(String input) {
                approved[0] = input;
            }
        });
        dialog.show();
        // OK starts disabled while the field is empty and is expected to become enabled once text
        // is entered.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        ((EditText) dialog.findViewById(R.id.field_input)).setText("secret");
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the click posted, so the listener has fired before
        // the assertion reads its result.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("secret", approved[0]);

        // Reset so that the earlier "secret" cannot make the Cancel check pass.
        approved[0] = null;
        InputDialog second = new InputDialog(activity);
        second.setPasswordMode(true);
        second.setApprovalListener(new InputDialog.ApprovalListener() {
            @Override
            public void onApproved(String input) {
                approved[0] = input;
            }
        });
        second.show();
        ((EditText) second.findViewById(R.id.field_input)).setText("x");
        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.isCanceled());
        assertNull(approved[0]);
    }
}
