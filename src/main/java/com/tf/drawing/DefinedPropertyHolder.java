package com.tf.drawing;

/**
 * Marks a holder of drawing properties whose values are tracked as defined or undefined (the
 * formats and the auto shape defaults).
 */
public interface DefinedPropertyHolder {
}
