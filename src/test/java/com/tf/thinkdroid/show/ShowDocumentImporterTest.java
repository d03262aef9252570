/*
 * Runs ShowDocumentImporter through importDocument the way a viewer screen calls it, with Screen
 * standing in for that screen; PptImportTest and PptTimingTest reuse Screen. One test imports a
 * generated two-slide .pptx and checks the type and file name kept in its DocumentContext. The
 * other feeds a file that is no package and a four-byte binary file, and expects both to come back
 * as failed results with error code 1006 rather than as thrown exceptions.
 */
package com.tf.thinkdroid.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;

import com.tf.common.api.ContextProvider;
import com.tf.common.api.DocumentHandle;
import com.tf.common.api.UnsupportedMessageProvider;
import com.tf.common.framework.context.DocumentContext;
import com.tf.common.framework.documentloader.DocumentImporter;
import com.tf.common.framework.documentloader.DocumentLoader;
import com.tf.common.framework.documentloader.LoadResult;
import com.tf.common.framework.documentloader.LoaderAction;
import com.tf.show.doc.ShowDoc;
import com.tf.show.filter.ShowFilterException;
import com.tf.show.filter.xml.im.SamplePresentation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ShowDocumentImporterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** the screen the importer works for */
    static final class Screen extends ContextWrapper implements ContextProvider {
        /**
         * Screen wraps the Robolectric application as its context. It reports the fixed type 3 and
         * the name "show", returns null for the document handle, loader and unsupported-message
         * provider, and a new empty list of loader actions on each call; each
         * createDocumentImporter call makes a new importer bound to this screen.
         */
        Screen() {
            super(RuntimeEnvironment.getApplication());
        }

        public DocumentHandle getDocument() { return null; }
        public int getType() { return 3; }
        public DocumentLoader getDocumentLoader() { return null; }
        public List<LoaderAction> getLoaderActions() { return new ArrayList<LoaderAction>(); }
        public DocumentImporter createDocumentImporter() { return new ShowDocumentImporter(this); }
        public UnsupportedMessageProvider getUnsupportedMessageProvider() { return null; }
        public String getApplicationName() { return "show"; }
    }

    /** A .pptx file imported as the viewer's loader does: its slides, its context's type and name. */
    @Test
    public void importsPptxFile() throws Exception {
        // SamplePresentation writes a deck of two slides, the count asserted below.
        File f = SamplePresentation.write(tmp.newFile("deck.pptx"));
        Screen s = new Screen();
        LoadResult r = s.createDocumentImporter().importDocument(null, f.getAbsolutePath(), s.getLoaderActions(),
            "deck.pptx", false, null);
        assertTrue(r.success);
        ShowDoc doc = (ShowDoc) r.document;
        assertEquals(2, doc.getSlideCount());
        // 304 is the document type the context records for this .pptx import.
        assertEquals(304, DocumentContext.get(doc).getDocumentType());
        assertEquals("deck.pptx", DocumentContext.get(doc).getFileName());
    }

    /** A damaged .pptx and a damaged binary .ppt fail with 1006. */
    @Test
    public void damagedAndBinaryFilesFail() throws Exception {
        Screen s = new Screen();
        File broken = tmp.newFile("broken.pptx");
        Files.write(broken.toPath(), "not a package".getBytes("UTF-8"));
        // Loader actions and file name are passed as null here; failure must come back in the
        // result's fields, with the filter's exception kept as r.error.
        LoadResult r = s.createDocumentImporter().importDocument(null, broken.getAbsolutePath(), null, null, false, null);
        assertFalse(r.success);
        assertEquals(1006, r.errorCode);
        assertTrue(r.error instanceof ShowFilterException);

        File ppt = tmp.newFile("old.ppt");
        // Four bytes of a binary header with nothing after them: the result reports type 301 for
        // the file and still fails with 1006.
        Files.write(ppt.toPath(), new byte[] { (byte) 0xD0, (byte) 0xCF, 0x11, (byte) 0xE0 });
        LoadResult binary = s.createDocumentImporter().importDocument(null, ppt.getAbsolutePath(), null, null, false, null);
        assertFalse(binary.success);
        assertEquals(301, binary.type);
        assertEquals(1006, binary.errorCode);
    }
}
