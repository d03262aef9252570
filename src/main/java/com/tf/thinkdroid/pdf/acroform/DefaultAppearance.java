/*
 * Extracts font, size, leading and fill colour from a default appearance string by scanning its
 * tokens left to right. Operands pile up until a known operator reads the last few of them, after
 * which the pile is emptied. Each field keeps the last value any operator set.
 */
package com.tf.thinkdroid.pdf.acroform;

/**
 * A form field's default appearance string (/DA), such as "/Helv 12 Tf 0 g": the text as read,
 * the font name (without its slash) and size of its Tf operator, the leading of its TL operator
 * and the fill colour of its g, rg or k operator. What the string does not set stays null.
 */
final class DefaultAppearance {
	String text;
	String fontName;
	Float fontSize;
	Integer leading;
	Color2 color;

	/** Reads the operators of a /DA string; operands that are not numbers are skipped. */
	void parse(String da) {
		text = da;
		java.util.ArrayList<String> operands = new java.util.ArrayList<String>();
		// Example "/Helv 12 Tf 0 g": /Helv and 12 wait as operands, Tf takes them (font Helv, size
		// 12) and clears the pile, then 0 and g give gray 0. Unknown operators stay in the pile,
		// but only its tail is read.
		for (String token : da.trim().split("\\s+")) {
			try {
				if (token.equals("Tf") && operands.size() >= 2) {
					String name = operands.get(operands.size() - 2);
					fontName = name.startsWith("/") ? name.substring(1) : name;
					fontSize = Float.valueOf(operands.get(operands.size() - 1));
				} else if (token.equals("TL") && operands.size() >= 1) {
					leading = Integer.valueOf(Math.round(Float.parseFloat(operands.get(operands.size() - 1))));
				} else if (token.equals("g") && operands.size() >= 1) {
					double gray = number(operands, 1);
					color = new Color2(gray, gray, gray);
				} else if (token.equals("rg") && operands.size() >= 3) {
					color = new Color2(number(operands, 3), number(operands, 2), number(operands, 1));
				} else if (token.equals("k") && operands.size() >= 4) {
					// A CMYK colour becomes RGB as (1 - c)(1 - k) per channel, so "0 0 0 1 k"
					// yields 0, 0, 0.
					double k = number(operands, 1);
					color = new Color2((1 - number(operands, 4)) * (1 - k), (1 - number(operands, 3)) * (1 - k),
							(1 - number(operands, 2)) * (1 - k));
				} else {
					operands.add(token);
					continue;
				}
			} catch (NumberFormatException e) {
			}
			// Also reached after a NumberFormatException, so a bad operand set is dropped together
			// with its operator. Values assigned before the failing parse, such as the Tf font
			// name, stay.
			operands.clear();
		}
	}

	/** The operand that stands back places before the operator (1: the last). */
	private static double number(java.util.List<String> operands, int back) {
		return Double.parseDouble(operands.get(operands.size() - back));
	}
}
