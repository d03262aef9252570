/*
 * Drives DocumentImporterFactory's importer against a stub Screen and Loader under Robolectric,
 * covering a file that loads, a file that is missing, a text import that is cancelled and a
 * document created with no path. The importer gets the Screen as its ContextProvider and the
 * Screen's one Loader. That Loader records the text it read and the handles its listener heard of,
 * and the tests assert on those fields. The cancelTextImport flag is shared state: the second test
 * sets it after the missing-file import and leaves it set for the new-document import that
 * follows.
 */
package com.tf.common.framework.documentloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;

import com.seltatec.io.BinarySource;
import com.seltatec.io.RoBinary;
import com.tf.common.api.ContextProvider;
import com.tf.common.api.DocumentHandle;
import com.tf.common.api.UnsupportedMessageProvider;
import com.tf.common.framework.context.DocumentContext;
import com.tf.common.framework.context.ExtendedDocumentContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The load every viewer goes through: DocumentImporterFactory's importer with a screen's loader. */
@RunWith(RobolectricTestRunner.class)
public class DocumentImporterTest {

    /**
     * A fresh temporary folder for each test, so book.xlsx and a.csv never collide and none.xlsx
     * is sure not to exist.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A loader that reads a document's bytes, as a viewer's loader does through its filter. */
    static final class Loader implements DocumentLoader {
        /**
         * Filled only by the listener that getLoaders returns; the tests read its size to see
         * whether the document was announced.
         */
        final List<DocumentHandle> loaded = new ArrayList<DocumentHandle>();
        /**
         * The UTF-8 text of the last source that loadDocument read; it stays null when a load
         * stops before the read.
         */
        String read;
        /**
         * When set, prepareTextImport returns null, which the second test expects to end the
         * import with error code 1008.
         */
        boolean cancelTextImport;

        public List<OnDocumentLoadListener> getLoaders() {
            // Each call makes a new listener, but all of them add to the same loaded list, so no
            // record is lost between calls.
            return Collections.<OnDocumentLoadListener>singletonList(new OnDocumentLoadListener() {
                public void onDocumentLoaded(DocumentHandle handle) {
                    loaded.add(handle);
                }

                public void onDocumentUnloaded(DocumentHandle handle) {
                }
            });
        }

        public DocumentHandle createDocument() {
            return new DocumentHandle() { };
        }

        /**
         * Picks the type from the path's ending alone: a.csv gives 212, and anything else, such as
         * book.xlsx or none.xlsx, gives 201, which the first test reads back as the document type.
         */
        public int getFilterType(String filePath, RoBinary data, BinarySource source) {
            return filePath.endsWith(".csv") ? 212 : 201;
        }

        public LoadResult loadDocument(DocumentHandle handle, String filePath, int type) {
            // The cast holds only if the importer gave the handle an ExtendedDocumentContext;
            // otherwise a ClassCastException fails the test.
            ExtendedDocumentContext c = (ExtendedDocumentContext) DocumentContext.get(handle);
            // A cancel flag in the context stops the load before any read and reports failure with
            // code 1008.
            if (c.getBooleanAttribute("dialogCancelEvent")) {
                return new LoadResult(false, handle, type, 1008, null);
            }
            try {
                // Any exception from getting or reading the source becomes a failure with code
                // 1006 that carries the exception.
                read = new String(c.getSource().getRoBinary().readAll(), "UTF-8");
            } catch (Exception e) {
                return new LoadResult(false, handle, type, 1006, e);
            }
            return new LoadResult(true, handle, type, 0, null);
        }

        public LoadResult createLoadResult(DocumentHandle handle, int code) {
            // Always reports success with error code 0, placing the given code where loadDocument
            // puts the type.
            return new LoadResult(true, handle, code, 0, null);
        }

        public DocumentInfo prepareTextImport(RoBinary data, int type) {
            // A DocumentInfo with default fields lets the text import go on, and null cancels it.
            return cancelTextImport ? null : new DocumentInfo();
        }

        public List<Object> getExtras() {
            return null;
        }

        public int getResultCode() {
            return 201;
        }

        public String transformPath(String oldPath) {
            return oldPath;
        }
    }

    /**
     * Stands in for a viewer screen. It wraps the Robolectric application so the importer has an
     * Android Context, and it hands out the one Loader that the tests inspect.
     */
    static final class Screen extends ContextWrapper implements ContextProvider {
        final Loader loader = new Loader();

        Screen() {
            super(RuntimeEnvironment.getApplication());
        }

        public DocumentHandle getDocument() { return null; }
        public int getType() { return 1; }
        public DocumentLoader getDocumentLoader() { return loader; }
        /**
         * A new empty list on each call, so the first test passes no loader actions.
         */
        public List<LoaderAction> getLoaderActions() { return new ArrayList<LoaderAction>(); }
        public DocumentImporter createDocumentImporter() { return null; }
        public UnsupportedMessageProvider getUnsupportedMessageProvider() { return null; }
        public String getApplicationName() { return "test"; }
    }

    @Test
    public void aFileIsReadThroughItsSourceAndTheListenersHearOfIt() throws Exception {
        // The .xlsx ending makes getFilterType give 201, which is asserted as the document type
        // below.
        File f = tmp.newFile("book.xlsx");
        Files.write(f.toPath(), "cells".getBytes("UTF-8"));
        Screen s = new Screen();
        // Imports under the display name Book; the last two arguments are false and an empty
        // string.
        LoadResult r = DocumentImporterFactory.create(s).importDocument(s.loader, f.getAbsolutePath(),
                s.getLoaderActions(), "Book", false, "");
        assertTrue(r.success);
        assertEquals("cells", s.loader.read);
        // Exactly one load notification reached the Loader's listener.
        assertEquals(1, s.loader.loaded.size());
        DocumentContext c = DocumentContext.get(r.document);
        assertEquals("Book", c.getFileName());
        assertEquals(201, c.getDocumentType());
        assertNotNull(c.getSource());
    }

    @Test
    public void missingFileAndCancelledTextImportFail() throws Exception {
        Screen s = new Screen();
        DocumentImporter importer = DocumentImporterFactory.create(s);
        // none.xlsx is never created, so the load fails and the handle's context keeps the load
        // error.
        LoadResult missing = importer.importDocument(s.loader, new File(tmp.getRoot(), "none.xlsx").getAbsolutePath(),
                null, null, false, "");
        assertFalse(missing.success);
        assertEquals(1006, missing.errorCode);
        assertNotNull(DocumentContext.get(missing.document).getLoadError());

        File csv = tmp.newFile("a.csv");
        Files.write(csv.toPath(), "1,2".getBytes("UTF-8"));
        // Set on the same Loader the importer works with, and it stays set for the import with no
        // path below.
        s.loader.cancelTextImport = true;
        LoadResult cancelled = importer.importDocument(s.loader, csv.getAbsolutePath(), null, null, false, "");
        assertFalse(cancelled.success);
        assertEquals(1008, cancelled.errorCode);
        // Both earlier imports in this test failed, so no listener call was recorded.
        assertTrue(s.loader.loaded.isEmpty());

        // A null path with the name New yields a new document instead of reading a file.
        LoadResult created = importer.importDocument(s.loader, null, null, "New", false, "");
        assertTrue(created.success);
        assertTrue(DocumentContext.get(created.document).isNewDocument());
    }
}
