/*
 * Effect classes that an effect's preset class maps onto.
 */
package com.tf.show.editor.filter.slidetiming.type;

/**
 * The class of an animation effect.
 */
public enum AnimationEffectType {
	Entrance, Emphasis, Exit, MotionPaths, MediaCall
}
