/*
 * Defines one fixed table look by filling the inherited styles map with one TableStyleContext per
 * table element: whole table, banded rows and columns, first and last rows and columns, and the
 * SouthEast and SouthWest cells. The whole table gets dk1 text on an lt1 fill, with 2.0 single dk1
 * lines given only for top and bottom. Bands shade with dk1 at tint 0.2. The header row and the
 * first and last columns carry bold lt1 text on the main colour. The last row is bold with a 4.0
 * double top line, and the two corner cells are bold dk1. Each init method builds its own fresh
 * context and text style, so the methods share only the map and the master text styles passed in.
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
 * TableStyle_Medium3 class includes medium style information.
 */
public class TableStyle_Medium3 extends DefaultTableStyle {

	/**
	 * Constructor
	 */
	public TableStyle_Medium3(MasterTextStyles master) {
		super(master);
	}

	@Override
	protected void initWholeTableStyle(MasterTextStyles master) {
		TableStyleContext style = new TableStyleContext();

		MasterStyleContext textstyle = initTextStyle(master);
		MSOColor dk1 = new MSOColor(0);
		dk1.type = 8;
		// The dk1 key is looked up by its own name and its ordinal is stored as the colour value
		// with type 8; the same pattern with lt1 recurs in the header and column methods.
		int dkval = ColorSchemeKey.fromName(ColorSchemeKey.dk1.name()).ordinal();
		dk1.value = dkval;
		initTextColor(textstyle, dk1);

		style.style = textstyle;

		// Begin - Set left, right, top, bottom line color of whole table
		// left
		style.setLineContext(TableStyleBorderType.LeftBorder, null);

		// right
		style.setLineContext(TableStyleBorderType.RightBorder, null);

		// top
		TableLineContext top = new TableLineContext();
		top.setLineWidth(2.0d);
		top.compoundLine = STCompoundLine.fromValue("sng"); // a single line

		top.setLineColor(ColorSchemeKey.fromName("dk1"));
		style.setLineContext(TableStyleBorderType.TopBorder, top);

		// bottom
		TableLineContext bottom = new TableLineContext();
		bottom.setLineWidth(2.0d);
		bottom.compoundLine = STCompoundLine.fromValue("sng"); // a single line

		bottom.setLineColor(ColorSchemeKey.fromName("dk1"));
		style.setLineContext(TableStyleBorderType.BottomBorder, bottom);

		// Both inside borders, like the left and right sides, are passed null rather than a line
		// context, leaving top and bottom as the only sides given a 2.0 dk1 line here.
		style.setLineContext(TableStyleBorderType.InsideHorizontalBorder, null);
		style.setLineContext(TableStyleBorderType.InsideVerticalBorder, null);
		// End - Set left, right, top, bottom line color of whole table

		// Begin - Set background color of whole table
		style.setBackgroundColor(ColorSchemeKey.fromName("lt1"));
		// End - Set background color of whole table

		styles.put(TableStyleElement.Whole_Table, style);
	}

	@Override
	protected void initBand1HorizontalStyle(MasterTextStyles master) {
		TableStyleContext style = new TableStyleContext();
		// Uses the literal dk1 name instead of getMainColor, so overriding getMainColor changes
		// neither band shading nor any of the dk1 borders in this class.
		style.setBackgroundColor(ColorSchemeKey.fromName("dk1"));
		style.tint = (float) 0.2d;
		styles.put(TableStyleElement.Band_1_Horizontal, style);
	}

	@Override
	protected void initBand1VerticalStyle(MasterTextStyles master) {
		TableStyleContext style = new TableStyleContext();
		style.setBackgroundColor(ColorSchemeKey.fromName("dk1"));
		style.tint = (float) 0.2d;
		styles.put(TableStyleElement.Band_1_Vertical, style);
	}

	@Override
	protected void initLastColumeStyle(MasterTextStyles master) {
		TableStyleContext style = new TableStyleContext();

		MasterStyleContext textstyle = initTextStyle(master);
		// The same three calls open every element method here; each element then differs only in
		// the text colour, lines and fill it adds.
		initTextStyleToWholeStyle(textstyle);
		initTextBoldStyle(textstyle, true);

		MSOColor lt = new MSOColor(0);
		lt.type = 8;
		lt.value = ColorSchemeKey.fromName("lt1").ordinal();
		initTextColor(textstyle, lt);

		style.style = textstyle;

		// The main colour fill under lt1 text mirrors the first column and the header row; those
		// three places are the only users of getMainColor in this class.
		style.setBackgroundColor(getMainColor());
		styles.put(TableStyleElement.Last_Colume, style);
	}

