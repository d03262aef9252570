/*
 * Names the first two entries of Argument.NAMES as constants.
 */
package com.tf.drawing.vml.util;

import com.tf.drawing.Argument;

public interface VmlKeys {
	
	public static final String firstKey = Argument.NAMES[0];
	
	public static final String secondKey = Argument.NAMES[1];

}
