package com.tf.thinkdroid.drawing.view.effects;

/**
 * An effect drawn with a shape (shadow, glow, reflection).
 */
public interface Effect {
}
