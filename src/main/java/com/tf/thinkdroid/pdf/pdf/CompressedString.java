/*
 * Unpacks each char of a string into two bytes, high byte first, then zlib-inflates them into a
 * fresh buffer of outputSize bytes and returns it, or null if the data is malformed.
 */
package com.tf.thinkdroid.pdf.pdf;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public final class CompressedString {

	private int outputSize = 582;

	private String data = "";

	/** 
	 * Inflate String data
	 */
	public final byte[] inflate(){

		final char [] dataChar = data.toCharArray();
		final int dataCharLength = dataChar.length;
		// Each char becomes two bytes, high byte first: char 0x1234 gives 0x12 then 0x34.
		final byte [] dataByte = new byte[dataCharLength * 2];
		int byteIter = 0;

		for (int charIter = 0; charIter < dataCharLength; charIter++) {
			char dataCharcter = dataChar[charIter];

			dataByte[byteIter++] = (byte)(dataCharcter >>> 8);
			dataByte[byteIter++] = (byte)(dataCharcter & 0xFF);
		}

		Inflater inflater = new Inflater();
		inflater.setInput(dataByte, 0, dataByte.length);

		byte [] outputBuffer = new byte[outputSize];

		try{
			// A single inflate call fills at most outputSize bytes; anything beyond that is not
			// read, and unused trailing bytes stay zero.
			inflater.inflate(outputBuffer);
		}
		catch (DataFormatException e) {
			outputBuffer = null;
		}

		// Releases the inflater's native memory on both the success and the failure path.
		inflater.end();
		return outputBuffer;
	}
}
