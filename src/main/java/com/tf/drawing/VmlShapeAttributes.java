package com.tf.drawing;

import com.tf.drawing.vml.ArgumentPoint;
import com.tf.drawing.vml.TextBoxRect;
import com.tf.drawing.vml.VmlParser;
import com.tf.drawing.vml.VmlPath;

import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * This class decodes the string representation of the VML attributes and applies them to an {@link AutoShape} object.
 */
public final class VmlShapeAttributes {

	// precomputed regex-quoted separators
	public final static String PIPE_PATTERN = Pattern.quote("|");
	/**
	 * String.split takes a regex. Quoting keeps these separators literal, which matters for "|":
	 * unquoted, it is the alternation operator and matches the empty string.
	 */
	public final static String SEMICOLON_PATTERN = Pattern.quote(";");
	public final static String COLON_PATTERN = Pattern.quote(":");

	/**
	 * Set the adjust values. They will applied as the shape's own properties.
	 * 
	 * @param shape
	 * @param str
	 */
	static void applyAdjustValues(AutoShape shape, String str) {

		// "0,15240" --> [0, 15240]
		int[] values = VmlParser.parseIntArray(str);

		// Values map by position: "0,15240" sets adjust value 0 to 0 and adjust value 1 to 15240.
		// Adjust values past the parsed count are left as they were.
		for (int i = 0; i < values.length; i++) {
			shape.setOwnAdjustValue(i, values[i]);
		}
	}

	/**
	 * 
	 * @param shape
	 *            the <code>AutoShape</code> to which the path will be applied
	 * @param path
	 *            the path string
	 */
	static void applyPath(AutoShape shape, String path) {
		VmlPath vmlPath = new VmlPath(path);
		shape.setOwnObjectProperty(IShape.VML_PATH, vmlPath);
	}

	/**
	 * Applies a new <code>FillFormat</code> built from the parsed VML fill attribute.
	 * 
	 * @param applicant
	 *            The shape to which the fill format will be applied.
	 * @param fString
	 *            String representation of the VML fill attribute.
	 */
	static void applyFill(AutoShape applicant, String fString) {
		// A new FillFormat replaces the shape's own fill format, so only the filled flag from this
		// attribute is kept.
		FillFormat fillFormat = new FillFormat();
		boolean isEnabled = VmlParser.parseBoolean(fString);
		fillFormat.setFilled(isEnabled);
		applicant.putOwnValue(IShape.FILL_FORMAT, fillFormat);
	}

	static void applyLineJoin(AutoShape applicant, String joinStyle) {
		LineFormat format = new LineFormat();
		// -1 means an unknown join style
		int joins = -1;
		// Matching is case-sensitive: "round" gives 2, "bevel" 0, "miter" 1.
		if ("round".equals(joinStyle)) {
			joins = 2;
		}
		else if ("bevel".equals(joinStyle)) {
			joins = 0;
		}
		else if ("miter".equals(joinStyle)) {
			joins = 1;
		}

		// An unknown or null join style leaves the shape's own line format untouched.
		if (joins >= 0) {
			format.setJoinStyle(joins);
			applicant.putOwnValue(IShape.LINE_FORMAT, format);
		}

	}

	/**
	 * Applies the formulas to the specified <code>AutoShape</code>.
	 */
	static void applyFormulas(AutoShape applicant, String[] formulaStr) {

		int n = formulaStr.length;
		Formula[] formulas = new Formula[n];

		for (int i = 0; i < n; i++) {
			formulas[i] = new Formula();
			formulas[i].setEquation(formulaStr[i]);
		}

		applicant.setOwnObjectProperty(IShape.FORMULAS, formulas);
	}

	/**
	 * Sets the "filled" property of the applicant {@link AutoShape}. The parsed <code>fString</code> value is applied to
	 * <code>IShape.IS_FILLED</code>.
	 * 
	 * @param applicant
	 *            The shape to which the property will be applied.
	 * @param fString
	 *            String representation of the VML filled attribute.
	 */
	static void applyFilled(AutoShape applicant, String fString) {
		boolean isFilled = VmlParser.parseBoolean(fString);
		applicant.setOwnBooleanProperty(IShape.IS_FILLED, isFilled);
	}

	static void applyStroked(AutoShape shape, String stroked) {

		final boolean _stroked = VmlParser.parseBoolean(stroked);
		shape.setOwnBooleanProperty(IShape.IS_STROKED, _stroked);
	}

