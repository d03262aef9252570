/*
 * Drives the manager's settings, cache and tooltip screens under Robolectric, passing results
 * between activities by hand. An intent captured with getNextStartedActivity builds the next
 * activity, and receiveResult feeds that activity's result back to its caller. The first two tests
 * start from storage(), which also resets the app's singletons and the shared storage.
 */
package com.tf.thinkdroid.manager;

import static com.tf.thinkdroid.manager.ManagerTestSupport.idle;
import static com.tf.thinkdroid.manager.ManagerTestSupport.names;
import static com.tf.thinkdroid.manager.ManagerTestSupport.storage;
import static com.tf.thinkdroid.manager.ManagerTestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;

import com.tf.thinkdroid.common.activity.CacheManagementActivity;
import com.tf.thinkdroid.common.receiver.ChangeLocaleReceiver;
import com.tf.thinkdroid.manager.activity.ManagerPreferenceActivity;
import com.tf.thinkdroid.manager.file.LocalRoot;
import com.tf.thinkdroid.manager.local.LocalActivity;
import com.tf.thinkdroid.manager.viewer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

/** M11 settings and cache management, M12 storage relabelled on a locale change, M13 tooltip. */
@RunWith(RobolectricTestRunner.class)
public class ManagerSettingsTest {

    @Test
    public void settingsOpenFromTheMenuShowHiddenFilesAndClearTheCache() throws Exception {
        // The file name starts with a dot; with no settings stored, the list must leave it out.
        File docs = new File(storage(), "Docs");
        write(docs, "a.xlsx", 1);
        write(docs, ".hidden.xlsx", 1);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LocalActivity.class).putExtra("initDirPath", docs.getPath());
        // visible() attaches the window so the list lays out its rows; names reads only rows that
        // exist as children of the list.
        LocalActivity local = Robolectric.buildActivity(LocalActivity.class, i).setup().visible().get();
        idle();
        assertFalse(names(local).contains(".hidden.xlsx"));
        shadowOf(local).clickMenuItem(R.id.menu_settings);
        Intent settingsIntent = shadowOf(local).getNextStartedActivity();
        assertEquals(ManagerPreferenceActivity.class.getName(), settingsIntent.getComponent().getClassName());

        ManagerPreferenceActivity settings = Robolectric.buildActivity(ManagerPreferenceActivity.class, settingsIntent).setup().get();
        PreferenceScreen screen = settings.getPreferenceScreen();
        // With no stored choice, the summary shown is entry 1 of the phone summaries array.
        assertEquals(settings.getResources().getStringArray(R.array.back_key_summaries_phone)[1],
                screen.findPreference("back_key").getSummary().toString());
        CheckBoxPreference hidden = (CheckBoxPreference) screen.findPreference("show_hidden_files");
        hidden.setChecked(true);
        // Ticking the box writes to ManagerPrefs at once, before the screen closes.
        assertTrue(ManagerPrefs.getInstance(settings).isShowHiddenFiles());
        // Pressing back sets the result intent that tells the list the hidden-files option
        // changed.
        settings.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("showHiddenFilesOptionChanged", false));
        // Activities built separately are not linked, so the result is handed over by hand; the
        // list then reloads and includes the hidden file.
        shadowOf(local).receiveResult(settingsIntent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        idle();
        assertTrue(names(local).contains(".hidden.xlsx"));

        // The 2048-byte file sits in a nested folder under the cache dir, so clearing the cache
        // must remove nested files, not only the top level.
        File cached = write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "session/doc"), "page.bin", 2048);
        settings = Robolectric.buildActivity(ManagerPreferenceActivity.class, settingsIntent).setup().get();
        android.preference.Preference cachePref = settings.getPreferenceScreen().findPreference("cache_management");
        cachePref.getOnPreferenceClickListener().onPreferenceClick(cachePref);
        Intent cacheIntent = shadowOf(settings).getNextStartedActivity();
        CacheManagementActivity cache = Robolectric.buildActivity(CacheManagementActivity.class, cacheIntent).setup().get();
        cache.findViewById(R.id.cache_management_clear).performClick();
        assertFalse(cached.exists());
        // The cache screen sets 500 as its result after clearing; the settings screen passes the
        // same code on and finishes.
        assertEquals(500, shadowOf(cache).getResultCode());
        shadowOf(settings).receiveResult(cacheIntent, 500, null);
        assertTrue(settings.isFinishing());
        assertEquals(500, shadowOf(settings).getResultCode());
    }

    @Test
    public void theInternalStorageIsRelabelledWhenTheLocaleChanges() {
        storage();
        // storage() registered one external dir, so the root lists a single entry, labelled in the
        // current locale.
        LocalRoot root = (LocalRoot) RootFileProvider.getRootFile(RuntimeEnvironment.getApplication());
        assertEquals(Arrays.asList("Internal storage"), Arrays.asList(root.list()));

        Configuration config = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        config.setLocale(Locale.KOREAN);
        // The configuration changes first, so the receiver, called directly in place of the
        // broadcast, reads the Korean strings.
        RuntimeEnvironment.getApplication().getResources().updateConfiguration(config, null);
        new ChangeLocaleReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_LOCALE_CHANGED));
        // The root obtained before the change now shows the new label, so relabelling reaches
        // roots already handed out.
        assertEquals(Arrays.asList("내장 메모리"), Arrays.asList(root.list()));
    }

    @Test
    public void tooltipAnswersOkOrDismissed() {
        ToolTipActivity tip = Robolectric.buildActivity(ToolTipActivity.class).setup().get();
        // The OK button answers RESULT_OK and finishes the screen.
        tip.findViewById(R.id.tooltip_ok_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(tip).getResultCode());
        assertTrue(tip.isFinishing());
        tip = Robolectric.buildActivity(ToolTipActivity.class).setup().get();
        // A tap on the layout outside the button dismisses the tooltip with RESULT_CANCELED.
        tip.findViewById(R.id.tooltip_layout).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(tip).getResultCode());
    }
}
