/*
 * What starts an effect: a click, or the effect before it.
 */
package com.tf.show.editor.filter.slidetiming.type;

/**
 * When an effect starts: on a click, with the effect before it, or after it.
 */
public enum AnimationInfoNodeType {
	OnClick, WithPrevious, AfterPrevious
}
