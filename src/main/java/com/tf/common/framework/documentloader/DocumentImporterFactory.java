/*
 * Asks the provider for its own importer and falls back to a plain DocumentImporter bound to that
 * provider when it returns null.
 */
package com.tf.common.framework.documentloader;

import com.tf.common.api.ContextProvider;

/**
 * Gives the importer of a screen: its own one, else the framework's.
 */
public final class DocumentImporterFactory {

    private DocumentImporterFactory() {
    }

    public static DocumentImporter create(ContextProvider provider) {
        DocumentImporter importer = provider.createDocumentImporter();
        return importer != null ? importer : new DocumentImporter(provider);
    }
}
