/*
 * Adds typed reads and writes on top of DocumentContext's key-value storage: booleans, recovery
 * settings as strings, and ContextValue entries. A read by type only accepts an entry of that
 * type.
 */
package com.tf.common.framework.context;

/**
 * The document context that create makes: it adds the attributes, recovery settings and
 * ContextValue properties that the screens and filters keep on a document.
 */
public class ExtendedDocumentContext extends DocumentContext {

    protected ExtendedDocumentContext() {
    }

    public boolean getBooleanAttribute(String key) {
        return getBooleanProperty(key, false);
    }

    /** A setting of auto-recovery saves ("AutoRecoveryFilePath", "AutoRecoveryFileName"). */
    public String getRecoveryProperty(String key) {
        return getProperty(key, null);
    }

    /** A value kept as a ContextValue, or null. */
    public ContextValue getProperty(String key) {
        Object v = getAttribute(key);
        // An entry of any other type stored under the key reads as null rather than failing with a
        // cast error.
        return v instanceof ContextValue ? (ContextValue) v : null;
    }

    public void setProperty(String key, ContextValue value) {
        put(key, value);
    }
}
