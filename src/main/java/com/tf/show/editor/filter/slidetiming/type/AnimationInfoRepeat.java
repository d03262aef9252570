/*
 * Repeat settings for an effect; only no repetition is defined.
 */
package com.tf.show.editor.filter.slidetiming.type;

/**
 * How often an effect repeats.
 */
public enum AnimationInfoRepeat {
	None
}
