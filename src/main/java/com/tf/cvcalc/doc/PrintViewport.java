/*
 * Holds the printed page's size, cell range, margins and scroll as public fields that callers read
 * and set directly. update() refills the size and origin from the sheet's PageSetup, converts the
 * margins to pixels through UnitConverter, and sets the scroll back to zero. setLastCell sets only
 * the last row and column; the first row and column are left to callers.
 */
package com.tf.cvcalc.doc;

import com.tf.spreadsheet.doc.util.UnitConverter;

/**
 * The page of a sheet being printed: its size in pixels, the cells it shows from its first row
 * and column to its last cell, and where on the page the cells start (the margins).
 */
public final class PrintViewport {

   private final Sheet sheet;

   public int firstRow;
   public int firstColumn;
   public int lastRow;
   public int lastColumn;

   public int pageWidth;
   public int pageHeight;
   /** Where the first cell is drawn on the page. */
   public int originX;
   public int originY;
   /** The pixels of the first row and column scrolled out of the page (none on paper). */
   public int scrollX;
   public int scrollY;

   /**
    * Kept for callers only; update() neither reads nor resets it.
    */
   private float scale = 1.0F;

   public PrintViewport(Sheet sheet) {
      this.sheet = sheet;
   }

   public void setLastCell(int row, int column) {
      this.lastRow = row;
      this.lastColumn = column;
   }

   public void setScale(float scale) {
      this.scale = scale;
   }

   public float getScale() {
      return scale;
   }

   /** Sizes the page by the sheet's page setup. */
   public void update() {
      PageSetup setup = sheet.pageSetup;
      java.awt.Dimension paper = setup.getPaperDimension();
      pageWidth = paper.width;
      pageHeight = paper.height;
      originX = UnitConverter.toPixels(setup.leftMargin, false);
      originY = UnitConverter.toPixels(setup.topMargin, true);
      // Zeroed on every update, so a page starts at its first cell's top-left corner.
      scrollX = 0;
      scrollY = 0;
   }
}
