package com.tf.drawing.openxml.vml.im.types;

import com.tf.common.openxml.types.EnumParser;
import com.tf.drawing.MSOColor;

import java.awt.Color;

import org.xml.sax.SAXException;

/**
 * Augmented Backus-Naur Form (ABNF) for Color :
 * 
 * Color ::= StandardColor | HexColor | ExtendedColor StandardColor ::=
 * StandardColor StandardColor ::= "black" | "silver" | "gray" | "white" |
 * "maroon" | "red" | "purple" | "fuchsia" | "green" | "lime" | "olive" | "yellow"
 * | "navy" | "blue" | "teal" | "aqua" HexColor ::= "#" HexValue HexValue ::= "0"
 * | HexDigit+ ExtendedColor ::= ColorAction ColorAction ::=
 * ColorName Operation "(" Percent ")" ColorName ::= "fill" | "lineOrFill" |
 * "shadow" | "line" Operation :: = "darken" | "lighten" | "add" | "subtract"
 * <p/>
 * For colors in HexColor format, a color may be specified in 3 character
 * shortcodes where each digit is doubled. For example, given "#BCD", "B" is
 * considered "BB" and has a value of 187 (0xBB). This mapping applies to all
 * characters within the shortcode.
 */
public final class ST_ColorType {

	/**
	 * Returns the color for the specified string. if the color string is
	 * not recognized, returns null
	 * 
	 * @param colorS string color
	 * @return the MSOColor for the specified string.
	 */
	public static MSOColor parseColor(String colorS) throws SAXException {

		//
		// 0. Test for null
		//

		if (colorS == null) {
			// A null attribute means no color, so callers get null rather than an exception.
			return null;
		}

		//
		// 1. Trim and make lower case
		//

		colorS = colorS.trim()
				.toLowerCase();

		//
		// 2. If this is a 'standard color'
		//

		if (colorS.matches("(black|silver|gray|white|maroon|red|purple|fuchsia|green|lime|olive|yellow|navy|blue|teal|aqua)(\\W+.*)?")) {

			//
			// Strip trailing non names
			//

			StringBuffer sb = new StringBuffer(colorS.length());
			// Keeps only the leading run of word characters, so "red [3]" yields "red". The regex
			// above guarantees that the name comes first.
			for (int i = 0; i < colorS.length(); i++) {
				boolean isValid = (colorS.charAt(i) >= 'a' && colorS.charAt(i) <= 'z')
						|| (colorS.charAt(i) >= 'A' && colorS.charAt(i) <= 'Z')
						|| (colorS.charAt(i) >= '0' && colorS.charAt(i) <= '9')
						|| colorS.charAt(i) == '_';

				if (isValid) {
					sb.append(colorS.charAt(i));
				} else {
					break;
				}
			}

			return NamedColor.fromName(sb.toString())
					.toColor();
		}

		//
		// 3. If this is an hex color
		//

		else if (colorS.matches("#[a-fA-F0-9]{1,6}?([^a-fA-F0-9]+.*)?")) {

			//
			// Clip leading # and strip trailing non-hexadecimal characters
			//

			String hex = colorS.substring(1);
			// The regex requires at least one hex digit after "#", so this capacity is never
			// negative.
			StringBuffer sb = new StringBuffer(hex.length() - 1);
			// The regex allows at most six hex digits before any suffix, so "#1234567" matches no
			// branch and returns null. Copying stops at the first non-hex character, so "#ff0000
			// [2]" yields "ff0000".
			for (int i = 0; i < hex.length(); i++) {
				boolean isHex = (hex.charAt(i) >= 'a' && hex.charAt(i) <= 'f')
						|| (hex.charAt(i) >= 'A' && hex.charAt(i) <= 'F')
						|| (hex.charAt(i) >= '0' && hex.charAt(i) <= '9');

				if (isHex) {
					sb.append(hex.charAt(i));
				} else {
					break;
				}
			}

			//
			// Double all digits of shortcodes
			//

			hex = sb.toString();
			// One to three digits are doubled, so "#bcd" becomes "bbccdd" and "#f" becomes "ff",
			// which parses as 0x0000FF, blue. Four or five digits are kept as they are, so "#1234"
			// parses as 0x001234.
			hex = doubleDigits(hex);

			//
			// Parse RGB values
			//

			int rgb = Integer.parseInt(hex, 16);

			// Six hex digits always fit in an int, so parsing cannot overflow. The resulting AWT
			// color is opaque.
			return new MSOColor(new Color(rgb));
		}

		//
		// 4. If this is an extended color
		//

		else if (colorS.matches("(fill|lineorfill|shadow|line)\\s+(darken|lighten|add|subtract)\\s*\\x28\\s*\\d+\\s*\\x29")) {

			//
			// Split up the parameters of the color
			//

			String[] cols = colorS.split("\\s");
			// The regex puts whitespace after the name, so the first split token is always the
			// color name. The rest is the operation with its parenthesized percent.
			String colorName = cols[0];
			String opment = colorS.substring(colorName.length()).trim();
			int lbi = opment.indexOf('(');
			int rbi = opment.indexOf(')');
			String action = opment.substring(0, lbi).trim();
			String percent = opment.substring(lbi + 1, rbi).trim();

			//
			// Important! Keep this bit packing consistent with the
			// implementation
			//

			int msoRGB = 0;

			//
			// Bits 24-31 are the color index
			//

			int colorIndex = -1;
			// Names and actions are limited by the regex, so the -1 defaults are never kept.
			if (colorName.equalsIgnoreCase("fill")) {
				colorIndex = 240;
			} else if (colorName.equalsIgnoreCase("lineorfill")) {
				colorIndex = 241;
			} else if (colorName.equalsIgnoreCase("shadow")) {
				colorIndex = 243;
			} else if (colorName.equalsIgnoreCase("line")) {
				colorIndex = 242;
			}

			// Example: "fill darken(50)" packs 240<<24 | 50<<16 | 256, which is 0xF0320100. The
			// index sets the sign bit, so the packed int is negative.
			msoRGB |= colorIndex << 24;

			//
			// Bits 8-15 are the color action
			//

			int colorAction = -1;
			if (action.equalsIgnoreCase("darken")) {
				// The actions are the values 1 to 4 placed in bits 8-15, from 0x100 to 0x400.
				colorAction = 256;
			} else if (action.equalsIgnoreCase("lighten")) {
				colorAction = 512;
			} else if (action.equalsIgnoreCase("add")) {
				colorAction = 768;
			} else if (action.equalsIgnoreCase("subtract")) {
				colorAction = 1024;
			}
			msoRGB |= colorAction;

			//
			// Bits 16 - 23 are color tint values
			//

			int colorPercent;
			// The percent is any run of digits. Bits 16-23 hold the values 0 to 255.
			colorPercent = Integer.parseInt(percent);
			msoRGB |= colorPercent << 16;

			return new MSOColor(msoRGB);
		}

		//
		// 5. Otherwise, return null
		//

		else {
			// Anything matching none of the three forms, including an empty string, yields null.
			return null;
		}
	}

