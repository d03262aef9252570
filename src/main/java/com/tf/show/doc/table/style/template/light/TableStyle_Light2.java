/*
 * Builds the Light Style 2 table style. Each overridden hook makes a new TableStyleContext and
 * puts it in the inherited styles map under its TableStyleElement key. Most borders here use
 * lineRef 1 plus the main color instead of an explicit width and compound type. The table outline,
 * the top and bottom of odd band rows and the sides of every band column get such lines, while the
 * inside borders are null. The first row is filled through fillRef 1 in the main color and given
 * bg1 text, and the last row gets a width 4 "dbl" top line.
 */
package com.tf.show.doc.table.style.template.light;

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
 * Table Style for Light Style 2
 *
 */
public class TableStyle_Light2 extends DefaultTableStyle {

    /**
     * Constructor
     * 
     * @param textStyle the master text styles
     */
    public TableStyle_Light2(MasterTextStyles textStyle) {
        // Only forwards textStyle to DefaultTableStyle; the class keeps no state of its own.
        super(textStyle);
    }

    /**
     * Initialize Whole Table Style
     */
    @Override
    protected void initWholeTableStyle(MasterTextStyles textStyle) {
        
        TableStyleContext wholeStyle = new TableStyleContext();
        
        // Body text uses type 8 with the ordinal of tx1 as its value, set directly rather than
        // through getMainColor, so the value depends on ColorSchemeKey's declaration order.
        MasterStyleContext textStyleContext = initTextStyle(textStyle);
        MSOColor textColor = new MSOColor(0);
        textColor.type = 8;
        textColor.value = ColorSchemeKey.tx1.ordinal();
        initTextColor(textStyleContext, textColor);
        wholeStyle.style = textStyleContext;

        // Each outer border gets its own TableLineContext carrying lineRef 1 and a color, but no
        // width or compound type.
        TableLineContext leftLine = new TableLineContext();
        leftLine.lineRef = 1;
        leftLine.setLineColor(getMainColor());
        wholeStyle.setLineContext(TableStyleBorderType.LeftBorder, leftLine);
        
        TableLineContext rightLine = new TableLineContext();
        rightLine.lineRef = 1;
        rightLine.setLineColor(getMainColor());
        wholeStyle.setLineContext(TableStyleBorderType.RightBorder, rightLine);
        
        TableLineContext topLine = new TableLineContext();
        topLine.lineRef = 1;
        topLine.setLineColor(getMainColor());
        wholeStyle.setLineContext(TableStyleBorderType.TopBorder, topLine);

        TableLineContext bottomLine = new TableLineContext();
        bottomLine.lineRef = 1;
        bottomLine.setLineColor(getMainColor());
        wholeStyle.setLineContext(TableStyleBorderType.BottomBorder, bottomLine);
        
        // Inside borders are null, so separators between cells come only from the band hooks
        // below.
        wholeStyle.setLineContext(TableStyleBorderType.InsideHorizontalBorder, null);
        wholeStyle.setLineContext(TableStyleBorderType.InsideVerticalBorder, null);
        
        styles.put(TableStyleElement.Whole_Table, wholeStyle);
    }
    
    /**
     * Initialize Band1 Horizontal Style
     */
    @Override
    protected void initBand1HorizontalStyle(MasterTextStyles textStyle) {
        
        TableStyleContext band1HStyle = new TableStyleContext();
        // Odd horizontal bands get top and bottom lines instead of a fill, which draws rules
        // between rows even though the inside horizontal border is null.
        TableLineContext topLine = new TableLineContext();
        topLine.lineRef = 1;
        topLine.setLineColor(getMainColor());
        band1HStyle.setLineContext(TableStyleBorderType.TopBorder, topLine);
        
        TableLineContext bottomLine = new TableLineContext();
        bottomLine.lineRef = 1;
        bottomLine.setLineColor(getMainColor());
        band1HStyle.setLineContext(TableStyleBorderType.BottomBorder, bottomLine);
        
        styles.put(TableStyleElement.Band_1_Horizontal, band1HStyle);
    }
    
    /**
     * Initialize Band1 Vertical Style
     */
    @Override
    protected void initBand1VerticalStyle(MasterTextStyles textStyle) {
        
        TableStyleContext band1VStyle = new TableStyleContext();
        // Odd vertical bands get left and right lines, built the same way as the outer borders.
        TableLineContext leftLine = new TableLineContext();
        leftLine.lineRef = 1;
        leftLine.setLineColor(getMainColor());
        band1VStyle.setLineContext(TableStyleBorderType.LeftBorder, leftLine);
        
        TableLineContext rightLine = new TableLineContext();
        rightLine.lineRef = 1;
        rightLine.setLineColor(getMainColor());
        band1VStyle.setLineContext(TableStyleBorderType.RightBorder, rightLine);
        
        styles.put(TableStyleElement.Band_1_Vertical, band1VStyle);
    }

