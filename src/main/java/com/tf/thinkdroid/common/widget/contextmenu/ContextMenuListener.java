/*
 * Declares a public interface that has no methods to implement.
 */
package com.tf.thinkdroid.common.widget.contextmenu;

public interface ContextMenuListener {

	
}