	/**
	 * Duplicates each "digit" in a string of at most three digits, for example,
	 * "ABC" becomes "AABBCC". Longer strings are returned unchanged.
	 * 
	 * @param hex THe input string of digits
	 * @return A string where each digit is duplicated
	 */
	private static String doubleDigits(String hex) {

		// This covers every length up to three, including one and two digits, not only the
		// three-character shortcode.
		if (hex.length() <= 3) {
			StringBuffer buf = new StringBuffer(6);
			for (int i = 0; i < hex.length(); i++) {
				buf.append("" + hex.charAt(i) + hex.charAt(i));
			}
			return buf.toString();
		} else {
			return hex;
		}
	}

	/**
	 * This enum is the list of standard color as in the XML specification
	 */
	enum NamedColor {

		not_named {
			@Override
			public final MSOColor toColor() {
				return null;
			}
		}, black {
			@Override
			public final MSOColor toColor() {
				return blackColor;
			}
		}, silver {
			@Override
			public final MSOColor toColor() {
				return silverColor;
			}
		}, gray {
			@Override
			public final MSOColor toColor() {
				return grayColor;
			}
		}, white {
			@Override
			public final MSOColor toColor() {
				return whiteColor;
			}
		}, maroon {
			@Override
			public final MSOColor toColor() {
				return maroonColor;
			}
		}, red {
			@Override
			public final MSOColor toColor() {
				return redColor;
			}
		}, purple {
			@Override
			public final MSOColor toColor() {
				return purpleColor;
			}
		}, fuchsia {
			@Override
			public final MSOColor toColor() {
				return fuchsiaColor;
			}
		}, green {
			@Override
			public final MSOColor toColor() {
				return greenColor;
			}
		}, lime {
			@Override
			public final MSOColor toColor() {
				return limeColor;
			}
		}, olive {
			@Override
			public final MSOColor toColor() {
				return oliveColor;
			}
		}, yellow {
			@Override
			public final MSOColor toColor() {
				return yellowColor;
			}
		}, navy {
			@Override
			public final MSOColor toColor() {
				return navyColor;
			}
		}, blue {
			@Override
			public final MSOColor toColor() {
				return blueColor;
			}
		}, teal {
			@Override
			public final MSOColor toColor() {
				return tealColor;
			}
		}, aqua {
			@Override
			public final MSOColor toColor() {
				return aquaColor;
			}
		};

		/**
		 * These fields are initialized after the enum constants. That order works because toColor
		 * reads them only when called, after class initialization has finished.
		 */
		static final MSOColor blackColor = MSOColor.BLACK;
		/**
		 * Silver uses AWT lightGray (192,192,192) and gray uses AWT gray (128,128,128). Lime,
		 * fuchsia and aqua use AWT green, magenta and cyan.
		 */
		static final MSOColor silverColor = new MSOColor(Color.lightGray);
		static final MSOColor grayColor = new MSOColor(Color.gray);
		static final MSOColor whiteColor = MSOColor.WHITE;
		static final MSOColor maroonColor = new MSOColor(new Color(0x800000));
		static final MSOColor redColor = new MSOColor(Color.red);
		static final MSOColor purpleColor = new MSOColor(new Color(0x800080));
		static final MSOColor fuchsiaColor = new MSOColor(Color.magenta);
		static final MSOColor greenColor = new MSOColor(new Color(0x008000));
		static final MSOColor limeColor = new MSOColor(Color.green);
		static final MSOColor oliveColor = new MSOColor(new Color(0x808000));
		static final MSOColor yellowColor = new MSOColor(Color.yellow);
		static final MSOColor navyColor = new MSOColor(new Color(0x000080));
		static final MSOColor blueColor = new MSOColor(Color.blue);
		static final MSOColor tealColor = new MSOColor(new Color(0x008080));
		static final MSOColor aquaColor = new MSOColor(Color.cyan);

		static NamedColor fromName(String name) throws SAXException {
			if (name != null) {
				name = name.toLowerCase();
			}
			// Names are lowercased before lookup. not_named is passed as the fallback, and its
			// toColor returns null.
			return EnumParser.parse(NamedColor.class, name, not_named);
		}

		abstract MSOColor toColor();
	}
}