	@Override
	protected void initFirstColumeStyle(MasterTextStyles master) {
		TableStyleContext style = new TableStyleContext();

		MasterStyleContext textstyle = initTextStyle(master);
		initTextStyleToWholeStyle(textstyle);
		initTextBoldStyle(textstyle, true);

		MSOColor lt = new MSOColor(0);
		lt.type = 8;
		lt.value = ColorSchemeKey.fromName("lt1").ordinal();
		initTextColor(textstyle, lt);

		style.style = textstyle;

		style.setBackgroundColor(getMainColor());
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
		// The last row gets a 4.0 double top line in dk1, twice the outer 2.0 width, and an lt1
		// fill; unlike the header row, it sets no text colour.
		top.setLineWidth(4.0d);
		top.compoundLine = STCompoundLine.fromValue("dbl");
		top.setLineColor(ColorSchemeKey.fromName("dk1"));
		style.setLineContext(TableStyleBorderType.TopBorder, top);
		// End - Set top line color of last row

		style.setBackgroundColor(ColorSchemeKey.fromName("lt1"));
		styles.put(TableStyleElement.Last_Row, style);
	}

	@Override
	protected void initSouthEastCellStyle(MasterTextStyles master) {
		TableStyleContext style = new TableStyleContext();

		MasterStyleContext textstyle = initTextStyle(master);
		initTextStyleToWholeStyle(textstyle);
		initTextBoldStyle(textstyle, true);

		MSOColor lt = new MSOColor(0);
		lt.type = 8;
		// Both corner cell entries use dk1 text, the same key as the whole table, with bold and no
		// background or lines of their own.
		lt.value = ColorSchemeKey.fromName(ColorSchemeKey.dk1.name()).ordinal();
		initTextColor(textstyle, lt);
		style.style = textstyle;

		styles.put(TableStyleElement.SouthEast_Cell, style);
	}

	@Override
	protected void initSouthWestCellStyle(MasterTextStyles master) {
		TableStyleContext style = new TableStyleContext();

		MasterStyleContext textstyle = initTextStyle(master);
		initTextStyleToWholeStyle(textstyle);
		initTextBoldStyle(textstyle, true);

		MSOColor lt = new MSOColor(0);
		lt.type = 8;
		lt.value = ColorSchemeKey.fromName(ColorSchemeKey.dk1.name()).ordinal();
		initTextColor(textstyle, lt);

		style.style = textstyle;

		styles.put(TableStyleElement.SouthWest_Cell, style);
	}

	@Override
	protected void initFirstRowStyle(MasterTextStyles master) {
		TableStyleContext style = new TableStyleContext();
		
		MasterStyleContext textstyle = initTextStyle(master);
		initTextStyleToWholeStyle(textstyle);
		initTextBoldStyle(textstyle, true);
		
		// 1.Set lt1 color to text
		MSOColor lt = new MSOColor(0);
		lt.type = 8;
		lt.value = ColorSchemeKey.fromName("lt1").ordinal();
		initTextColor(textstyle, lt);

		style.style = textstyle;

		// 2.Set bottom line color
		TableLineContext bottom = new TableLineContext();
		// The header row's bottom line matches the outer top and bottom lines: 2.0 wide, single,
		// dk1.
		bottom.setLineWidth(2.0d);
		bottom.compoundLine = STCompoundLine.fromValue("sng"); // a single line
		bottom.setLineColor(ColorSchemeKey.fromName("dk1"));
		style.setLineContext(TableStyleBorderType.BottomBorder, bottom);

		style.setBackgroundColor(getMainColor());
		styles.put(TableStyleElement.First_Row, style);
	}
	
	@Override
	protected ColorSchemeKey getMainColor() {
		// Returns dk1 by a round trip of its name through fromName; it supplies the fill of the
		// first row, first column and last column.
		return ColorSchemeKey.fromName(ColorSchemeKey.dk1.name());
	}
}
