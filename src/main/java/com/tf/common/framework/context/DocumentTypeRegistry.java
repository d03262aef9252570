/*
 * Holds one process-wide document type in a single shared instance. The field is volatile, so a
 * type set on one thread is seen by others, and it starts at -1 until set.
 */
package com.tf.common.framework.context;

/**
 * The kind of document (1 calc, 2 write, 3 show) that this process's screen shows.
 */
public final class DocumentTypeRegistry {

    private static final DocumentTypeRegistry INSTANCE = new DocumentTypeRegistry();

    private volatile int type = -1;

    public static DocumentTypeRegistry getInstance() {
        return INSTANCE;
    }

    public void setType(int type) {
        this.type = type;
    }
}
