/*
 * Declares an empty, final, cloneable class with no fields or methods.
 */
package com.tf.spreadsheet.doc;

public final class Snapshot implements Cloneable {
}
