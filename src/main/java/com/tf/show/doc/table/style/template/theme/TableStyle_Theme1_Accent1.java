/*
 * Accent1 variant of the Theme1 table style, with every border except the first row's bottom edge,
 * the band fills, and the background fill and effect colors all taken from getMainColor, which
 * resolves the accent1 scheme key. Each init method builds a fresh TableStyleContext, attaches a
 * text style from initTextStyle and its own TableLineContext per border, then puts it into the
 * inherited styles map under its TableStyleElement key. The first and last rows and columns switch
 * to bold text, and each has at least one lineRef 2 edge, including the side that meets the table
 * body. The second-band methods are overridden with empty bodies, so no entries are put for them
 * here.
 */
package com.tf.show.doc.table.style.template.theme;

import com.tf.drawing.ColorSchemeKey;
import com.tf.drawing.MSOColor;
import com.tf.show.doc.MasterTextStyles;
import com.tf.show.doc.table.context.TableLineContext;
import com.tf.show.doc.table.style.TableStyleContext;
import com.tf.show.doc.table.style.TableStyleContext.TableStyleBorderType;
import com.tf.show.doc.table.style.TableStyleElement;
import com.tf.show.doc.table.style.template.DefaultTableStyle;
import com.tf.show.doc.text.MasterStyleContext;

public class TableStyle_Theme1_Accent1 extends DefaultTableStyle {

	public TableStyle_Theme1_Accent1(MasterTextStyles masterTextStyles) {
		super(masterTextStyles);
	}
	
	/**
	 * Background fill reference index 2, paired with getBackgroundFillColor, which supplies the
	 * accent color for it.
	 */
	@Override
	public Integer getBackgroundFillRef() {
		return 2;
	}

	/**
	 * Builds a new MSOColor on every call, with type code 8 and the accent1 ordinal as its value,
	 * the same encoding used for the text colors in this class.
	 */
	@Override
	public MSOColor getBackgroundFillColor() {
		MSOColor backgroundColor = new MSOColor(0);
		backgroundColor.type = 8;
		backgroundColor.value = getMainColor().ordinal();
		return backgroundColor;
	}
	
	/**
	 * Effect reference 1, paired with getBackgroundEffectColor below.
	 */
	@Override
	public Integer getBackgroundEffectRef() {
		return 1;
	}

	/**
	 * Returns a separate MSOColor instance with the same content as getBackgroundFillColor, so
	 * changing one returned object leaves the other untouched.
	 */
	@Override
	public MSOColor getBackgroundEffectColor() {
		MSOColor themeBackgroundColor = new MSOColor(0);
		themeBackgroundColor.type = 8;
		themeBackgroundColor.value = getMainColor().ordinal();
		return themeBackgroundColor;
	}
	
	/**
	 * Whole-table context with dk1 text and all six border slots, including the two inside
	 * borders, drawn at lineRef 1 in the accent color.
	 */
	@Override
	protected void initWholeTableStyle(MasterTextStyles masterTextStyles) {
		TableStyleContext wholeTabletyle = new TableStyleContext();
		
		// text style:
		MasterStyleContext  textStyle = initTextStyle(masterTextStyles);
		MSOColor textColor = new MSOColor(0);
		textColor.type = 8;
		// The first row later overrides this dk1 text with lt1 on top of an accent background.
		textColor.value = ColorSchemeKey.fromName("dk1").ordinal();
		initTextColor(textStyle, textColor);
		wholeTabletyle.style = textStyle;
		
		// border style
		TableLineContext leftBorder = new TableLineContext();
		// Each border gets its own TableLineContext instance rather than sharing one, so a later
		// change to one edge's object does not affect the others.
		leftBorder.lineRef = 1;
		leftBorder.setLineColor(getMainColor());
		wholeTabletyle.setLineContext(TableStyleBorderType.LeftBorder, leftBorder);
		
		TableLineContext rightBorder = new TableLineContext();
		rightBorder.lineRef = 1;
		rightBorder.setLineColor(getMainColor());
		wholeTabletyle.setLineContext(TableStyleBorderType.RightBorder, rightBorder);
		
		TableLineContext topBorder = new TableLineContext();
		topBorder.lineRef = 1;
		topBorder.setLineColor(getMainColor());
		wholeTabletyle.setLineContext(TableStyleBorderType.TopBorder, topBorder);

		TableLineContext bottomBorder = new TableLineContext();
		bottomBorder.lineRef = 1;
		bottomBorder.setLineColor(getMainColor());
		wholeTabletyle.setLineContext(TableStyleBorderType.BottomBorder, bottomBorder);
		
		TableLineContext innerHorizantalBorder = new TableLineContext();
		innerHorizantalBorder.lineRef = 1;
		innerHorizantalBorder.setLineColor(getMainColor());
		wholeTabletyle.setLineContext(TableStyleBorderType.InsideHorizontalBorder, innerHorizantalBorder);
		
		TableLineContext innerVerticalBorder = new TableLineContext();
		innerVerticalBorder.lineRef = 1;
		innerVerticalBorder.setLineColor(getMainColor());
		wholeTabletyle.setLineContext(TableStyleBorderType.InsideVerticalBorder, innerVerticalBorder);
			
		styles.put(TableStyleElement.Whole_Table, wholeTabletyle);
	}

