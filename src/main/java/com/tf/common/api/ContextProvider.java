/*
 * Gives the load and save framework what it needs from a document screen: the current document,
 * the loader, the actions run around a load, an optional importer, a source of messages for
 * unsupported features and the application name. The type code comes from DocumentTypeProvider.
 */
package com.tf.common.api;

import com.tf.common.framework.documentloader.DocumentImporter;
import com.tf.common.framework.documentloader.DocumentLoader;
import com.tf.common.framework.documentloader.LoaderAction;

import java.util.List;

/**
 * A document screen as the load and save framework sees it.
 */
public interface ContextProvider extends ContextHolder, DocumentTypeProvider {

    /** The document shown, or null before it is loaded. */
    DocumentHandle getDocument();

    /** The loader that makes and fills this screen's documents. */
    DocumentLoader getDocumentLoader();

    /** The actions run around each load. */
    List<LoaderAction> getLoaderActions();

    /** The importer that drives a load, or null for the framework's own. */
    DocumentImporter createDocumentImporter();

    /**
     * Used to word the features that the import could not keep.
     */
    UnsupportedMessageProvider getUnsupportedMessageProvider();

    String getApplicationName();
}
