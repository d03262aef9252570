/*
 * Gives an AutoShape its own property values chosen by its numeric shape type: a path for most
 * handled types, plus fill, stroke, adjust handles, formulas, a text box rectangle or guide points
 * for some. The handle, formula, text rectangle and point arrays are built once in the static
 * initializer and passed to each matching shape. After the switch, any type that ShapeKeyUtils
 * reports as excluded gets USE_SHAPE_TYPE_TEXT_BOUNDS turned off, including types the switch does
 * not handle.
 */
package com.tf.drawing;

import com.tf.drawing.util.ShapeKeyUtils;
import com.tf.drawing.vml.ArgumentPoint;
import com.tf.drawing.vml.TextBoxRect;

/**
 * This class applies default properties to an <code>AutoShape</code> object.
 */
public final class AutoShapeDefaults implements DefinedPropertyHolder {

	private static final AdjustHandle[] DEFAULT_HANDLES = new AdjustHandle[1];
	private static final TextBoxRect DEFAULT_TEXT_RECT;
	private static final Formula[] DEFAULT_FORMULAS = new Formula[4];
	private static final ArgumentPoint[] DEFAULT_POINTS = new ArgumentPoint[2];

	static {

		// define textboxrect
		DEFAULT_TEXT_RECT = new TextBoxRect("@1,@1,@2,@3");

		// define AdjustHandle array

		Argument x = Argument.parse("#0");

		Argument y = Argument.parse("TopLeft");

		AdjustHandle handle = new AdjustHandle();
		handle.x = x;
		handle.y = y;

		// x range only
		handle.handleType = 0;
		// The handle moves adjust value #0 only along x, limited to 0 through 10800.
		handle.xRange = new Range(new Argument(0), new Argument(10800));
		handle.switching = true;
		DEFAULT_HANDLES[0] = handle;

		// define formular
		DEFAULT_FORMULAS[0] = new Formula(Equation.parse("val #0"));
		DEFAULT_FORMULAS[1] = new Formula(Equation.parse("prod @0 2929 10000"));
		DEFAULT_FORMULAS[2] = new Formula(Equation.parse("sum width 0 @1"));
		DEFAULT_FORMULAS[3] = new Formula(Equation.parse("sum height 0 @1"));

		// ---- Defines guide points ----//
		ArgumentPoint topLeft = new ArgumentPoint(0, 0);
		ArgumentPoint bottomRight = new ArgumentPoint(21600, 21600);

		DEFAULT_POINTS[0] = topLeft;
		DEFAULT_POINTS[1] = bottomRight;
	}

	/**
	 * Applies default properties of this shape
	 */
	public final static void applyDefaults(AutoShape shape) {

		switch (shape.getShapeType()) {

		case 1:
		case 75:
		case 201:
			shape.setOwnObjectProperty(IShape.VML_PATH, ShapePath.RECTANGLE_PATH);
			break;

		case 0:
			shape.setOwnBooleanProperty(IShape.IS_FILLED, true);
			break;

		case 2:
			shape.setOwnObjectProperty(IShape.VML_PATH, ShapePath.ROUND_RECTANGLE_PATH);
			// Adjust value 0 is set to 3600 so that formula @0 has a starting value before the
			// handle moves it.
			shape.setOwnAdjustValue(0, 3600);
			shape.setOwnObjectProperty(IShape.ADJUST_HANDLES, DEFAULT_HANDLES);
			shape.setOwnObjectProperty(IShape.VML_TEXT_BOX_RECT, DEFAULT_TEXT_RECT);
			shape.setOwnObjectProperty(IShape.FORMULAS, DEFAULT_FORMULAS);
			break;

		case 3:
			shape.setOwnObjectProperty(IShape.VML_PATH, ShapePath.ELLIPSE_PATH);
			break;

		case 19:
			shape.setOwnObjectProperty(IShape.VML_PATH, ShapePath.ARC_PATH);
			shape.setOwnBooleanProperty(IShape.IS_FILLED, true);
			break;

		case 20:
			shape.setOwnObjectProperty(IShape.VML_PATH, ShapePath.LINE_PATH);
			shape.setOwnBooleanProperty(IShape.IS_STROKED, true);
			shape.setOwnBooleanProperty(IShape.IS_FILLED, false);
			shape.setOwnObjectProperty(IShape.GUIDE_POINTS, DEFAULT_POINTS);
			break;
		}

		if (ShapeKeyUtils.excludesShapeTypeTextBounds(shape.getShapeType())) {
			shape.setOwnBooleanProperty(IShape.USE_SHAPE_TYPE_TEXT_BOUNDS, false);
		}
	}
}
