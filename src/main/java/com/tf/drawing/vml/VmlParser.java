/*
 * Turns VML attribute strings into values: comma lists into Argument arrays or ranges, flags into
 * booleans and numbers into ints. tokenize skips empty items while split keeps them, which is how
 * parseIntArray maps empty slots to zero.
 */
package com.tf.drawing.vml;

import com.tf.base.TFLog;
import com.tf.drawing.Argument;
import com.tf.drawing.Range;

import java.util.StringTokenizer;
import java.util.Vector;

public final class VmlParser {
    
	/**
	 * Takes the first two comma-separated tokens as minimum and maximum, so the string must hold
	 * at least two non-empty tokens.
	 */
	public static Range parseRange(String str) {

		Argument tokens[] = tokenize(str, ",");

		Argument min = tokens[0];
		Argument max = tokens[1];

		return new Range(min, max);
	}

	/**
	 * StringTokenizer drops empty tokens, so "1,,2" yields two Arguments; null input returns null.
	 */
	public static Argument[] tokenize(String str, String delimiter) {
	
		if (str == null)
			return null;

		StringTokenizer tokenizer = new StringTokenizer(str, delimiter);
		Argument[] result = new Argument[tokenizer.countTokens()];

		for (int i = 0; i < result.length; i++) {
			result[i] = Argument.parse(tokenizer.nextToken());
		}

		return result;
	}

	/**
	 * Only "t" or "true", in any case, give true; null and every other string give false.
	 */
	public static boolean parseBoolean(String str) {

		boolean result = false;
	
		if (str != null) {
			if (str.equalsIgnoreCase("t") || str.equalsIgnoreCase("true"))
				result = true;
			else
				result = false;
		}
		return result;
	}

	/**
	 * A null string gives the one-element array {0}; "1,,3" gives {1, 0, 3}, and a non-numeric
	 * piece throws NumberFormatException.
	 */
	public static int[] parseIntArray(String str) {

		int [] val = new  int[1];
	
		if (str != null) { 

			String pieces[] = split(str, ",");
			
			if (pieces != null) {										
				val = new int[pieces.length];
				
				for (int i = 0; i < val.length; i++) {
					
					if (pieces[i].length() == 0) {
						val[i] = 0;
					} else {
						val[i] = Integer.parseInt(pieces[i]);
					}
				}
			}	
		
		}	
		
		return val;
	}

	/**
	 * Null or unparsable text gives 0, and the parse failure is logged at info level.
	 */
	public static int parseInt(String str) {

		int val = 0;

		if (str == null) 
    		return val;
        
		try {
			val = Integer.parseInt(str);
	
		} catch (NumberFormatException e) {
		    TFLog.info(TFLog.Category.DRAWING, e.getMessage(), e);
		}
	
		return val;
	}

	/**
	 * Splits on the whole string ch and keeps empty pieces, so "a,,b," gives ["a", "", "b", ""];
	 * null input returns null.
	 */
	public static String[] split(String str, String ch) {

		if (str != null) {

			Vector v = new Vector();
	
			int end = 0;
			int start = 0;
	
			while ((end = str.indexOf(ch, start)) != -1) {
				v.addElement(str.substring(start, end));
				start = end + ch.length();
			}
	
			v.addElement(str.substring(start));
	
			String[] pieces = new String[v.size()];
	
			for (int i = 0; i < pieces.length; i++)
				pieces[i] = (String) v.get(i);
	
			return pieces;
		}

		return null;
	}
	
}
