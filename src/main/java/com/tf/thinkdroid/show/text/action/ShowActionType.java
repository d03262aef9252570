/*
 * Declares a one-value enum, NOTHING.
 */
package com.tf.thinkdroid.show.text.action;

/**
 * What a text action leaves to the viewer after it: NOTHING, no menu of the selection.
 */
public enum ShowActionType {
	NOTHING
}
