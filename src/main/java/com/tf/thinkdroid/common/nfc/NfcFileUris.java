/*
 * Answers Document's sharing checks from a document context.
 */
package com.tf.thinkdroid.common.nfc;

import com.tf.common.framework.context.DocumentContext;
import com.tf.thinkdroid.common.document.Document;

/**
 * The open document as the beam sees it, from its context.
 */
public class NfcFileUris implements Document {
    private final DocumentContext documentContext;

    public NfcFileUris(DocumentContext documentContext) {
        this.documentContext = documentContext;
    }

    /**
     * Both checks ask the context on each call, so they follow later saves and edits.
     */
    @Override
    public boolean isDRMFile() {
        return documentContext.isDrmProtected();
    }

    @Override
    public boolean needSaved() {
        return documentContext.isModified();
    }
}
