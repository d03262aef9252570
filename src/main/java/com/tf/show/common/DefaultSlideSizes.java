/*
 * Rows follow the listed order. At 1440 twips per inch the first row is 10 by 7.5 inches, and
 * 14400 by 8100 is 16:9.
 */
package com.tf.show.common;

/**
 * The slide sizes a presentation can have, width and height in twips: on-screen 4:3, letter
 * paper, A4 paper, 35mm slides, overhead, banner, on-screen 16:9 and 16:10.
 */
public interface DefaultSlideSizes {

	public static final int[][] SLIDE_SIZES = {
		{ 14400, 10800 },
		{ 14400, 10800 },
		{ 15600, 10800 },
		{ 16200, 10800 },
		{ 14400, 10800 },
		{ 11520, 1440 },
		{ 14400, 8100 },
		{ 14400, 9000 },
	};
}
