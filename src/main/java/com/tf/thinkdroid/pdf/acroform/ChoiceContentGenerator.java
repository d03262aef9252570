/*
 * Adds no behaviour of its own: the value goes through the base writeValue, one line per
 * newline-separated part.
 */
package com.tf.thinkdroid.pdf.acroform;

/** The appearance content of a list or combo box: its chosen values, one line each. */
final class ChoiceContentGenerator extends ContentGenerator {
	ChoiceContentGenerator(WidgetAnnotation widget) {
		super(widget);
	}
}
