package com.tf.common.api;

/**
 * An owner of a ContextRegistry, usually a document screen.
 */
public interface ContextHolder {
}
