/*
 * Build granularity for text animation; only per-paragraph is defined.
 */
package com.tf.show.editor.filter.slidetiming.type;

/**
 * What a build builds: a text shape's paragraphs.
 */
public enum AnimationInfoBuildType {
	Paragraph
}
