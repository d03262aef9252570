/*
 * Opens SaveAsActivity with intents made by IntentUtils and drives its name field, format radio
 * group and OK button. The first test passes two format items with ids 151 and 182 and a default
 * path ending in report.doc. It checks the second item and types "minutes". The result must carry
 * the full new path with that item's extension, the item id and an overwrite flag of false. The
 * second test checks that OK follows the name field: disabled for a blank name, enabled for a real
 * one.
 */
package com.tf.thinkdroid.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.tf.thinkdroid.common.R;
import com.tf.thinkdroid.common.dialog.SaveAsRadioItem;
import com.tf.thinkdroid.common.util.IntentUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

/** A13: save as: a name, a folder and a format come back to the caller; a bad name is refused. */
@RunWith(RobolectricTestRunner.class)
public class SaveAsActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void nameFolderAndFormatComeBack() throws Exception {
        File dir = tmp.newFolder("docs");
        // Each item pairs a radio id, a label string and an extension; the ids are also the radio
        // buttons' view ids, as check(182) below relies on.
        Parcelable[] items = {
            new SaveAsRadioItem(151, R.string.ok, ".doc"),
            new SaveAsRadioItem(182, R.string.cancel, ".txt") };
        Intent i = IntentUtils.createSaveAsIntent(RuntimeEnvironment.getApplication(),
                dir.getAbsolutePath() + "/report.doc", 151, items, 2);
        SaveAsActivity a = Robolectric.buildActivity(SaveAsActivity.class, i).setup().get();
        ((RadioGroup) a.findViewById(R.id.manager_extensions_radio_group)).check(182);
        ((EditText) a.findViewById(R.id.file_name_enter_text)).setText("minutes");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        a.findViewById(R.id.btn_save_as_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        // The folder comes from the initial path and the extension from the checked item: docs
        // folder + separator + "minutes" + ".txt".
        assertEquals(dir.getAbsolutePath() + File.separator + "minutes.txt", result.getStringExtra("selected_dir"));
        assertEquals(182, result.getIntExtra("selected_radio_item_id", -1));
        // The default is true so that a missing extra fails the check; no minutes.txt exists in
        // the new folder, so nothing is overwritten.
        assertFalse(result.getBooleanExtra("overwrited_file", true));
    }

    @Test
    public void badNameIsRefused() throws Exception {
        File dir = tmp.newFolder("docs2");
        Intent i = IntentUtils.createDirectoryChooserIntent(dir.getAbsolutePath() + "/", "xlsx",
                RuntimeEnvironment.getApplication(), 1, -1, "book.xlsx");
        SaveAsActivity a = Robolectric.buildActivity(SaveAsActivity.class, i).setup().get();
        ((EditText) a.findViewById(R.id.file_name_enter_text)).setText("   ");
        assertFalse(a.findViewById(R.id.btn_save_as_ok).isEnabled());
        ((EditText) a.findViewById(R.id.file_name_enter_text)).setText("ab");
        assertTrue(a.findViewById(R.id.btn_save_as_ok).isEnabled());
    }
}
