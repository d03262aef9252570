/*
 * Accent1 variant of the Theme2 table style: the whole table uses lt1 text with accent1 outer
 * borders and no inside borders, while the bands get an lt1 fill at alpha 51. The first and last
 * rows and columns turn their text bold and set only the single border that faces the body, at
 * lineRef 2 or 3 in lt1. The corner-cell methods pass null for the borders they list, and
 * getMainColor supplies accent1 to the background and outer-border lookups. Each init method puts
 * one new TableStyleContext into the inherited styles map.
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

public class TableStyle_Theme2_Accent1 extends DefaultTableStyle {

	public TableStyle_Theme2_Accent1(MasterTextStyles masterTextStyles) {
		super(masterTextStyles);
	}

	/**
	 * Fill reference 3, with the accent color coming from getBackgroundFillColor. Theme1_Accent1
	 * uses 2 here.
	 */
	@Override
	public Integer getBackgroundFillRef() {
		return 3;
	}

	@Override
	public MSOColor getBackgroundFillColor() {
		// Builds a new MSOColor on every call, with type code 8 and the accent1 ordinal as its
		// value.
		MSOColor backgroundColor = new MSOColor(0);
		backgroundColor.type = 8;
		backgroundColor.value = getMainColor().ordinal();
		return backgroundColor;
	}

	/**
	 * The effect reference is also 3, paired with getBackgroundEffectColor, which returns a
	 * separate MSOColor with the same content.
	 */
	@Override
	public Integer getBackgroundEffectRef() {
		return 3;
	}

	@Override
	public MSOColor getBackgroundEffectColor() {
		MSOColor themeBackgroundColor = new MSOColor(0);
		themeBackgroundColor.type = 8;
		themeBackgroundColor.value = getMainColor().ordinal();
		return themeBackgroundColor;
	}
	
	/**
	 * Whole-table context with lt1 text, lineRef 1 accent borders on all four outer edges, and
	 * null for both inside borders.
	 */
	@Override
	protected void initWholeTableStyle(MasterTextStyles masterTextStyles) {
		TableStyleContext wholeTabletyle = new TableStyleContext();
		
		// text style:
		MasterStyleContext  textStyle = initTextStyle(masterTextStyles);
		MSOColor textColor = new MSOColor(0);
		textColor.type = 8;
		textColor.value = ColorSchemeKey.fromName("lt1").ordinal();
		initTextColor(textStyle, textColor);
		wholeTabletyle.style = textStyle;
		
		// border style
		TableLineContext leftBorder = new TableLineContext();
		leftBorder.lineRef = 1;
		leftBorder.setLineColor(getMainColor());
		wholeTabletyle.setLineContext(TableStyleBorderType.LeftBorder, leftBorder);
		
		TableLineContext  rightBorder = new TableLineContext();
		rightBorder.lineRef = 1;
		rightBorder.setLineColor(getMainColor());
		wholeTabletyle.setLineContext(TableStyleBorderType.RightBorder, rightBorder);
		
		TableLineContext topBorder = new TableLineContext();
		topBorder.lineRef = 1;
		topBorder.setLineColor(getMainColor());
		wholeTabletyle.setLineContext(TableStyleBorderType.TopBorder, topBorder);

		TableLineContext  bottomBorder = new TableLineContext();
		bottomBorder.lineRef = 1;
		bottomBorder.setLineColor(getMainColor());
		wholeTabletyle.setLineContext(TableStyleBorderType.BottomBorder, bottomBorder);
		
		// inside horizontalBorder
		wholeTabletyle.setLineContext(TableStyleBorderType.InsideHorizontalBorder, null);
		
		// inside vertical BOrder
		wholeTabletyle.setLineContext(TableStyleBorderType.InsideVerticalBorder, null);

		styles.put(TableStyleElement.Whole_Table, wholeTabletyle);
	}

	/**
	 * The horizontal band fill is lt1 at alpha 51, not the accent color, and no borders or text
	 * style are set.
	 */
	@Override
	protected void initBand1HorizontalStyle(MasterTextStyles masterTextStyles) {
		TableStyleContext Band1HorizontalStyle = new TableStyleContext();
		
		// fill color
		Band1HorizontalStyle.setBackgroundColor(ColorSchemeKey.fromName("lt1"));	
		Band1HorizontalStyle.alpha = 51;

		styles.put(TableStyleElement.Band_1_Horizontal, Band1HorizontalStyle);
	}

	/**
	 * Same lt1 fill and alpha 51 as the horizontal band, with no borders added.
	 */
	@Override
	protected void initBand1VerticalStyle(MasterTextStyles masterTextStyles) {
		TableStyleContext Band1VerticalStyle = new TableStyleContext();
		
		// background style
		Band1VerticalStyle.setBackgroundColor(ColorSchemeKey.fromName("lt1"));	
		Band1VerticalStyle.alpha = 51;

		styles.put(TableStyleElement.Band_1_Vertical, Band1VerticalStyle);
	}

	/**
	 * Last column: bold text after initTextStyleToWholeStyle, and only the left border, at lineRef
	 * 2 in lt1. setLineContext is not called for any other edge.
	 */
	@Override
	protected void initLastColumeStyle(MasterTextStyles masterTextStyles) {
		TableStyleContext lastColumeTableStyle = new TableStyleContext();
		
		// text style
		MasterStyleContext  textStyle = initTextStyle(masterTextStyles);		
		initTextStyleToWholeStyle(textStyle);
		initTextBoldStyle(textStyle, true);
		lastColumeTableStyle.style = textStyle;
		
		// left border style
		TableLineContext leftBorder = new TableLineContext();
		leftBorder.lineRef = 2;
		leftBorder.setLineColor(ColorSchemeKey.fromName("lt1"));//lt1
		lastColumeTableStyle.setLineContext(TableStyleBorderType.LeftBorder, leftBorder);
		
		styles.put(TableStyleElement.Last_Colume, lastColumeTableStyle);
	}

	/**
	 * This mirrors initLastColumeStyle, with the right border as the only edge set.
	 */
	@Override
	protected void initFirstColumeStyle(MasterTextStyles masterTextStyles) {
		TableStyleContext firstColumeTableStyle = new TableStyleContext();
		
		// text style
		MasterStyleContext textStyle = initTextStyle(masterTextStyles);		
		initTextStyleToWholeStyle(textStyle);
		initTextBoldStyle(textStyle, true);
		firstColumeTableStyle.style = textStyle;
		
		// right border style
		TableLineContext rightBorder = new TableLineContext();
		rightBorder.lineRef = 2;
		rightBorder.setLineColor(ColorSchemeKey.fromName("lt1"));//lt1
		firstColumeTableStyle.setLineContext(TableStyleBorderType.RightBorder, rightBorder);
		
		styles.put(TableStyleElement.First_Colume, firstColumeTableStyle);
	}

	/**
	 * Last row: bold text and only a top border, at lineRef 2 in lt1.
	 */
	@Override
	protected void initLastRowStyle(MasterTextStyles masterTextStyles) {
		TableStyleContext lastRowTableRowStyle = new TableStyleContext();
		
		// text style 
		MasterStyleContext  textStyle = initTextStyle(masterTextStyles);		
		initTextStyleToWholeStyle(textStyle);
		initTextBoldStyle(textStyle, true);
		lastRowTableRowStyle.style = textStyle;
		
		// top border style
		TableLineContext topBorder = new TableLineContext();
		topBorder.lineRef = 2;
		topBorder.setLineColor(ColorSchemeKey.fromName("lt1"));//lt1
		lastRowTableRowStyle.setLineContext(TableStyleBorderType.TopBorder, topBorder);
		
		styles.put(TableStyleElement.Last_Row, lastRowTableRowStyle);
	}
	
	/**
	 * First row: bold text with no explicit text color or background, and only a bottom border at
	 * lineRef 3 in lt1, the only lineRef 3 border in this class.
	 */
	@Override
	protected void initFirstRowStyle(MasterTextStyles masterTextStyles) {
		TableStyleContext firstRowTableRowStyle = new TableStyleContext();		
		
		// text style 		
		MasterStyleContext  textStyle = initTextStyle(masterTextStyles);
		initTextStyleToWholeStyle(textStyle);
		initTextBoldStyle(textStyle, true);
		firstRowTableRowStyle.style = textStyle;
		
		// bottom border style
		TableLineContext bottomBorder = new TableLineContext();
		bottomBorder.lineRef = 3;
		bottomBorder.setLineColor(ColorSchemeKey.fromName("lt1"));//lt1
		firstRowTableRowStyle.setLineContext(TableStyleBorderType.BottomBorder, bottomBorder);
		
		styles.put(TableStyleElement.First_Row, firstRowTableRowStyle);
	}

	/**
	 * The SouthEast_Cell context passes null for its left and top borders and sets nothing else.
	 */
	@Override
	protected void initSouthEastCellStyle(MasterTextStyles masterTextStyles) {
		TableStyleContext southEastCellStyle =new TableStyleContext();	
		
		// left BORDER
		southEastCellStyle.setLineContext(TableStyleBorderType.LeftBorder, null);
		
		// top border
		southEastCellStyle.setLineContext(TableStyleBorderType.TopBorder, null);
		
		styles.put(TableStyleElement.SouthEast_Cell, southEastCellStyle);
	}

	/**
	 * The SouthWest_Cell context passes null for the right and top borders.
	 */
	@Override
	protected void initSouthWestCellStyle(MasterTextStyles masterTextStyles) {
		TableStyleContext southWestCellStyle =new TableStyleContext();	
		
		// right border
		southWestCellStyle.setLineContext(TableStyleBorderType.RightBorder, null);
		
		// top border
		southWestCellStyle.setLineContext(TableStyleBorderType.TopBorder, null);
		
		styles.put(TableStyleElement.SouthWest_Cell, southWestCellStyle);
	}
	
	/**
	 * The NorthEast_Cell context passes null only for the bottom border. No NorthWest_Cell method
	 * is overridden here.
	 */
	@Override
	protected void initNorthEastCellStyle(MasterTextStyles masterTextStyles) {
		TableStyleContext northEastCellStyle =new TableStyleContext();	
		
		// bottom border
		northEastCellStyle.setLineContext(TableStyleBorderType.BottomBorder, null);
		
		styles.put(TableStyleElement.NorthEast_Cell, northEastCellStyle);
	}

	/**
	 * Returns the accent1 key by name. It is used for the background fill and effect colors and
	 * for the four outer whole-table borders.
	 */
	@Override
	protected ColorSchemeKey getMainColor() {
		return ColorSchemeKey.fromName("accent1");
	}
}
