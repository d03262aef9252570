/*
 * Theme1 table style defines only the whole-table element: its text is colored from the tx1 scheme
 * key, and all six border slots are passed null. The finished context is stored in the inherited
 * styles map under Whole_Table, and every other table element is left to the inherited init
 * methods of DefaultTableStyle.
 */
package com.tf.show.doc.table.style.template.theme;

import com.tf.drawing.ColorSchemeKey;
import com.tf.drawing.MSOColor;
import com.tf.show.doc.MasterTextStyles;
import com.tf.show.doc.table.style.TableStyleContext;
import com.tf.show.doc.table.style.TableStyleContext.TableStyleBorderType;
import com.tf.show.doc.table.style.TableStyleElement;
import com.tf.show.doc.table.style.template.DefaultTableStyle;
import com.tf.show.doc.text.MasterStyleContext;

public class TableStyle_Theme1 extends DefaultTableStyle {

	public TableStyle_Theme1(MasterTextStyles masterTextStyles) {
		super(masterTextStyles);
	}
	
	@Override
	protected void initWholeTableStyle(MasterTextStyles masterTextStyles) {
		TableStyleContext wholeTabletyle = new TableStyleContext();
		
		MasterStyleContext  textStyle=initTextStyle(masterTextStyles);
		// The color is given as type code 8 with the ordinal of the tx1 ColorSchemeKey as its
		// value, so reordering that enum changes the stored value.
		MSOColor textColor = new MSOColor(0);
		textColor.type = 8;
		textColor.value = ColorSchemeKey.fromName("tx1").ordinal();
		initTextColor(textStyle, textColor);
		wholeTabletyle.style = textStyle;
		
		// line context:
		wholeTabletyle.setLineContext(TableStyleBorderType.LeftBorder, null);
		wholeTabletyle.setLineContext(TableStyleBorderType.RightBorder, null);
		wholeTabletyle.setLineContext(TableStyleBorderType.TopBorder, null);
		wholeTabletyle.setLineContext(TableStyleBorderType.BottomBorder, null);
		wholeTabletyle.setLineContext(TableStyleBorderType.InsideHorizontalBorder, null);
		wholeTabletyle.setLineContext(TableStyleBorderType.InsideVerticalBorder, null);
			
		styles.put(TableStyleElement.Whole_Table, wholeTabletyle);
	}
	
}
