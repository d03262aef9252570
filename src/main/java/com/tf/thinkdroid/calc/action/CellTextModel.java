/*
 * Holds the state for laying out header or footer text for printing, but does nothing beyond
 * storing it. The constructor takes the workbook and its format table from the given sheet and
 * keeps the print action. Every other field keeps its declared starting value.
 */
package com.tf.thinkdroid.calc.action;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.tf.cvcalc.doc.HeaderField;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.Workbook;
import com.tf.spreadsheet.doc.format.FormatTable;
import com.tf.thinkdroid.drawing.view.PaintFactory;

import java.util.Vector;

public final class CellTextModel {
    
    private Workbook document = null;
    private transient FormatTable formats = null;
    
    private Vector lines = new Vector();
    
    private HeaderField[] segments = null;    
    
    private SheetPrintAction layoutParams = null;
    
    private int verticalAlign = -1;
    
    private int horizontalAlign = -1;
    
    private int totalHeight = 0;
    private int availableWidth = 0;
    private int availableHeight = 0;
    private Canvas canvas = null;

    private Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
    
    private Paint paint = PaintFactory.createPaint();
    
    /**
     * getWorkbook is called on the sheet without a null check. The format table is read straight
     * from the workbook's field, so it is the same object the workbook holds.
     */
    public CellTextModel (Sheet sheet, SheetPrintAction layoutParams) {
        document = sheet.getWorkbook();
        formats = document.formatTable;
        
        this.layoutParams = layoutParams;
    }
}
