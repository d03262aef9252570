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
 * TableStyle_Medium1 class includes medium style information.
 */
public class TableStyle_Medium1 extends DefaultTableStyle {
	
	/**
	 * Constructor
	 */
	public TableStyle_Medium1(MasterTextStyles master) {
		super(master);
	}

	/**
	 * Builds the Whole_Table entry. Text is dk1, lines of width 1.0 in the main colour go on the
	 * four outer edges and between rows, no line goes between columns, and the background is lt1.
	 */
	@Override
	protected void initWholeTableStyle(MasterTextStyles master) {
		TableStyleContext style = new TableStyleContext();

		// Begin - Set text style of whole table
		MasterStyleContext textstyle = initTextStyle(master);
		// The colour is picked by the ordinal of the scheme key stored in value, so reordering the
		// ColorSchemeKey constants would silently change the colour this gives.
		MSOColor dk1 = new MSOColor(0);
		dk1.type = 8;
		int dkval = ColorSchemeKey.fromName(ColorSchemeKey.dk1.name()).ordinal();
		dk1.value = dkval;
		initTextColor(textstyle, dk1);
		// End - Set text style of whole table

		style.style = textstyle;

		// Begin - Set left, right, top, bottom line color of whole table
		TableLineContext left = new TableLineContext();
		// Every outer edge and the inside horizontal line share width 1.0 and the main colour, so
		// changing getMainColor recolours all five at once.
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
		style.setLineContext(TableStyleBorderType.InsideVerticalBorder, null);
		// End - Set left, right, top, bottom line color of whole table

		// Begin - Set background color of whole table
		style.setBackgroundColor(ColorSchemeKey.fromName("lt1"));
		// End - Set background color of whole table

		styles.put(TableStyleElement.Whole_Table, style);
	}

	/**
	 * Alternate rows get the main colour at tint 0.2 over the table's lt1 background.
	 */
	@Override
	protected void initBand1HorizontalStyle(MasterTextStyles master) {
		TableStyleContext style = new TableStyleContext();
		style.setBackgroundColor(getMainColor());
		style.tint = (float) 0.2d;
		styles.put(TableStyleElement.Band_1_Horizontal, style);
	}

	@Override
	protected void initBand1VerticalStyle(MasterTextStyles master) {
		TableStyleContext style = new TableStyleContext();
		style.setBackgroundColor(getMainColor());
		style.tint = (float) 0.2d;
		styles.put(TableStyleElement.Band_1_Vertical, style);
	}

	/**
	 * The last column only switches its text to bold. It keeps the whole table's text colour and
	 * sets no background of its own.
	 */
	@Override
	protected void initLastColumeStyle(MasterTextStyles master) {
		TableStyleContext style = new TableStyleContext();

		// Begin - Set bold of text in last colume
		MasterStyleContext textstyle = initTextStyle(master);
		// Runs before the bold flag is set, so bold is applied on top of the whole-table text
		// style.
		initTextStyleToWholeStyle(textstyle);
		initTextBoldStyle(textstyle, true);
		style.style = textstyle;
		// End - Set bold of text in last colume

		styles.put(TableStyleElement.Last_Colume, style);
	}

	@Override
	protected void initFirstColumeStyle(MasterTextStyles master) {
		TableStyleContext style = new TableStyleContext();

		// Begin - Set bold of text in first colume
		MasterStyleContext textstyle = initTextStyle(master);
		initTextStyleToWholeStyle(textstyle);
		initTextBoldStyle(textstyle, true);
		style.style = textstyle;
		// End - Set bold of text in first colume

		styles.put(TableStyleElement.First_Colume, style);
	}

	/**
	 * Last row gets bold text, a 4.0 double ("dbl") top line in the main colour and its own lt1
	 * background.
	 */
	@Override
	protected void initLastRowStyle(MasterTextStyles master) {
		TableStyleContext style = new TableStyleContext();

		// Begin - Set bold of text in last row
		MasterStyleContext textstyle = initTextStyle(master);
		initTextStyleToWholeStyle(textstyle);
		initTextBoldStyle(textstyle, true);
		style.style = textstyle;
		// End - Set bold of text in last row

		// Begin - Set top line color of last row
		TableLineContext top = new TableLineContext();
		// Width 4.0 with a double line sets the last row apart from the 1.0 single lines of the
		// body.
		top.setLineWidth(4.0d);
		top.compoundLine = STCompoundLine.fromValue("dbl");
		top.setLineColor(getMainColor());
		style.setLineContext(TableStyleBorderType.TopBorder, top);
		// End - Set top line color of last row

		style.setBackgroundColor(ColorSchemeKey.fromName("lt1"));
		styles.put(TableStyleElement.Last_Row, style);
	}

	/**
	 * The first row inverts the table, with lt1 text on a main-colour background. Text and
	 * background must stay different keys or the header text cannot be seen.
	 */
	@Override
	protected void initFirstRowStyle(MasterTextStyles master) {
		TableStyleContext style = new TableStyleContext();

		// Begin - Set bold of text in first row
		MasterStyleContext textstyle = initTextStyle(master);
		initTextStyleToWholeStyle(textstyle);
		initTextBoldStyle(textstyle, true);

		// Begin - Set color of text in first row
		MSOColor lt = new MSOColor(0);
		lt.type = 8;
		lt.value = ColorSchemeKey.fromName("lt1").ordinal();
		initTextColor(textstyle, lt);
		// End - Set color of text in first row
		style.style = textstyle;
		// End - Set bold of text in first row

		// Begin - Set background color of first row
		style.setBackgroundColor(getMainColor());
		// End - Set background color of first row

		styles.put(TableStyleElement.First_Row, style);
	}
	
	/**
	 * This colour also drives every border and band colour in this class. Here it returns the
	 * constant directly, not through fromName.
	 */
	@Override
	protected ColorSchemeKey getMainColor() {
		return ColorSchemeKey.dk1;
	}
}
