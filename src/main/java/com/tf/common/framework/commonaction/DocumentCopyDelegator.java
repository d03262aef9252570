/*
 * Saves a viewer's document by copying the bytes it was opened from to dir/fileName. The bytes
 * come from the context's BinarySource, or else from its file. Save types come from file
 * extensions through saveTypeOf. performSave refuses any save whose type differs from the type of
 * the source name, so no format is ever converted. The other delegate hooks do nothing or return
 * fixed answers: no backup copy, every result counted as the document's own, and the Documents
 * folder on external storage as the default.
 */
package com.tf.common.framework.commonaction;

import android.os.Environment;

import com.seltatec.document.DocumentResult;
import com.seltatec.io.EntryNames;
import com.seltatec.io.RoBinary;
import com.tf.common.api.ContextProvider;
import com.tf.common.framework.context.DocumentContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * The save delegate of the viewers: a document is saved by writing its bytes, as they were
 * opened, under the new name. The viewers change no document, so this is a faithful copy; a
 * name asking for another format than the document's own is refused.
 */
public class DocumentCopyDelegator implements ActionDelegator {

    /** The save types of the export formats, and of the other extensions by their name. */
    static int saveTypeOf(String fileName) {
        // A null name becomes empty and so gets type 0.
        String name = fileName == null ? "" : fileName.toLowerCase(Locale.US);
        if (name.endsWith(".docx")) {
            return 161;
        }
        if (name.endsWith(".xlsx")) {
            return 254;
        }
        if (name.endsWith(".pptx")) {
            return 304;
        }
        int dot = name.lastIndexOf('.');
        // Other extensions get the non-negative hash of the text after the last dot. Names match
        // when their lower-cased extensions are equal: report.PDF and a.pdf give the same type. A
        // name with no dot gives 0.
        return dot < 0 ? 0 : name.substring(dot + 1).hashCode() & 0x7fffffff;
    }

    @Override
    public int getSaveType(String dir, String fileName) {
        return saveTypeOf(fileName);
    }

    @Override
    public boolean usesBackupCopy(ContextProvider provider) {
        return false;
    }

    @Override
    public boolean checkResult(int saveType) {
        return true;
    }

    @Override
    public DocumentResult performSave(ContextProvider provider, int saveType, String dir,
            String fileName, boolean silent) throws Exception {
        DocumentContext context = DocumentContext.get(provider.getDocument());
        String source = context.getFilePath();
        // With neither a source nor an existing file there is nothing to copy. Error code 1006
        // comes back as a failed result, not as a thrown exception.
        if (context.getSource() == null && (source == null || !new File(source).isFile())) {
            return new DocumentResult(false, provider.getDocument(), saveType, 1006, dir, fileName,
                    silent, new IOException("the document has no file to save"));
        }
        // The check uses the name the document was opened under, falling back to its path. Opening
        // report.docx and saving as copy.xlsx compares 161 with 254 and is refused.
        String sourceName = context.getFileName() != null ? context.getFileName() : source;
        if (saveTypeOf(sourceName) != saveType) {
            return new DocumentResult(false, provider.getDocument(), saveType, 1006, dir, fileName,
                    silent, new IOException("can't convert " + sourceName + " to " + fileName));
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            // The in-memory source is preferred over reading the file at the path again.
            RoBinary binary = context.getSource() != null ? context.getSource().getRoBinary()
                    : RoBinary.fromFile(new File(source));
            in = binary.getInputStream();
            File target = new File(dir, fileName);
            out = new FileOutputStream(target);
            // Exceptions from opening or copying reach the caller; both streams are closed either
            // way.
            EntryNames.copy(in, out);
        } finally {
            EntryNames.closeQuietly(in);
            EntryNames.closeQuietly(out);
        }
        // Success carries error code 0 and no exception.
        return new DocumentResult(true, provider.getDocument(), saveType, 0, dir, fileName, silent, null);
    }

    @Override
    public void onSaveResult(ContextProvider provider, DocumentResult result) {
    }

    @Override
    public void finish() {
    }

    @Override
    public void finish(ContextProvider provider) {
    }

    @Override
    public String getDefaultSaveDirectory() {
        // Ends with '/', so the folder and a file name can be joined directly.
        return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOCUMENTS)
                .getAbsolutePath() + "/";
    }

    @Override
    public String getDefaultSaveFileName(ContextProvider provider, DocumentContext context) {
        // With no name the default is "document", which has no extension, so saveTypeOf gives it
        // 0.
        return context.getFileName() != null ? context.getFileName() : "document";
    }

    @Override
    public boolean isBackupEnabled(ContextProvider provider) {
        return false;
    }
}
