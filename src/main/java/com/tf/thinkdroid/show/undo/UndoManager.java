/*
 * An empty class: an instance holds no state and does nothing.
 */
package com.tf.thinkdroid.show.undo;

public class UndoManager {
}
