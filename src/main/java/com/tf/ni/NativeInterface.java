/*
 * Keeps one engine binding in a static field.
 */
package com.tf.ni;

/**
 * The process-wide binding to a document engine: one instance is shared by the viewers, which
 * hand it the document in front.
 */
public abstract class NativeInterface {
    private static NativeInterface instance;

    /**
     * Returns null until setInstance is called. Both accessors share the class lock, so a binding
     * set on one thread is seen on others.
     */
    public static synchronized NativeInterface getInstance() {
        return instance;
    }

    public static synchronized void setInstance(NativeInterface nativeInterface) {
        instance = nativeInterface;
    }

    public abstract void setActiveDocument(NativeDocument document);

    public abstract void setDocumentViewBackgroundColor(int docType, int docId, int color);
}
