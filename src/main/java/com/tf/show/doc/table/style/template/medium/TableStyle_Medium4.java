/*
 * Defines a second fixed table look in the inherited styles map, one TableStyleContext per
 * element, with almost every colour taken from getMainColor. The whole table gets dk1 text and a
 * 1.0 single line on all four outer sides and both inside borders, over the main colour at tint
 * 0.2. Banded rows and columns use the same colour at tint 0.4. First and last columns only turn
 * text bold. First and last rows are bold over the tint 0.2 fill, and the last row also gets a 2.0
 * top line. This class sets no corner cell entries itself.
 */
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
 * TableStyle_Medium4 includes medium style information.
 */
public class TableStyle_Medium4 extends DefaultTableStyle {

	/**
	 * Constructor
	 */
	public TableStyle_Medium4(MasterTextStyles master) {
		super(master);
	}

	@Override
	protected void initWholeTableStyle(MasterTextStyles master) {
		TableStyleContext style = new TableStyleContext();

		MasterStyleContext textstyle = initTextStyle(master);
		MSOColor dk1 = new MSOColor(0);
		dk1.type = 8;
		// Text colour is the one place that still names dk1 directly; every border and fill in
		// this class goes through getMainColor, so overriding it recolours those but not the text.
		int dkval = ColorSchemeKey.fromName(ColorSchemeKey.dk1.name()).ordinal();
		dk1.value = dkval;
		initTextColor(textstyle, dk1);

		style.style = textstyle;

		// Begin - Set left, right, top, bottom line color of whole table
		TableLineContext left = new TableLineContext();
		left.setLineWidth(1.0d);
		left.compoundLine = STCompoundLine.fromValue("sng"); // a single line

		left.setLineColor(getMainColor());
		style.setLineContext(TableStyleBorderType.LeftBorder, left);

		// right
		TableLineContext right = new TableLineContext();
		right.setLineWidth(1.0d);
		right.compoundLine = STCompoundLine.fromValue("sng"); // a single line

		right.setLineColor(getMainColor());
		style.setLineContext(TableStyleBorderType.RightBorder, right);

		// top
		TableLineContext top = new TableLineContext();
		top.setLineWidth(1.0d);
		top.compoundLine = STCompoundLine.fromValue("sng"); // a single line

		top.setLineColor(getMainColor());
		style.setLineContext(TableStyleBorderType.TopBorder, top);

		// bottom
		TableLineContext bottom = new TableLineContext();
		bottom.setLineWidth(1.0d);
		bottom.compoundLine = STCompoundLine.fromValue("sng"); // a single line

		bottom.setLineColor(getMainColor());
		style.setLineContext(TableStyleBorderType.BottomBorder, bottom);

		// inside horizontal
		TableLineContext horinsideline = new TableLineContext();
		horinsideline.setLineWidth(1.0d);
		horinsideline.compoundLine = STCompoundLine.fromValue("sng"); // a single line

		horinsideline.setLineColor(getMainColor());
		style.setLineContext(TableStyleBorderType.InsideHorizontalBorder, horinsideline);

		// inside vertical
		TableLineContext verinsideline = new TableLineContext();
		// The inside vertical border also gets a real line, so all six border types of the whole
		// table carry the same 1.0 single main-colour line.
		verinsideline.setLineWidth(1.0d);
		verinsideline.compoundLine = STCompoundLine.fromValue("sng"); // a single line

		verinsideline.setLineColor(getMainColor());
		style.setLineContext(TableStyleBorderType.InsideVerticalBorder, verinsideline);
		// End - Set left, right, top, bottom line color of whole table

		style.setBackgroundColor(getMainColor());
		// Tint 0.2 here against 0.4 on the bands is the only difference between the whole-table
		// fill and the band shading; both use the main colour.
		style.tint = (float) 0.2d;

		styles.put(TableStyleElement.Whole_Table, style);
	}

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

	@Override
	protected void initLastColumeStyle(MasterTextStyles master) {
		TableStyleContext style = new TableStyleContext();
		
		MasterStyleContext textstyle = initTextStyle(master);
		initTextStyleToWholeStyle(textstyle);
		// First and last columns set only bold; no background, text colour or line is set on their
		// context.
		initTextBoldStyle(textstyle, true);
		style.style = textstyle;
		styles.put(TableStyleElement.Last_Colume, style);
	}

	@Override
	protected void initFirstColumeStyle(MasterTextStyles master) {
		TableStyleContext style = new TableStyleContext();

		MasterStyleContext textstyle = initTextStyle(master);
		initTextStyleToWholeStyle(textstyle);
		initTextBoldStyle(textstyle, true);
		style.style = textstyle;
		styles.put(TableStyleElement.First_Colume, style);
	}

	@Override
	protected void initLastRowStyle(MasterTextStyles master) {
		TableStyleContext style = new TableStyleContext();
		
		MasterStyleContext textstyle = initTextStyle(master);
		initTextStyleToWholeStyle(textstyle);
		initTextBoldStyle(textstyle, true);
		style.style = textstyle;

		// Begin - Set top line color of last row
		TableLineContext top = new TableLineContext();
		// A 2.0 single top line, twice the 1.0 grid width, marks the last row; its fill repeats
		// the whole-table tint of 0.2.
		top.setLineWidth(2.0d);
		top.compoundLine = STCompoundLine.fromValue("sng"); // a single line
		top.setLineColor(getMainColor());
		style.setLineContext(TableStyleBorderType.TopBorder, top);
		// End - Set top line color of last row

		style.setBackgroundColor(getMainColor());
		style.tint = (float) 0.2d;
		styles.put(TableStyleElement.Last_Row, style);
	}

	@Override
	protected void initFirstRowStyle(MasterTextStyles master) {
		TableStyleContext style = new TableStyleContext();
		
		MasterStyleContext textstyle = initTextStyle(master);
		initTextStyleToWholeStyle(textstyle);
		initTextBoldStyle(textstyle, true);
		style.style = textstyle;

		// The header row's entry differs from the whole-table entry only in bold text and in
		// having no line contexts; it has the same main colour and tint 0.2.
		style.setBackgroundColor(getMainColor());
		style.tint = (float) 0.2d;
		styles.put(TableStyleElement.First_Row, style);
	}
	
	@Override
	protected ColorSchemeKey getMainColor() {
		// Yields the same key as ColorSchemeKey.dk1, reached by looking up its own name.
		return ColorSchemeKey.fromName(ColorSchemeKey.dk1.name());
	}
}