	/**
	 * "none" sets the text box mode to -1, "rect" sets it to 0; other values are ignored.
	 */
	static void applyTextBoxMode(AutoShape shape, String str) {

		if ("none".equals(str)) {
			shape.putOwnValue(IShape.VML_TEXT_BOX_MODE, -1);
		}
		else if ("rect".equals(str)) {
			shape.putOwnValue(IShape.VML_TEXT_BOX_MODE, 0);
		}
	}

	static void applyGuidePoints(AutoShape shape, String val) {
		final StringTokenizer toker = new StringTokenizer(val, ";");
		// The array is sized before any token is read. StringTokenizer skips empty tokens, so ";;"
		// adds no entry.
		final ArgumentPoint[] points = new ArgumentPoint[toker.countTokens()];

		for (int i = 0; toker.hasMoreTokens(); i++) {
			final String pointstr = toker.nextToken();

			// Each token must contain a comma; "0,21600" splits into x "0" and y "21600".
			final int idx = pointstr.indexOf(",");
			final String xstr = pointstr.substring(0, idx);
			final String ystr = pointstr.substring(idx + 1);

			final ArgumentPoint point = new ArgumentPoint(xstr, ystr);
			points[i] = point;
		}
		shape.putOwnValue(IShape.GUIDE_POINTS, points);
	}

	static void applyCoordinateSize(AutoShape shape, String str) {

		// "21600,21600" --> [21600, 21600]
		int[] values = VmlParser.parseIntArray(str);
		shape.putOwnValue(IShape.COORDINATE_SIZE, values);
	}

	/**
	 * Applies a <code>TextBoxRect</code> parsed from the string, which holds the arguments used to calculate the text box
	 * bounds.
	 */
	static void applyTextBoxRect(AutoShape shape, String str) {
		TextBoxRect textBoxRect = new TextBoxRect(str);
		shape.putOwnValue(IShape.VML_TEXT_BOX_RECT, textBoxRect);
	}

	static void applyAdjustHandles(AutoShape shape, String[] str) {
		int n = str.length;
		AdjustHandle[] handles = new AdjustHandle[n];

		for (int i = 0; i < n; i++) {
			AdjustHandle handle = new AdjustHandle();

			// x, switching, polar, radiusRange, angleRange
			String[] tokens = str[i].split(COLON_PATTERN);

			final int sz = tokens.length;

			String patternX = (sz > 0) ? tokens[0] : "";
			String patternSwitching = (sz > 1) ? tokens[1] : "";
			String patternPolar = (sz > 2) ? tokens[2] : "";
			String patternRadiusRange = (sz > 3) ? tokens[3] : "";
			String patternAngleRange = (sz > 4) ? tokens[4] : "";

			if (patternX.length() > 0) {

				// "#0,bottom"
				Argument[] arguments = VmlParser.tokenize(patternX, ",");

				// A single argument sets only x; three or more arguments set neither x nor y.
				if (arguments.length == 1) {
					handle.x = arguments[0];
				}
				else if (arguments.length == 2) {
					handle.x = arguments[0];
					handle.y = arguments[1];
				}
			}

			// Any non-empty switching text turns switching on; its content is not parsed.
			if (patternSwitching.length() > 0) {
				handle.switching = true;
			}

			// A polar entry takes precedence over both ranges, which are then not read. The polar
			// text must yield at least two arguments for the centre.
			if (patternPolar.length() > 0) {
				Argument[] arguments = VmlParser.tokenize(patternPolar, ",");

				if (arguments.length < 2) {
					System.err.println("polar: " + patternPolar);
				}

				// polar handle
				handle.handleType = 3;

				// the center's x and y coordinate arguments
				Argument cx = arguments[0];
				Argument cy = arguments[1];

				handle.cx = cx;
				handle.cy = cy;
			}
			else if (patternRadiusRange.length() > 0) {
				if (patternAngleRange.length() > 0) {
					// x and y ranges
					handle.handleType = 2;
					handle.xRange = VmlParser.parseRange(patternRadiusRange);
					handle.yRange = VmlParser.parseRange(patternAngleRange);
				}
				else {
					// x range only
					handle.handleType = 0;
					handle.xRange = VmlParser.parseRange(patternRadiusRange);
				}
			}
			else if (patternAngleRange.length() > 0) {
				// y range only
				handle.handleType = 1;
				handle.yRange = VmlParser.parseRange(patternAngleRange);
			}
			else {
				// With no polar and no ranges, the type is 2 and both ranges stay unset.
				handle.handleType = 2;
			}

			handles[i] = handle;
		}

		shape.setOwnObjectProperty(IShape.ADJUST_HANDLES, handles);
	}
}
