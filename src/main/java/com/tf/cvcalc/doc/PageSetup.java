/*
 * Holds a sheet's print settings in public fields, with margins in twips and the paper as a code.
 * getPaperDimension looks the code up in PAPER_SIZES, swaps width and height for landscape, and
 * converts the result to pixels. The printable sizes subtract the converted margin sums from that.
 * Nothing here validates the fields, so an out-of-range paper code falls back to Letter only at
 * lookup.
 */
package com.tf.cvcalc.doc;

import com.tf.spreadsheet.doc.util.UnitConverter;

import java.awt.Dimension;

/**
 * How a sheet is printed: paper, margins (twips), zoom or fit to pages, order of the pages,
 * gridlines, header and footer, and the manual page breaks.
 */
public final class PageSetup {

   /** A paper's width and height in twips. */
   public static final class PaperSize {
      public final int width;
      public final int height;

      public PaperSize(int width, int height) {
         this.width = width;
         this.height = height;
      }
   }

   /**
    * The fallback for unknown codes, and also the entry for codes 0 to 2.
    */
   private static final PaperSize LETTER = new PaperSize(12240, 15840);

   /** The papers by their code in the file (1 Letter, 5 Legal, 8 A3, 9 A4, 11 A5); others Letter. */
   public static final PaperSize[] PAPER_SIZES = {
      LETTER, LETTER, LETTER, new PaperSize(15840, 24480), new PaperSize(24480, 15840),
      new PaperSize(12240, 20160), new PaperSize(10440, 15120), new PaperSize(10440, 15120),
      new PaperSize(16838, 23811), new PaperSize(11906, 16838), new PaperSize(11906, 16838),
      new PaperSize(8391, 11906),
   };

   /** The three parts of a header or footer, each a list of text and field segments. */
   public static final class HeaderFooterGroup {
      public HeaderField[] left;
      public HeaderField[] center;
      public HeaderField[] right;
   }

   /**
    * Defaults to code 9, which PAPER_SIZES maps to 11906 by 16838 twips.
    */
   public short paperSize = 9;
   /**
    * Default margins in twips; left and right are converted to pixels as one sum, as are top and
    * bottom.
    */
   public int leftMargin = 1008;
   public int rightMargin = 1008;
   public int topMargin = 1080;
   public int bottomMargin = 1080;
   public int headerMargin = 432;
   public int footerMargin = 432;

   /** The print zoom in percent (10 to 400), used unless fitting to pages. */
   public int scalePercent = 100;
   public boolean fitToPages;
   /** The pages across and down to fit the sheet into; 0 leaves that direction free. */
   public short fitPagesWide = 1;
   public short fitPagesTall = 1;

   /** The horizontal and vertical scale of the cells on the page. */
   public final float[] scaleFactors = { 1.0F, 1.0F };

   public boolean landscape;
   public boolean overThenDown;
   public boolean printGridlines;
   /** The print options of the sheet's objects (4096: objects are not printed). */
   public int printOptions;

   /** Bit 4: the page is centred across; bit 8: centred down. */
   public int flags;

   /** The rows and columns repeated on every page. */
   public com.tf.spreadsheet.doc.AreaList printTitleRows;
   public com.tf.spreadsheet.doc.AreaList printTitleColumns;

   /**
    * Header and footer start null until they are set.
    */
   public HeaderFooterGroup header;
   public HeaderFooterGroup footer;

   /** The manual breaks above rows and left of columns. */
   public final RangeList rowBreaks = new RangeList();
   public final RangeList columnBreaks = new RangeList();

   public boolean isFitToPages() {
      return fitToPages;
   }

   public boolean isLandscape() {
      return landscape;
   }

   public boolean isOverThenDown() {
      return overThenDown;
   }

   public boolean isPrintGridlines() {
      return printGridlines;
   }

   public int getPrintOptions() {
      return printOptions;
   }

   private PaperSize getPaper() {
      // A negative or too-large code falls back to Letter instead of failing.
      return paperSize >= 0 && paperSize < PAPER_SIZES.length ? PAPER_SIZES[paperSize] : LETTER;
   }

   /** The paper in pixels, turned for landscape. */
   public Dimension getPaperDimension() {
      PaperSize paper = getPaper();
      // Landscape swaps the twip sides before converting, so code 9 becomes 16838 wide and 11906
      // tall. Width is converted with false and height with true, the same flags the margins use.
      int w = UnitConverter.toPixels(landscape ? paper.height : paper.width, false);
      int h = UnitConverter.toPixels(landscape ? paper.width : paper.height, true);
      return new Dimension(w, h);
   }

   /** The width inside the margins, in pixels. */
   public double getPrintableWidth() {
      // Subtracts the left and right margins converted together; the defaults of 1008 each remove
      // 2016 twips' worth of pixels, and the result can go negative if the margins exceed the
      // paper.
      return getPaperDimension().width - UnitConverter.toPixels(leftMargin + rightMargin, false);
   }

   /** The height inside the margins, in pixels. */
   public double getPrintableHeight() {
      // The same for height, with the top and bottom margins; the header and footer margins are
      // not subtracted.
      return getPaperDimension().height - UnitConverter.toPixels(topMargin + bottomMargin, true);
   }
}
