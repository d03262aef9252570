/*
 * Lists what one kind of viewer supplies to DocumentImporter. The importer calls createDocument
 * first, then transformPath, getFilterType, prepareTextImport for text types, loadDocument, and
 * finally getLoaders after success; getResultCode serves only new documents.
 */
package com.tf.common.framework.documentloader;

import com.seltatec.io.BinarySource;
import com.seltatec.io.RoBinary;
import com.tf.common.api.DocumentHandle;

import java.util.List;

/**
 * Makes and fills the documents of one kind (a viewer's loader).
 */
public interface DocumentLoader {

    /** Told of each document loaded. */
    List<OnDocumentLoadListener> getLoaders();

    /** A new empty document. */
    DocumentHandle createDocument();

    /** The filter type (format) of the bytes at filePath. */
    int getFilterType(String filePath, RoBinary data, BinarySource source);

    /** Reads filePath with the filter of the given type into the document. */
    LoadResult loadDocument(DocumentHandle handle, String filePath, int type);

    /** The result for a document that is made rather than read (a new document). */
    LoadResult createLoadResult(DocumentHandle handle, int code);

    /** Asks for the settings of a text import; null when the user cancels. */
    DocumentInfo prepareTextImport(RoBinary data, int type);

    List<Object> getExtras();

    /**
     * DocumentImporter passes it to createLoadResult as the code of a new document's result.
     */
    int getResultCode();

    /** The path to read instead of the given one (e.g. a local copy). */
    String transformPath(String oldPath);
}
