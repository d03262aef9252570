package com.tf.common.framework.commonaction;

import com.seltatec.document.DocumentResult;
import com.tf.common.api.ContextProvider;
import com.tf.common.framework.context.DocumentContext;

/**
 * The part of a save that depends on the kind of document: which format a name asks for, how the
 * document is written, and what follows a save. CommonActionType names the class for each kind;
 * DocumentSaveAction makes it by reflection.
 */
public interface ActionDelegator {

    /** The save type (format) asked for by a file name in dir. */
    int getSaveType(String dir, String fileName);

    /** Whether the previous file is kept as a "Backup of" copy rather than replaced. */
    boolean usesBackupCopy(ContextProvider provider);

    /** Whether the result's save type counts as the document's own (its path and lock follow). */
    boolean checkResult(int saveType);

    /** Writes the document of provider as fileName in dir, in the given save type. */
    DocumentResult performSave(ContextProvider provider, int saveType, String dir, String fileName,
            boolean silent) throws Exception;

    /** Told of each save's result. */
    void onSaveResult(ContextProvider provider, DocumentResult result);

    /** After a successful save, before the files are swapped. */
    void finish();

    /** After a successful save, once the file is in place. */
    void finish(ContextProvider provider);

    /** Where a document with no folder of its own is saved. */
    String getDefaultSaveDirectory();

    /** The name a document is saved under by default. */
    String getDefaultSaveFileName(ContextProvider provider, DocumentContext context);

    /** Whether saved files are kept in the list of backups. */
    boolean isBackupEnabled(ContextProvider provider);
}
