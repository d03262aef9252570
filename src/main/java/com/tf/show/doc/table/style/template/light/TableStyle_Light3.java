/*
 * Builds the Light Style 3 table style, a fully ruled grid. The whole-table hook draws width 1
 * "sng" lines in the main color on all four outer edges and on both inside borders. Each hook
 * stores its TableStyleContext in the inherited styles map by TableStyleElement. Band rows and
 * columns add a main-color fill at alpha 0x33 on top of that grid. First and last rows and columns
 * reuse the base text style in bold. The first row adds a width 2 "sng" bottom line and the last
 * row a width 4 "dbl" top line, both wider values than the width 1 grid lines.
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
 * Table Style for Light Style 3
 *
 */
public class TableStyle_Light3 extends DefaultTableStyle {

    /**
     * Constructor
     * 
     * @param textStyle the master text styles
     */
    public TableStyle_Light3(MasterTextStyles textStyle) {
        // Only forwards textStyle to DefaultTableStyle; this class declares no fields.
        super(textStyle);
    }
    
    /**
     * Initialize Whole Table Style
     */
    @Override
    protected void initWholeTableStyle(MasterTextStyles textStyle) {

        TableStyleContext wholeStyle = new TableStyleContext();
        
        // The text color is type 8 with the ordinal of tx1 as its value, set directly, so
        // overriding getMainColor would recolor lines and fills but not the body text.
        MasterStyleContext textStyleContext = initTextStyle(textStyle);
        MSOColor textColor = new MSOColor(0);
        textColor.type = 8;
        textColor.value = ColorSchemeKey.tx1.ordinal();
        initTextColor(textStyleContext, textColor);
        wholeStyle.style = textStyleContext;

        // All six border slots get a separate TableLineContext with the same width 1, "sng" type
        // and main color; no instance is reused between slots.
        TableLineContext leftLine = new TableLineContext();
        leftLine.setLineWidth(1);
        leftLine.compoundLine = STCompoundLine.fromValue("sng");
        leftLine.setLineColor(getMainColor());
        wholeStyle.setLineContext(TableStyleBorderType.LeftBorder, leftLine);
        
        TableLineContext rightLine = new TableLineContext();
        rightLine.setLineWidth(1);
        rightLine.compoundLine = STCompoundLine.fromValue("sng");
        rightLine.setLineColor(getMainColor());
        wholeStyle.setLineContext(TableStyleBorderType.RightBorder, rightLine);
        
        TableLineContext topLine = new TableLineContext();
        topLine.setLineWidth(1);
        topLine.compoundLine = STCompoundLine.fromValue("sng");
        topLine.setLineColor(getMainColor());
        wholeStyle.setLineContext(TableStyleBorderType.TopBorder, topLine);
        
        TableLineContext bottomLine = new TableLineContext();
        bottomLine.setLineWidth(1);
        bottomLine.compoundLine = STCompoundLine.fromValue("sng");
        bottomLine.setLineColor(getMainColor());
        wholeStyle.setLineContext(TableStyleBorderType.BottomBorder, bottomLine);
        
        // Unlike Light 1 and 2, the inside horizontal border is set, which rules every row.
        TableLineContext horizontalLine = new TableLineContext();
        horizontalLine.setLineWidth(1);
        horizontalLine.compoundLine = STCompoundLine.fromValue("sng");
        horizontalLine.setLineColor(getMainColor());
        wholeStyle.setLineContext(TableStyleBorderType.InsideHorizontalBorder, horizontalLine);
        
        // The inside vertical rule is kept under the local name Verticalline as written.
        TableLineContext Verticalline = new TableLineContext();
        Verticalline.setLineWidth(1);
        Verticalline.compoundLine = STCompoundLine.fromValue("sng");
        Verticalline.setLineColor(getMainColor());
        wholeStyle.setLineContext(TableStyleBorderType.InsideVerticalBorder, Verticalline);
        
        styles.put(TableStyleElement.Whole_Table, wholeStyle);
    }
    
    /**
     * Initialize Band1 Horizontal Style
     */
    @Override
    protected void initBand1HorizontalStyle(MasterTextStyles textStyle) {
        
        // Horizontal bands add only a fill in the main color at alpha 0x33 (51); the grid lines
        // come from the whole-table style.
        TableStyleContext band1HStyle = new TableStyleContext();
        
        band1HStyle.setBackgroundColor(getMainColor());
        band1HStyle.alpha = 0x33;
        
        styles.put(TableStyleElement.Band_1_Horizontal, band1HStyle);
    }
    
    /**
     * Initialize Band1 Vertical Style
     */
    @Override
    protected void initBand1VerticalStyle(MasterTextStyles textStyle) {
        
        // Vertical bands use the same fill and alpha as the horizontal bands.
        TableStyleContext band1VStyle = new TableStyleContext();
        band1VStyle.setBackgroundColor(getMainColor());
        band1VStyle.alpha = 0x33;
        
        styles.put(TableStyleElement.Band_1_Vertical, band1VStyle);
    }
    
    /**
     * Initialize Last Colume Style
     */
    @Override
    protected void initLastColumeStyle(MasterTextStyles textStyle) {
        
        TableStyleContext lastColumeStyle = new TableStyleContext();
        
        // The context is built from textStyle first, then initTextStyleToWholeStyle and
        // initTextBoldStyle change the same object before it is attached.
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

        // Set up the same way as the last column, with bold text and no border or fill of its own.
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
        
        MasterStyleContext textStyleContext = initTextStyle(textStyle);
        initTextStyleToWholeStyle(textStyleContext);
        initTextBoldStyle(textStyleContext, true);
        lastRowStyle.style = textStyleContext;
        
        // The last row's top edge gets width 4 with the "dbl" type, the same as in Light 2.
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
        firstRowStyle.style = textStyleContext;
        
        // The first row's bottom line is width 2 "sng", wider than the width 1 grid lines set on
        // the whole table.
        TableLineContext bottomLine = new TableLineContext();
        bottomLine.setLineWidth(2);
        bottomLine.compoundLine = STCompoundLine.fromValue("sng");
        bottomLine.setLineColor(getMainColor());
        firstRowStyle.setLineContext(TableStyleBorderType.BottomBorder, bottomLine);
        
        styles.put(TableStyleElement.First_Row, firstRowStyle);
    }
    
    /**
     * Returns tx1 for every grid line, edge line and band fill in this style.
     */
    @Override
    protected ColorSchemeKey getMainColor() {
        return ColorSchemeKey.tx1;
    }
}
