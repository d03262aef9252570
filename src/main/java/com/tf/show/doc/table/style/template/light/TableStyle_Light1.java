/*
 * Builds the Light Style 1 table style by overriding the base class's per-region init hooks. Each
 * hook creates a new TableStyleContext, fills in text, border or fill settings, and stores it in
 * the inherited styles map under its TableStyleElement key. Border lines and band fills take their
 * color from getMainColor. The whole-table text color is set to tx1 directly, so overriding
 * getMainColor alone would not change it. First and last rows and columns reuse the base text
 * style made bold, and the two rows each add one line on the edge facing the body.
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
 * Table Style for Light Style 1
 *
 */
public class TableStyle_Light1 extends DefaultTableStyle {
    
    /**
     * Constructor
     * 
     * @param textStyle the master text styles
     */
    public TableStyle_Light1(MasterTextStyles textStyle) {
        // Only forwards textStyle to DefaultTableStyle; this class declares no fields of its own.
        super(textStyle);
    }

    /**
     * Initialize Whole Table Style
     */
    @Override
    protected void initWholeTableStyle(MasterTextStyles textStyle) {
        
        TableStyleContext wholeStyle = new TableStyleContext();
        
        // The color is given as type 8 with the ordinal of tx1 as its value, so the result depends
        // on ColorSchemeKey's declaration order. Reordering that enum would change which color is
        // picked.
        MasterStyleContext textStyleContext = initTextStyle(textStyle);
        MSOColor textColor = new MSOColor(0);
        textColor.type = 8;
        textColor.value  = ColorSchemeKey.tx1.ordinal();
        initTextColor(textStyleContext, textColor);
        wholeStyle.style = textStyleContext;
        
        // The side borders are set to null, so of the four outer edges only top and bottom are
        // given a line.
        wholeStyle.setLineContext(TableStyleBorderType.LeftBorder, null);
        wholeStyle.setLineContext(TableStyleBorderType.RightBorder, null);
        
        // Top and bottom each get their own TableLineContext, with width 1, the "sng" compound
        // type and the main color; no line object is shared between borders.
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
        
        // Inside borders are null as well, so rows and columns are told apart only by the band
        // fills set in the band hooks.
        wholeStyle.setLineContext(TableStyleBorderType.InsideHorizontalBorder, null);
        wholeStyle.setLineContext(TableStyleBorderType.InsideVerticalBorder, null);
        
        styles.put(TableStyleElement.Whole_Table, wholeStyle);
    }
    
    /**
     * Initialize Band1 Horizontal Style
     */
    @Override
    protected void initBand1HorizontalStyle(MasterTextStyles textStyle) {
        
        // Horizontal bands get no borders, only a fill in the main color at alpha 0x33 (51).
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
        
        // Vertical bands use the same fill and alpha as the horizontal ones.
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
        
        // Order matters here: the context is built from textStyle, then initTextStyleToWholeStyle
        // and initTextBoldStyle both change that same object before it is attached.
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

        // Same setup as the last column: bold text, with no borders and no fill of its own.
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
        
        // The last row's top edge gets a width 1 "sng" line in the main color, matching the
        // table's outer top and bottom lines.
        TableLineContext topLine = new TableLineContext();
        topLine.setLineWidth(1);
        topLine.compoundLine = STCompoundLine.fromValue("sng");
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
        
        // This mirrors the last row, except that the line sits on the first row's bottom edge.
        TableLineContext bottomLine = new TableLineContext();
        bottomLine.setLineWidth(1);
        bottomLine.compoundLine = STCompoundLine.fromValue("sng");
        bottomLine.setLineColor(getMainColor());
        firstRowStyle.setLineContext(TableStyleBorderType.BottomBorder, bottomLine);
        
        styles.put(TableStyleElement.First_Row, firstRowStyle);
    }
    
    /**
     * Every border line and band fill in this style takes this color, so changing it here recolors
     * all of them at once.
     */
    @Override
    protected ColorSchemeKey getMainColor() {
        return ColorSchemeKey.tx1;
    }
}
