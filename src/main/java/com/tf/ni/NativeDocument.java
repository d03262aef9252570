/*
 * Lets a document be named to the engine by its type and id.
 */
package com.tf.ni;

/**
 * A document that the engine holds, known to it by its type and id.
 */
public interface NativeDocument {
    int getDocId();

    int getDocType();
}
