/*
 * Saves copies of an open document through InputStreamReader2.saveAsDocument. A minimal Screen
 * supplies a DocumentHandle, and open registers a DocumentContext holding the file path for that
 * handle. The first test copies under a new name and then over an existing file. The bytes must
 * match, the source must stay, the context must move to the new path, which gets locked, and no
 * extra files may appear. The other tests check that a save to another format fails with code
 * 1006. That failed save must leave the directory, the context path and any file already at the
 * target as they were.
 */
package com.tf.common.framework.commonaction;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seltatec.document.DocumentResult;
import com.tf.common.api.ContextProvider;
import com.tf.common.api.DocumentHandle;
import com.tf.common.framework.context.DocumentContext;
import com.tf.common.framework.documentloader.DocumentImporter;
import com.tf.common.framework.documentloader.DocumentLoader;
import com.tf.common.framework.documentloader.LoaderAction;
import com.tf.common.api.UnsupportedMessageProvider;
import com.tf.io.FileLocker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** A12/A13: saving a copy of an open document through the save pipeline (InputStreamReader2). */
public class DocumentSaveActionTest {

    /**
     * Each test works in its own subfolder of this directory, so the directory listings compare
     * cleanly.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A screen of one open document, as the pipeline sees it. */
    static final class Screen implements ContextProvider {
        /**
         * DocumentContext is looked up by this handle, so open and the later checks must use the
         * same s.doc.
         */
        final DocumentHandle doc = new DocumentHandle() { };

        public DocumentHandle getDocument() { return doc; }
        public int getType() { return 1; }
        /**
         * The copy path works with these members returning null, as these tests show.
         */
        public DocumentLoader getDocumentLoader() { return null; }
        public List<LoaderAction> getLoaderActions() { return null; }
        public DocumentImporter createDocumentImporter() { return null; }
        public UnsupportedMessageProvider getUnsupportedMessageProvider() { return null; }
        public String getApplicationName() { return "test"; }
    }

    /**
     * open only registers the context and records the path, and nothing is read from the file
     * here.
     */
    private Screen open(File file) {
        Screen s = new Screen();
        DocumentContext c = DocumentContext.create(s.doc);
        c.setFilePath(file.getAbsolutePath());
        return s;
    }

    @Test
    public void copyUnderANewNameAndOverAnExistingFile() throws Exception {
        File dir = tmp.newFolder("docs");
        File a = new File(dir, "a.xlsx");
        byte[] bytes = new byte[3000];
        // 3000 bytes of value 7 make the copy checks compare a known body.
        Arrays.fill(bytes, (byte) 7);
        Files.write(a.toPath(), bytes);
        Screen s = open(a);
        // The folder and the file name go to saveAsDocument as separate array items, so the folder
        // is given with its trailing slash.
        String d = dir.getAbsolutePath() + "/";

        DocumentResult r = InputStreamReader2.getInstance().saveAsDocument(s, new String[] { d, "b.xlsx" }, null, -1, true, false, false);
        assertTrue(r.success);
        File b = new File(dir, "b.xlsx");
        assertArrayEquals(bytes, Files.readAllBytes(b.toPath()));
        assertArrayEquals(bytes, Files.readAllBytes(a.toPath()));
        DocumentContext c = DocumentContext.get(s.doc);
        // After a save as, the document's context points at the new file.
        assertEquals(b.getAbsolutePath(), c.getFilePath());
        // The lock is taken on the new path.
        assertTrue(FileLocker.isLocked(b.getAbsolutePath()));

        // c.xlsx already exists with different bytes, and the save must replace them.
        Files.write(new File(dir, "c.xlsx").toPath(), new byte[] { 1, 2 });
        r = InputStreamReader2.getInstance().saveAsDocument(s, new String[] { d, "c.xlsx" }, null, -1, true, false, false);
        assertTrue(r.success);
        assertArrayEquals(bytes, Files.readAllBytes(new File(dir, "c.xlsx").toPath()));
        // Only the three document files remain, so the save over c.xlsx leaves no temporary or
        // backup file.
        assertEquals(Arrays.asList("a.xlsx", "b.xlsx", "c.xlsx"), sorted(dir.list()));
    }

    @Test
    public void anotherFormatIsRefusedAndNothingIsLeft() throws Exception {
        File dir = tmp.newFolder("docs2");
        File a = new File(dir, "a.xlsx");
        Files.write(a.toPath(), new byte[] { 1, 2, 3 });
        Screen s = open(a);
        DocumentResult r = InputStreamReader2.getInstance().saveAsDocument(s,
                new String[] { dir.getAbsolutePath() + "/", "a.docx" }, null, -1, true, false, false);
        assertFalse(r.success);
        // A .docx name for an .xlsx document is refused with error code 1006, and no file is made.
        assertEquals(1006, r.errorCode);
        assertEquals(Arrays.asList("a.xlsx"), sorted(dir.list()));
        // A refused save keeps the context on the original path.
        assertEquals(a.getAbsolutePath(), DocumentContext.get(s.doc).getFilePath());
    }

    @Test
    public void aRefusedSaveOverAnExistingPageKeepsThePage() throws Exception {
        File dir = tmp.newFolder("docs3");
        File a = new File(dir, "a.xlsx");
        Files.write(a.toPath(), new byte[] { 1, 2, 3 });
        File page = new File(dir, "page.html");
        Files.write(page.toPath(), new byte[] { 4, 5 });
        Screen s = open(a);
        // page.html already exists when this save of an .xlsx document is tried.
        DocumentResult r = InputStreamReader2.getInstance().saveAsDocument(s,
                new String[] { dir.getAbsolutePath() + "/", "page.html" }, null, -1, true, false, false);
        assertFalse(r.success);
        // The refused save leaves the existing file byte for byte as it was.
        assertArrayEquals(new byte[] { 4, 5 }, Files.readAllBytes(page.toPath()));
    }

    private static List<String> sorted(String[] names) {
        // Arrays.sort sorts the array in place, and since File.list gives names in no set order,
        // sorting makes the comparisons stable.
        Arrays.sort(names);
        return Arrays.asList(names);
    }
}
