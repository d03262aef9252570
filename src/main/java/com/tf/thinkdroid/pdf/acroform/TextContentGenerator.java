/*
 * Adds no behaviour of its own: the value goes through the base writeValue, one line per
 * newline-separated part.
 */
package com.tf.thinkdroid.pdf.acroform;

/** The appearance content of a text field: its value, on one line or as a multiline box. */
final class TextContentGenerator extends ContentGenerator {
	TextContentGenerator(WidgetAnnotation widget) {
		super(widget);
	}
}
