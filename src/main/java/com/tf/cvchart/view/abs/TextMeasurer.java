/*
 * Holds the text and style state for one text draw. setTextAndAlign stores the layout, picks a
 * column format from fontIndex with fallback to format 0, decodes text and shadow colours through
 * BitFlags, and copies zoom into scale. So callers must set fontIndex and zoom on the layout
 * first. With wrapping on, it writes the format's seriesFormat back into the caller's layout.
 * Subclasses supply per-character width and height.
 */
package com.tf.cvchart.view.abs;

import com.tf.cvchart.doc.BitFlags;
import com.tf.cvchart.view.ctrl.text.TextLayoutData;
import com.tf.spreadsheet.doc.format.ColorTable;
import com.tf.spreadsheet.doc.format.ColumnFormat;
import com.tf.spreadsheet.doc.format.FormatTable;

import java.awt.Rectangle;

/**
 * 텍스트를 측정해주는 객체입니다.
 */
public abstract class TextMeasurer {
    public  TextLayoutData text;
    public  float scale;
    public  short alignment;
    
    public  ColumnFormat format;
    public  int color;
    public  int shadowColor;
    
    public  FormatTable formatTable;
    public  ColorTable colorTable;
    
    public TextMeasurer(FormatTable formatTable, ColorTable colorTable) {
        this.formatTable = formatTable;
        this.colorTable = colorTable;
    }
    
    public final void setText(TextLayoutData txt, Rectangle valueBound, boolean textWrap) {
        // Alignment mode 0 is the default for plain text.
        setTextAndAlign(txt, valueBound, textWrap, (short) 0);
    }
    
    
    public final void setTextAndAlign(TextLayoutData text, Rectangle valueBound, boolean textWrap, short alignmentMode) {
    	this.text = text;
    	// A fontIndex past the last table entry falls back to format 0. For example, with 4
    	// formats a fontIndex of 5 uses index 0.
    	format =formatTable.get((formatTable.size()-1<text.fontIndex)? 0 : text.fontIndex);
        
        //-------------------------------------------------------------
        // Compute margins.
        //-------------------------------------------------------------
        color = BitFlags.textColor(text.color);
        // Both colours are decoded from the layout's packed values on every call and are not
        // cached.
        shadowColor = BitFlags.shadowColor(text.shadowColor);
        
        if(textWrap) {
            // This changes the caller's TextLayoutData, and any seriesFormat set earlier is
            // replaced.
            text.seriesFormat = (short) format.seriesFormat;
        }
        
        // scale and alignment are taken from the layout and argument of this call.
        scale = text.zoom;
        alignment = alignmentMode;
    }
    
    
    /**
     * Abstract Methods
     */
    public abstract float getCharWidth(int i);
    public abstract float getCharHeight(int i);
}
