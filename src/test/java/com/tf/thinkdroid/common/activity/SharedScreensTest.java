/*
 * Starts each shared screen from an intent built the way the app builds it, mostly through
 * IntentUtils, and checks what it shows and what it reports back. The error, out-of-memory, EULA
 * and permission screens are driven by their buttons. They are checked through their finish state,
 * result codes, result extras or shared preferences. About and file properties are checked through
 * their preference summaries. Each test builds its own activities; only the application context
 * and its preferences are shared.
 */
package com.tf.thinkdroid.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.tf.thinkdroid.common.R;
import com.tf.thinkdroid.common.util.IntentUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

/** A4, A5, A10, A11, A14: the shared screens started by their intents. */
@RunWith(RobolectricTestRunner.class)
public class SharedScreensTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void errorScreenShowsTheMessageAndCloses() {
        // The first argument becomes the screen's title and the second its message.
        Intent i = IntentUtils.createErrorIntent("Open", "broken file", null, context);
        ErrorActivity a = Robolectric.buildActivity(ErrorActivity.class, i).setup().get();
        assertEquals("broken file", ((TextView) a.findViewById(R.id.label_err_msg)).getText().toString());
        assertEquals("Open", a.getTitle().toString());
        a.findViewById(R.id.err_ok_button).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void outOfMemoryScreenAnswersKillOrContinue() {
        Intent i = new Intent(context, OutOfMemoryActivity.class).putExtra("fatal", true);
        OutOfMemoryActivity a = Robolectric.buildActivity(OutOfMemoryActivity.class, i).setup().get();
        // With fatal true the continue button is hidden, so only kill remains, and pressing it
        // sets 4113; with fatal false the continue button sets 4114.
        assertEquals(View.GONE, a.findViewById(R.id.err_oom_ok_button).getVisibility());
        assertEquals(a.getString(R.string.msg_not_enough_memory),
                ((TextView) a.findViewById(R.id.label_oom_err_msg)).getText().toString());
        a.findViewById(R.id.err_oom_kill_button).performClick();
        assertEquals(4113, shadowOf(a).getResultCode());

        OutOfMemoryActivity b = Robolectric.buildActivity(OutOfMemoryActivity.class,
                new Intent(context, OutOfMemoryActivity.class).putExtra("fatal", false)).setup().get();
        b.findViewById(R.id.err_oom_ok_button).performClick();
        assertEquals(4114, shadowOf(b).getResultCode());
    }

    @Test
    public void aboutShowsTheBuildNumber() {
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class, IntentUtils.createAboutIntent(context)).setup().get();
        // Only presence is checked: the build number has some summary, the licence entry exists,
        // and pref_about is not on this screen.
        assertTrue(a.findPreference("pref_build_num").getSummary() != null);
        assertTrue(a.findPreference("pref_opensource_license") != null);
        assertTrue(a.findPreference("pref_about") == null);
    }

    @Test
    public void eulaReportsAcceptance() {
        EULAActivity a = Robolectric.buildActivity(EULAActivity.class, new Intent(context, EULAActivity.class)).setup().get();
        assertTrue(((TextView) a.findViewById(R.id.eula_content)).getText().length() > 0);
        ((Button) a.findViewById(R.id.accept)).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Accept must return RESULT_OK with eula_accepted true; for decline the default is true,
        // so only an explicit false passes.
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("eula_accepted", false));

        EULAActivity b = Robolectric.buildActivity(EULAActivity.class, new Intent(context, EULAActivity.class)).setup().get();
        ((Button) b.findViewById(R.id.decline)).performClick();
        assertFalse(shadowOf(b).getResultIntent().getBooleanExtra("eula_accepted", true));
    }

    @Test
    public void permissionConsentIsStored() {
        PermissionEulaActivity a = Robolectric.buildActivity(PermissionEulaActivity.class,
                new Intent(context, PermissionEulaActivity.class)).setup().get();
        a.findViewById(R.id.btn_permission_eula_confirm).performClick();
        // Confirming must store permissionEula as true in permission2.pref and close the screen;
        // the default false makes a missing write fail.
        assertTrue(context.getSharedPreferences("permission2.pref", Context.MODE_PRIVATE).getBoolean("permissionEula", false));
        assertTrue(a.isFinishing());
    }

    @Test
    public void filePropertiesOfARealFile() throws Exception {
        File file = tmp.newFile("report.xlsx");
        FileOutputStream out = new FileOutputStream(file);
        // 2048 zero bytes are expected to show as "2.05 kB", that is 2048 / 1000 = 2.048 rounded
        // to two decimals.
        out.write(new byte[2048]);
        out.close();
        Intent i = IntentUtils.createPropertiesIntent(Uri.fromFile(file), file.getName(), context);
        ActivityController<FilePropertiesActivity> c = Robolectric.buildActivity(FilePropertiesActivity.class, i).setup();
        FilePropertiesActivity a = c.get();
        // the properties load on a thread of their own: wait for them (at most about 10 s, as a loaded machine needs)
        for (int n = 0; n < 500 && a.findPreference("pref_size").getSummary() == null; n++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A comma decimal separator, as some locales print it, is turned into a point before
        // comparing.
        assertEquals("2.05 kB", a.findPreference("pref_size").getSummary().toString().replace(',', '.'));
        assertEquals(file.getParent(), a.findPreference("pref_location").getSummary().toString());
        assertTrue(a.findPreference("pref_lastmodified").getSummary().length() > 0);
        // The seventh summary value must be the tfcalc string for this .xlsx file.
        assertEquals(a.getString(R.string.tfcalc), a.summaryValues.get(6));
    }
}