	/**
	 * The first horizontal band gets only an accent fill with alpha 102. No text style or borders
	 * are set.
	 */
	@Override
	protected void initBand1HorizontalStyle(MasterTextStyles masterTextStyles) {
		TableStyleContext Band1HorizontalStyle = new TableStyleContext();
		
		// fill color
		Band1HorizontalStyle.setBackgroundColor(getMainColor());	
		Band1HorizontalStyle.alpha = 102;
		
		styles.put(TableStyleElement.Band_1_Horizontal, Band1HorizontalStyle);
	}
	
	/**
	 * This empty override replaces the inherited method, so this class puts no Band_2_Horizontal
	 * context into styles.
	 */
	@Override
	protected void initBand2HorizontalStyle(MasterTextStyles masterTextStyles) {
	}

	/**
	 * The first vertical band combines the same accent fill and alpha 102 as the horizontal band
	 * with top and bottom borders at lineRef 1. Its left and right borders are not set.
	 */
	@Override
	protected void initBand1VerticalStyle(MasterTextStyles masterTextStyles) {
		TableStyleContext Band1VerticalStyle = new TableStyleContext();
		
		// border style
		TableLineContext topBorder = new TableLineContext();
		topBorder.lineRef = 1;
		topBorder.setLineColor(getMainColor());
		Band1VerticalStyle.setLineContext(TableStyleBorderType.TopBorder, topBorder);

		TableLineContext bottomBorder = new TableLineContext();
		bottomBorder.lineRef = 1;
		bottomBorder.setLineColor(getMainColor());
		Band1VerticalStyle.setLineContext(TableStyleBorderType.BottomBorder, bottomBorder);
		
		// background style
		Band1VerticalStyle.setBackgroundColor(getMainColor());	
		Band1VerticalStyle.alpha = 102;

		styles.put(TableStyleElement.Band_1_Vertical, Band1VerticalStyle);
	}

	
	/**
	 * Like initBand2HorizontalStyle, this is an empty override, so no Band_2_Vertical entry is
	 * put.
	 */
	@Override
	protected void initBand2VerticalStyle(MasterTextStyles masterTextStyles) {
	}


