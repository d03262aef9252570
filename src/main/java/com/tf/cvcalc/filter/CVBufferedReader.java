/*
 * Adds only a constructor, so all buffering and line splitting come from BufferedReader.
 */
package com.tf.cvcalc.filter;

import java.io.BufferedReader;
import java.io.Reader;

/**
 * Reads text a line at a time; a line ends at "\n", "\r" or "\r\n".
 */
public class CVBufferedReader extends BufferedReader {

	public CVBufferedReader(Reader in) {
		super(in);
	}
}
