/*
 * Runs the first-launch font set-up on a simulated, mounted external storage. It checks that the
 * set-up builds the font store, finishes with RESULT_OK and forwards to the activity and file
 * named in its extras. The second test checks the catalogue of font names, and the registry, after
 * the bundled fonts are extracted. The first test polls because the set-up is not done when the
 * activity is created: each round sleeps briefly and then advances the main looper so that posted
 * results are delivered.
 */
package com.tf.thinkdroid.common.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.tf.common.font.AndroidFontManager;
import com.tf.thinkdroid.common.activity.AboutActivity;
import com.tf.thinkdroid.common.text.FontNameUpdater;
import com.tf.thinkdroid.common.text.FontRegistry;
import com.tf.thinkdroid.common.util.StoragePaths2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Set;

/** A3 first-run font set-up through InitializeFontActivity; A24 the font catalogue (FontNameUpdater). */
@RunWith(RobolectricTestRunner.class)
public class FontSetupTest {

    @Test
    public void firstRunBuildsTheFontCatalogueAndGoesOn() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Gives the storage directory 1000000 blocks with 500000 free and 500000 available, so any
        // free-space query made during set-up sees room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
        String storage = StoragePaths2.getStoragePath(RuntimeEnvironment.getApplication()) + "/";
        // Before set-up the store is expected not to be ready for writing; the same call must
        // return true at the end, which shows that the activity created it.
        assertTrue(!AndroidFontManager.initializeForWrite(storage));
        File doc = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.docx");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), InitializeFontActivity.class)
                .putExtra("callback_package_name", AboutActivity.class).putExtra("callback_filePath", doc.getAbsolutePath());
        InitializeFontActivity a = Robolectric.buildActivity(InitializeFontActivity.class, i).setup().get();
        // The loop gives up after 100 rounds, that is at most 2 s of real sleep and 20 s of looper
        // time; the assertion after the loop then reports the timeout.
        for (int n = 0; n < 100 && !a.isFinishing(); n++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(doc.getAbsolutePath(), next.getData().getPath());
        assertTrue(AndroidFontManager.initializeForWrite(storage));
        File extracted = new File(com.tf.thinkdroid.common.util.ResourceExtractor.getResourcePath(), "SourceSansPro-Regular.ttf");
        // The family name is read from the record keyed 1033 of the extracted font, and the path
        // lookup by that family must lead back to the same extracted file.
        String family = com.tf.common.font.AndroidFontAnalyzer.getFontName(extracted.getAbsolutePath()).get(1033).family;
        assertEquals(extracted.getAbsolutePath(), AndroidFontManager.getFontPath(family));
    }

    @Test
    public void catalogueRegistersTheBundledFonts() {
        // Extraction must come first, so that the bundled files are on disk when the names are
        // gathered.
        com.tf.thinkdroid.common.util.ResourceExtractor.extract(RuntimeEnvironment.getApplication());
        Set<String> names = FontNameUpdater.getFontNames(RuntimeEnvironment.getApplication());
        // the bundled fonts under the names that the code gives them, not as downloaded fonts again
        // (the copies' own name records read "Source Sans Pro2021PS2000hotconv1086makeotflib2563406", ...)
        assertEquals(new java.util.TreeSet<>(Arrays.asList("Arial", "Arial Black", "Arial Narrow", "Arial Narrow Special",
                "Arial Rounded MT", "Arial Special", "Arial Unicode MS", "Courier New", "Liberation Mono", "Liberation Sans",
                "Source Sans Pro")), new java.util.TreeSet<>(names));
        // Calibri is not in the catalogue above, yet it is expected to resolve, so the registry
        // answers for names beyond the catalogue.
        assertNotNull(FontRegistry.get("Calibri"));
        assertNotNull(FontRegistry.get("Liberation Mono"));
    }
}