	/**
	 * Last column: the text style is passed through initTextStyleToWholeStyle before bold is
	 * turned on. The left edge, which meets the body columns, uses lineRef 2, while the right,
	 * top, bottom and inside-horizontal borders use lineRef 1, and the inside-vertical slot is
	 * passed null.
	 */
	@Override
	protected void initLastColumeStyle(MasterTextStyles masterTextStyles) {
		TableStyleContext lastColumeTableStyle = new TableStyleContext();
		
		// text style
		MasterStyleContext  textStyle=initTextStyle(masterTextStyles);
		initTextStyleToWholeStyle(textStyle);
		initTextBoldStyle(textStyle, true);
		lastColumeTableStyle.style = textStyle;
		
		// left border style
		TableLineContext leftBorder = new TableLineContext();
		leftBorder.lineRef = 2;
		leftBorder.setLineColor(getMainColor());
		lastColumeTableStyle.setLineContext(TableStyleBorderType.LeftBorder, leftBorder);
	
		// right border style
		TableLineContext rightBorder = new TableLineContext();
		rightBorder.lineRef = 1;
		rightBorder.setLineColor(getMainColor());
		lastColumeTableStyle.setLineContext(TableStyleBorderType.RightBorder, rightBorder);

		// top border style
		TableLineContext topBorder = new TableLineContext();
		topBorder.lineRef = 1;
		topBorder.setLineColor(getMainColor());
		lastColumeTableStyle.setLineContext(TableStyleBorderType.TopBorder, topBorder);
		
		// bottom border style
		TableLineContext bottomBorder = new TableLineContext();
		bottomBorder.lineRef = 1;
		bottomBorder.setLineColor(getMainColor());
		lastColumeTableStyle.setLineContext(TableStyleBorderType.BottomBorder, bottomBorder);
		
		// inside horizontal
		TableLineContext  insideHorizontalBorder = new TableLineContext();
		insideHorizontalBorder.lineRef = 1;
		insideHorizontalBorder.setLineColor(getMainColor());
		lastColumeTableStyle.setLineContext(TableStyleBorderType.InsideHorizontalBorder,insideHorizontalBorder);
		
		//inside vertical border
		lastColumeTableStyle.setLineContext(TableStyleBorderType.InsideVerticalBorder, null);
		
		// add style
		styles.put(TableStyleElement.Last_Colume, lastColumeTableStyle);
	}

	/**
	 * This mirrors initLastColumeStyle: here the right edge gets lineRef 2 and the left edge
	 * lineRef 1. The other borders are set the same way, and the inside-vertical slot is passed
	 * null.
	 */
	@Override
	protected void initFirstColumeStyle(MasterTextStyles masterTextStyles) {
		TableStyleContext firstColumeTableStyle = new TableStyleContext();
		
		// text style
		MasterStyleContext  textStyle = initTextStyle(masterTextStyles);
		initTextStyleToWholeStyle(textStyle);
		initTextBoldStyle(textStyle, true);
		firstColumeTableStyle.style = textStyle;
		
		// left border style
		TableLineContext leftBorder = new TableLineContext();
		leftBorder.lineRef = 1;
		leftBorder.setLineColor(getMainColor());
		firstColumeTableStyle.setLineContext(TableStyleBorderType.LeftBorder, leftBorder);
	
		// right border style
		TableLineContext rightBorder = new TableLineContext();
		rightBorder.lineRef = 2;
		rightBorder.setLineColor(getMainColor());
		firstColumeTableStyle.setLineContext(TableStyleBorderType.RightBorder, rightBorder);

		// top border style
		TableLineContext topBorder = new TableLineContext();
		topBorder.lineRef = 1;
		topBorder.setLineColor(getMainColor());
		firstColumeTableStyle.setLineContext(TableStyleBorderType.TopBorder, topBorder);
		
		// bottom border style
		TableLineContext bottomBorder = new TableLineContext();
		bottomBorder.lineRef = 1;
		bottomBorder.setLineColor(getMainColor());
		firstColumeTableStyle.setLineContext(TableStyleBorderType.BottomBorder, bottomBorder);
		
		// inside horizontal
		TableLineContext  insideHorizontalBorder = new TableLineContext();
		insideHorizontalBorder.lineRef = 1;
		insideHorizontalBorder.setLineColor(getMainColor());
		firstColumeTableStyle.setLineContext(TableStyleBorderType.InsideHorizontalBorder,insideHorizontalBorder);
		
		//inside vertical border
		firstColumeTableStyle.setLineContext(TableStyleBorderType.InsideVerticalBorder, null);
		
		styles.put(TableStyleElement.First_Colume, firstColumeTableStyle);
	}

