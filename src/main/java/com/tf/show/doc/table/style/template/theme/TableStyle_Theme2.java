/*
 * Theme2 table style sets only the whole-table element, drawing the text and every border,
 * including both inside borders, in the tx1 scheme color. Unlike the accent variants, it gives
 * each border an explicit width and compound line type instead of a lineRef. The finished context
 * is stored in the inherited styles map under Whole_Table.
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
import com.tf.show.doc.table.type.STCompoundLine;
import com.tf.show.doc.text.MasterStyleContext;

public class TableStyle_Theme2 extends DefaultTableStyle {

	public TableStyle_Theme2(MasterTextStyles masterTextStyles) {
		super(masterTextStyles);
	}
	
	@Override
	protected void initWholeTableStyle(MasterTextStyles masterTextStyles) {
		TableStyleContext wholeTabletyle = new TableStyleContext();
		
		MasterStyleContext  textStyle=initTextStyle(masterTextStyles);
		// The text color uses type code 8 with the tx1 ordinal as its value, matching the color
		// the borders below are given through setLineColor.
		MSOColor textColor = new MSOColor(0);
		textColor.type = 8;
		textColor.value = ColorSchemeKey.fromName("tx1").ordinal();
		initTextColor(textStyle, textColor);
		wholeTabletyle.style = textStyle;
		
		// line context:
		TableLineContext leftBorder = new TableLineContext();
		// Each of the six borders gets its own TableLineContext with width 1.0, a compound type
		// parsed from the sng value by STCompoundLine.fromValue, and color tx1. No lineRef is
		// assigned.
		leftBorder.setLineWidth(1.0);
		leftBorder.compoundLine = STCompoundLine.fromValue("sng");
		leftBorder.setLineColor(ColorSchemeKey.fromName("tx1"));
		wholeTabletyle.setLineContext(TableStyleBorderType.LeftBorder,leftBorder);
		
		TableLineContext rightBorder = new TableLineContext();
		rightBorder.setLineWidth(1.0);
		rightBorder.compoundLine = STCompoundLine.fromValue("sng");
		rightBorder.setLineColor(ColorSchemeKey.fromName("tx1"));
		wholeTabletyle.setLineContext(TableStyleBorderType.RightBorder,rightBorder);
		
		TableLineContext topBorder = new TableLineContext();
		topBorder.setLineWidth(1.0);
		topBorder.compoundLine = STCompoundLine.fromValue("sng");
		topBorder.setLineColor(ColorSchemeKey.fromName("tx1"));
		wholeTabletyle.setLineContext(TableStyleBorderType.TopBorder,topBorder);
		
		TableLineContext bottomBorder = new TableLineContext();
		bottomBorder.setLineWidth(1.0);
		bottomBorder.compoundLine = STCompoundLine.fromValue("sng");
		bottomBorder.setLineColor(ColorSchemeKey.fromName("tx1"));
		wholeTabletyle.setLineContext(TableStyleBorderType.BottomBorder,bottomBorder);
		
		TableLineContext innerHorizontalBorder = new TableLineContext();
		innerHorizontalBorder.setLineWidth(1.0);
		innerHorizontalBorder.compoundLine = STCompoundLine.fromValue("sng");
		innerHorizontalBorder.setLineColor(ColorSchemeKey.fromName("tx1"));
		wholeTabletyle.setLineContext(TableStyleBorderType.InsideHorizontalBorder,innerHorizontalBorder);
		
		TableLineContext innerVerticalBorder = new TableLineContext();
		innerVerticalBorder.setLineWidth(1.0);
		innerVerticalBorder.compoundLine = STCompoundLine.fromValue("sng");
		innerVerticalBorder.setLineColor(ColorSchemeKey.fromName("tx1"));
		// The inside-vertical border completes the six slots, and none of them is passed null
		// here, in contrast to Theme1.
		wholeTabletyle.setLineContext(TableStyleBorderType.InsideVerticalBorder,innerVerticalBorder);	
		
		styles.put(TableStyleElement.Whole_Table, wholeTabletyle);
	}
}
