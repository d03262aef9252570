/*
 * Checks that a file starting with the DRM marker line is detected, opened and decrypted through
 * DrmManager. The manager's library class is named by the system property tfo.common.io.drm and is
 * held in static state. The @Before and @After hooks set and clear the property and reset that
 * state around each test. The test writes a marked file and a plain one, checks detection and
 * decrypts the marked one back to its body. It then opens the file properties screen for each to
 * see that only the DRM file gets its title filled.
 */
package com.tf.common.drm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.tf.thinkdroid.common.activity.FilePropertiesActivity;
import com.tf.thinkdroid.common.util.IntentUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A21: a DRM-marked file takes the DRM path (the DRM library's stand-in named by the setting). */
@RunWith(RobolectricTestRunner.class)
public class DrmPathTest {

    /**
     * A fresh directory holds the marked file, the plain file and the decrypted output.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void useTheLibrary() {
        // This names DrmLibraryStandIn as the library class, and the property must be set before
        // getInstance runs.
        System.setProperty("tfo.common.io.drm", DrmLibraryStandIn.class.getName());
        // instance and loadFailed are static, so they are reset here to make each test start with
        // a manager that has not been loaded and has no failure recorded.
        DrmManager.instance = null;
        DrmManager.loadFailed = false;
    }

    @After
    public void noLibrary() {
        // Clearing the property and the static fields keeps this library choice from reaching
        // other test classes in the same JVM.
        System.clearProperty("tfo.common.io.drm");
        DrmManager.instance = null;
        DrmManager.loadFailed = false;
    }

    private String titleOf(File file) throws Exception {
        Intent i = IntentUtils.createPropertiesIntent(Uri.fromFile(file), file.getName(), RuntimeEnvironment.getApplication());
        FilePropertiesActivity a = Robolectric.buildActivity(FilePropertiesActivity.class, i).setup().get();
        // The screen fills pref_size later, so the loop idles the main looper up to 50 times, 20
        // ms apart (about one second), until that summary appears. If it never appears, the title
        // is read anyway after the last round.
        for (int n = 0; n < 50 && a.findPreference("pref_size").getSummary() == null; n++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        CharSequence t = a.findPreference("pref_title").getSummary();
        // A title with no summary gives null, while an empty summary gives "".
        return t == null ? null : t.toString();
    }

    @Test
    public void markedFilesTakeTheDrmPath() throws Exception {
        File marked = tmp.newFile("secret.docx");
        // ISO-8859-1 turns each character into one byte. The file holds the marker line, a newline
        // and then the body "plain words".
        Files.write(marked.toPath(), "<## NASCA DRM FILE v1\nplain words".getBytes(StandardCharsets.ISO_8859_1));
        File plain = tmp.newFile("open.docx");
        Files.write(plain.toPath(), "plain words".getBytes(StandardCharsets.ISO_8859_1));

        DrmManager drm = DrmManager.getInstance();
        assertTrue(drm.isDrmFile(marked.getAbsolutePath()));
        assertFalse(drm.isDrmFile(plain.getAbsolutePath()));
        File out = new File(tmp.getRoot(), "out.docx");
        // openDrmFile is called before the provider creates a file for the same path.
        drm.openDrmFile(marked.getAbsolutePath());
        drm.getProvider().createFile(marked.getAbsolutePath()).decryptTo(out.getAbsolutePath());
        // The decrypted output must be exactly the body after the marker line.
        assertArrayEquals("plain words".getBytes(StandardCharsets.ISO_8859_1), Files.readAllBytes(out.toPath()));

        // the properties screen reads a DRM file through the DRM manager (its name comes from there)
        assertEquals("secret.docx", titleOf(marked));
        // A plain file goes another way, and its title summary is empty rather than its name.
        assertEquals("", titleOf(plain));
    }
}
