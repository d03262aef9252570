/*
 * Writes the sample deck to a temporary .pptx and opens it through an Android document session. It
 * then runs the text-only slide filter over it and checks that the result holds one text list per
 * slide, with each shape's text as its own entry.
 */
package com.tf.show.filter.xml.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.seltatec.io.BinarySource;
import com.tf.show.extra.simple.SimpleFilterResult;
import com.tf.show.filter.SlideFilter;
import com.tf.thinkdroid.common.app.AndroidDocumentSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XmlTxtFilterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** S15's data: the filter that ShowFilterFactory loads by name for a .pptx gives each slide's text, shape by shape. */
    @Test
    public void givesTheSlidesText() throws Exception {
        File file = SamplePresentation.write(tmp.newFile("deck.pptx"));
        BinarySource source = new AndroidDocumentSession(RuntimeEnvironment.getApplication(), Uri.fromFile(file).toString());
        source.start();
        // The filter is loaded by name and built with its public no-argument constructor, so the
        // test has no compile-time reference to the filter class. A missing class or constructor
        // fails the test with the reflection exception.
        SlideFilter filter = (SlideFilter) Class.forName("com.tf.show.filter.xml.im.XmlTxtFilter").getConstructor().newInstance();
        SimpleFilterResult result = filter.filter(source);

        assertEquals(2, result.slides.size());
        assertEquals("Hello\nWorld", result.slides.get(0).texts.get(0));
        assertTrue(result.slides.get(0).texts.contains("A text box"));
        // The second slide's texts are only checked for being non-empty. They are joined with "|"
        // into the failure message, so a failure shows what was read.
        assertTrue(String.join("|", result.slides.get(1).texts), result.slides.get(1).texts.size() > 0);
    }
}