    /**
     * Initialize Band2 Vertical Style
     */
    @Override
    protected void initBand2VerticalStyle(MasterTextStyles textStyle) {
        
        // Among these three styles, only this one overrides the Band_2_Vertical hook. Its side
        // lines match Band_1_Vertical, so odd and even columns alike are outlined.
        TableStyleContext band2Vstyle = new TableStyleContext();
        TableLineContext leftLine = new TableLineContext();
        leftLine.lineRef = 1;
        leftLine.setLineColor(getMainColor());
        band2Vstyle.setLineContext(TableStyleBorderType.LeftBorder, leftLine);
        
        TableLineContext rightLine = new TableLineContext();
        rightLine.lineRef = 1;
        rightLine.setLineColor(getMainColor());
        band2Vstyle.setLineContext(TableStyleBorderType.RightBorder, rightLine);
        
        styles.put(TableStyleElement.Band_2_Vertical, band2Vstyle);
    }
    
    /**
     * Initialize Last Colume Style
     */
    @Override
    protected void initLastColumeStyle(MasterTextStyles textStyle) {
        
        TableStyleContext lastColumeStyle = new TableStyleContext();
        
        // The context is built from textStyle, then initTextStyleToWholeStyle and
        // initTextBoldStyle change that same object before it is attached, so these calls must
        // come first.
        MasterStyleContext textStyleContext = initTextStyle(textStyle);
        initTextStyleToWholeStyle(textStyleContext);
        initTextBoldStyle(textStyleContext, true);
        lastColumeStyle.style = textStyleContext;
        
        styles.put(TableStyleElement.Last_Colume, lastColumeStyle);
    }

    /**
     * Initialize First Colume Style
     */
    @Override
    protected void initFirstColumeStyle(MasterTextStyles textStyle) {

        // Same as the last column: bold text only, with no border or fill of its own.
        TableStyleContext firstColumeStyle = new TableStyleContext();
        
        MasterStyleContext textStyleContext = initTextStyle(textStyle);
        initTextStyleToWholeStyle(textStyleContext);
        initTextBoldStyle(textStyleContext, true);
        firstColumeStyle.style = textStyleContext;
        
        styles.put(TableStyleElement.First_Colume, firstColumeStyle);
    }

    /**
     * Initialize Last Row Style
     */
    @Override
    protected void initLastRowStyle(MasterTextStyles textStyle) {
        
        TableStyleContext lastRowStyle = new TableStyleContext();
        
        // The last row keeps the body text color and is bold like the other edge rows and columns.
        MasterStyleContext textStyleContext = initTextStyle(textStyle);
        initTextStyleToWholeStyle(textStyleContext);
        initTextBoldStyle(textStyleContext, true);
        lastRowStyle.style = textStyleContext;
        
        // This is the only line in this style given an explicit width and compound type: width 4
        // with "dbl", on the last row's top edge.
        TableLineContext topLine = new TableLineContext();
        topLine.setLineWidth(4);
        topLine.compoundLine = STCompoundLine.fromValue("dbl");
        topLine.setLineColor(getMainColor());
        lastRowStyle.setLineContext(TableStyleBorderType.TopBorder, topLine);
        
        styles.put(TableStyleElement.Last_Row, lastRowStyle);
    }

    /**
     * Initialize First Row Style
     */
    @Override
    protected void initFirstRowStyle(MasterTextStyles textStyle) {
        
        TableStyleContext firstRowStyle = new TableStyleContext();
        
        MasterStyleContext textStyleContext = initTextStyle(textStyle);
        initTextStyleToWholeStyle(textStyleContext);
        initTextBoldStyle(textStyleContext, true);
        // The first row's text color is bg1, not the tx1 used for the table body. It is set after
        // the bold step on the same context, so it is the last color written there.
        MSOColor textColor = new MSOColor(0);
        textColor.type = 8;
        textColor.value = ColorSchemeKey.bg1.ordinal();
        initTextColor(textStyleContext, textColor);
        firstRowStyle.style = textStyleContext;
        
        // The first row is the only region here given a fill, set through fillRef 1 in the main
        // color and with no alpha assigned.
        firstRowStyle.setFillRef(1);
        firstRowStyle.setBackgroundColor(getMainColor());
        
        styles.put(TableStyleElement.First_Row, firstRowStyle);
    }
    
    /**
     * Returns tx1, which every border line and the first-row fill in this style use.
     */
    @Override
    protected ColorSchemeKey getMainColor() {
        return ColorSchemeKey.tx1;
    }
}
