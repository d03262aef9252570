package com.tf.common.api;

/**
 * A loaded document (a workbook, a presentation ...), the key of its DocumentContext.
 */
public interface DocumentHandle {
}
