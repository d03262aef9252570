/*
 * Reports a screen's document kind as an integer code.
 */
package com.tf.common.api;

/**
 * Tells which kind of document a screen holds: 1 calc, 2 write, 3 show.
 */
public interface DocumentTypeProvider {
    int getType();
}