	/**
	 * Last row: bold text, lineRef 2 on both the top and bottom edges, lineRef 1 on left and
	 * right, and null for both inside borders.
	 */
	@Override
	protected void initLastRowStyle(MasterTextStyles masterTextStyles) {
		TableStyleContext lastRowTableRowStyle = new TableStyleContext();
		
		// text style 
		MasterStyleContext  textStyle = initTextStyle(masterTextStyles);
		initTextStyleToWholeStyle(textStyle);
		initTextBoldStyle(textStyle, true);
		lastRowTableRowStyle.style = textStyle;
		
		// left border style
		TableLineContext leftBorder = new TableLineContext();
		leftBorder.lineRef = 1;
		leftBorder.setLineColor(getMainColor());
		lastRowTableRowStyle.setLineContext(TableStyleBorderType.LeftBorder, leftBorder);
	
		// right border style
		TableLineContext rightBorder = new TableLineContext();
		rightBorder.lineRef = 1;
		rightBorder.setLineColor(getMainColor());
		lastRowTableRowStyle.setLineContext(TableStyleBorderType.RightBorder, rightBorder);

		// top border style
		TableLineContext topBorder = new TableLineContext();
		topBorder.lineRef = 2;
		topBorder.setLineColor(getMainColor());
		lastRowTableRowStyle.setLineContext(TableStyleBorderType.TopBorder, topBorder);
		
		// bottom border style
		TableLineContext bottomBorder = new TableLineContext();
		bottomBorder.lineRef = 2;
		bottomBorder.setLineColor(getMainColor());
		lastRowTableRowStyle.setLineContext(TableStyleBorderType.BottomBorder, bottomBorder);
		
		// inside horizontal border
		lastRowTableRowStyle.setLineContext(TableStyleBorderType.InsideHorizontalBorder,null);
		
		// inside vertical border
		lastRowTableRowStyle.setLineContext(TableStyleBorderType.InsideVerticalBorder, null);
	
		styles.put(TableStyleElement.Last_Row, lastRowTableRowStyle);
	}
	
	/**
	 * First row: bold lt1 text on an accent1 background. The left, right and top borders are
	 * lineRef 1 in the accent color, while the bottom border is lineRef 2 in lt1 instead.
	 */
	@Override
	protected void initFirstRowStyle(MasterTextStyles masterTextStyles) {
		TableStyleContext firstRowTableRowStyle = new TableStyleContext();
		
		// text style 
		MasterStyleContext  textStyle = initTextStyle(masterTextStyles);
		initTextStyleToWholeStyle(textStyle);
		initTextBoldStyle(textStyle, true);
		// The color is set after the whole-style and bold steps, so no later step in this method
		// replaces it.
		MSOColor textColor = new MSOColor(0);
		textColor.type = 8;
		textColor.value = ColorSchemeKey.fromName("lt1").ordinal();
		initTextColor(textStyle, textColor);
		firstRowTableRowStyle.style = textStyle;
		
		// left border style
		TableLineContext leftBorder = new TableLineContext();
		leftBorder.lineRef = 1;
		leftBorder.setLineColor(getMainColor());
		firstRowTableRowStyle.setLineContext(TableStyleBorderType.LeftBorder, leftBorder);
	
		// right border style
		TableLineContext rightBorder = new TableLineContext();
		rightBorder.lineRef = 1;
		rightBorder.setLineColor(getMainColor());
		firstRowTableRowStyle.setLineContext(TableStyleBorderType.RightBorder, rightBorder);

		// top border style
		TableLineContext topBorder = new TableLineContext();
		topBorder.lineRef = 1;
		topBorder.setLineColor(getMainColor());
		firstRowTableRowStyle.setLineContext(TableStyleBorderType.TopBorder, topBorder);
		
		// bottom border style
		TableLineContext bottomBorder = new TableLineContext();
		bottomBorder.lineRef = 2;
		// Only this edge uses lt1 rather than getMainColor, so the line between the header and the
		// body rows is drawn in the lt1 scheme color.
		bottomBorder.setLineColor(ColorSchemeKey.fromName("lt1"));//lt1
		firstRowTableRowStyle.setLineContext(TableStyleBorderType.BottomBorder, bottomBorder);
		
		// inside horizontal border
		firstRowTableRowStyle.setLineContext(TableStyleBorderType.InsideHorizontalBorder,null);
		
		// inside vertical border
		firstRowTableRowStyle.setLineContext(TableStyleBorderType.InsideVerticalBorder, null);
		
		// background color
		firstRowTableRowStyle.setBackgroundColor(getMainColor());
		
		// The background is set with setBackgroundColor, and unlike the bands, no alpha is
		// assigned here.
		styles.put(TableStyleElement.First_Row, firstRowTableRowStyle);
	}

	/**
	 * Resolves the accent1 key by name on every call. Every accent color lookup in this class goes
	 * through it, while the lt1 and dk1 values are named directly.
	 */
	@Override
	protected ColorSchemeKey getMainColor() {
		return ColorSchemeKey.fromName("accent1");
	}
	
	
}
