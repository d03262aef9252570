package com.tf.show.doc.table.style.template.medium;

import com.tf.drawing.ColorSchemeKey;
import com.tf.drawing.MSOColor;
import com.tf.show.doc.MasterTextStyles;
import com.tf.show.doc.table.context.TableLineContext;
import com.tf.show.doc.table.style.TableStyleContext;
import com.tf.show.doc.table.style.TableStyleContext.TableStyleBorderType;
import com.tf.show.doc.table.style.TableStyleElement;
import com.tf.show.doc.table.style.template.DefaultTableStyle;
import com.tf.show.doc.table.type.STCompoundLine;
import com.tf.show.doc.text.MasterStyleContext;

/**
 * TableStyle_Medium2 includes medium style information.
 */
public class TableStyle_Medium2 extends DefaultTableStyle {
	
	/**
	 * Constructor
	 */
	public TableStyle_Medium2(MasterTextStyles master) {
		super(master);
	}

	/**
	 * Whole table uses dk1 text and lt1 single lines on all six border types, including inside
	 * vertical. The background is the main colour at tint 0.2.
	 */
	@Override
	protected void initWholeTableStyle(MasterTextStyles master) {
		TableStyleContext style = new TableStyleContext();

		// Begin - Set text style of whole table
		MasterStyleContext textstyle = initTextStyle(master);
		// value holds the ordinal of the scheme key, so the colour depends on the order of the
		// constants in ColorSchemeKey.
		MSOColor dk1 = new MSOColor(0);
		dk1.type = 8;
		int dkval = ColorSchemeKey.fromName(ColorSchemeKey.dk1.name()).ordinal();
		dk1.value = dkval;
		initTextColor(textstyle, dk1);
		style.style = textstyle;
		// End - Set text style of whole table

		// Begin - Set left, right, top, bottom line color of whole table
		TableLineContext left = new TableLineContext();
		left.setLineWidth(1.0d);
		left.compoundLine = STCompoundLine.fromValue("sng"); // a single line

		// Borders use lt1, not the main colour, so they show as light separators against the
		// tinted main-colour fill.
		left.setLineColor(ColorSchemeKey.fromName("lt1"));
		style.setLineContext(TableStyleBorderType.LeftBorder, left);

		TableLineContext right = new TableLineContext();
		right.setLineWidth(1.0d);
		right.compoundLine = STCompoundLine.fromValue("sng"); // a single line

		right.setLineColor(ColorSchemeKey.fromName("lt1"));
		style.setLineContext(TableStyleBorderType.RightBorder, right);

		TableLineContext top = new TableLineContext();
		top.setLineWidth(1.0d);
		top.compoundLine = STCompoundLine.fromValue("sng"); // a single line

		top.setLineColor(ColorSchemeKey.fromName("lt1"));
		style.setLineContext(TableStyleBorderType.TopBorder, top);

		TableLineContext bottom = new TableLineContext();
		bottom.setLineWidth(1.0d);
		bottom.compoundLine = STCompoundLine.fromValue("sng"); // a single line

		bottom.setLineColor(ColorSchemeKey.fromName("lt1"));
		style.setLineContext(TableStyleBorderType.BottomBorder, bottom);

		// inside horizontal
		TableLineContext horinsideline = new TableLineContext();
		horinsideline.setLineWidth(1.0d);
		horinsideline.compoundLine = STCompoundLine.fromValue("sng"); // a single line

		horinsideline.setLineColor(ColorSchemeKey.fromName("lt1"));
		style.setLineContext(TableStyleBorderType.InsideHorizontalBorder, horinsideline);

		// inside vertical
		TableLineContext verinsideline = new TableLineContext();
		verinsideline.setLineWidth(1.0d);
		verinsideline.compoundLine = STCompoundLine.fromValue("sng"); // a single line

		verinsideline.setLineColor(ColorSchemeKey.fromName("lt1"));
		style.setLineContext(TableStyleBorderType.InsideVerticalBorder, verinsideline);
		// End - Set left, right, top, bottom line color of whole table

		// Begin - set background color of whole table
		style.setBackgroundColor(getMainColor());
		// Bands use 0.4 against this 0.2 so that alternate rows differ. Keep the two values apart.
		style.tint = (float) 0.2d;
		// End - set background color of whole table

		styles.put(TableStyleElement.Whole_Table, style);
	}

	/**
	 * The band fill shares the main colour with the table background, and only the tint of 0.4
	 * tells them apart.
	 */
	@Override
	protected void initBand1HorizontalStyle(MasterTextStyles master) {
		TableStyleContext style = new TableStyleContext();
		style.setBackgroundColor(getMainColor());
		style.tint = (float) 0.4d;
		styles.put(TableStyleElement.Band_1_Horizontal, style);
	}

