/*
 * The two format constants that ShowFileExtension assigns to each known extension.
 */
package com.tf.show.filter;

/**
 * The two kinds of presentation file: the binary one (.ppt) and the Office Open XML one (.pptx).
 */
public enum ShowFormat {
	BINARY, OOXML;
}
