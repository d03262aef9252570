/*
 * A plain holder; unicode has room for eight units, and unicodeCount says how many of them are
 * current.
 */
package com.tf.thinkdroid.pdf.pdf;

/**
 * One character of a shown string as a font reads it: how many bytes its code takes, the code
 * (or CID), its text, its width in thousandths of the text size, and for vertical writing its
 * advance and origin.
 */
final class CharInfo {
	int length;
	int code;
	int[] unicode = new int[8];
	int unicodeCount;
	int width;
	int verticalAdvance;
	int originX;
	int originY;
}