	@Override
	protected void initBand1VerticalStyle(MasterTextStyles master) {
		TableStyleContext style = new TableStyleContext();
		style.setBackgroundColor(getMainColor());
		style.tint = (float) 0.4d;
		styles.put(TableStyleElement.Band_1_Vertical, style);
	}

	/**
	 * The last column has bold lt1 text on the untinted main colour, matching the first column and
	 * the first row.
	 */
	@Override
	protected void initLastColumeStyle(MasterTextStyles master) {
		TableStyleContext style = new TableStyleContext();

		// Begin - set bold and color of text in last colume
		MasterStyleContext textstyle = initTextStyle(master);
		// Called before bold and colour are set, so those are applied on top of the whole-table
		// text style.
		initTextStyleToWholeStyle(textstyle);
		initTextBoldStyle(textstyle, true);

		MSOColor lt = new MSOColor(0);
		lt.type = 8;
		lt.value = ColorSchemeKey.fromName("lt1").ordinal();
		initTextColor(textstyle, lt);

		style.style = textstyle;
		// End - set bold and color of text in last colume

		// Begin - set background color of last colume
		style.setBackgroundColor(getMainColor());
		// End - set background color of last colume

		styles.put(TableStyleElement.Last_Colume, style);
	}

	@Override
	protected void initFirstColumeStyle(MasterTextStyles master) {
		TableStyleContext style = new TableStyleContext();

		// Begin  - set bold and color of text in first colume
		MasterStyleContext textstyle = initTextStyle(master);
		initTextStyleToWholeStyle(textstyle);
		initTextBoldStyle(textstyle, true);

		MSOColor lt = new MSOColor(0);
		lt.type = 8;
		lt.value = ColorSchemeKey.fromName("lt1").ordinal();
		initTextColor(textstyle, lt);

		style.style = textstyle;
		// End  - set bold and color of text in first colume

		// Begin - set background color of first colume
		style.setBackgroundColor(getMainColor());
		// End - set background color of first colume

		styles.put(TableStyleElement.First_Colume, style);
	}

	/**
	 * The last row has bold lt1 text on the main colour, with a 3.0 single lt1 top line separating
	 * it from the body.
	 */
	@Override
	protected void initLastRowStyle(MasterTextStyles master) {
		TableStyleContext style = new TableStyleContext();

		// Begin - set bold and color of text in last row
		MasterStyleContext textstyle = initTextStyle(master);
		initTextStyleToWholeStyle(textstyle);
		initTextBoldStyle(textstyle, true);

		MSOColor lt = new MSOColor(0);
		lt.type = 8;
		lt.value = ColorSchemeKey.fromName("lt1").ordinal();
		initTextColor(textstyle, lt);
		style.style = textstyle;
		// End - set bold and color of text in last row

		// Begin - set top line color of last row
		TableLineContext top = new TableLineContext();
		// Width 3.0 against the body's 1.0 makes this the heaviest line in the table. The first
		// row's bottom line uses the same value.
		top.setLineWidth(3.0d);
		top.compoundLine = STCompoundLine.fromValue("sng");
		top.setLineColor(ColorSchemeKey.fromName("lt1"));
		style.setLineContext(TableStyleBorderType.TopBorder, top);
		// End - set top line color of last row

		style.setBackgroundColor(getMainColor());
		styles.put(TableStyleElement.Last_Row, style);
	}

	/**
	 * The first row mirrors the last row, with the 3.0 lt1 line on its bottom edge instead.
	 */
	@Override
	protected void initFirstRowStyle(MasterTextStyles master) {
		TableStyleContext style = new TableStyleContext();

		// Begin - set bold and color of text in first row
		MasterStyleContext textstyle = initTextStyle(master);
		initTextStyleToWholeStyle(textstyle);
		initTextBoldStyle(textstyle, true);

		// Text is lt1 because the background set below is the main colour. The two must stay
		// different keys for the text to show.
		MSOColor lt = new MSOColor(0);
		lt.type = 8;
		lt.value = ColorSchemeKey.fromName("lt1").ordinal();
		initTextColor(textstyle, lt);
		style.style = textstyle;
		// End - set bold and color of text in first row

		// Begin - set bottom line color of first row
		TableLineContext bottom = new TableLineContext();
		bottom.setLineWidth(3.0d);
		bottom.compoundLine = STCompoundLine.fromValue("sng");
		bottom.setLineColor(ColorSchemeKey.fromName("lt1"));
		style.setLineContext(TableStyleBorderType.BottomBorder, bottom);
		// End - set bottom line color of first row

		style.setBackgroundColor(getMainColor());
		styles.put(TableStyleElement.First_Row, style);
	}
	
	/**
	 * Returned through fromName on the dk1 name, as in Medium3 and Medium4.
	 */
	@Override
	protected ColorSchemeKey getMainColor() {
		return ColorSchemeKey.fromName(ColorSchemeKey.dk1.name());
	}
}
