/*
 * Describes a data bar condition: its cell areas and one BarRule of drawing options, and reports
 * type 3.
 */
package com.tf.cvcalc.doc;

import com.tf.spreadsheet.doc.CellArea;

import java.util.ArrayList;
import java.util.List;

/**
 * A data bar rule (condition type 3): a bar in the cell, as long as the value's place between the
 * areas' lowest and highest values.
 */
public class IconSetRef extends CellCondition {

   /** How the bar is drawn. */
   public static final class BarRule {
      /** 0 by the sheet's direction, 1 left to right, 2 right to left */
      public byte direction;
      /** 0 at zero, 1 in the middle of the cell, 2 none */
      public byte axisPosition = 2;
      public BarColor axisColor = new BarColor(0xFF000000);
      public boolean border;
      public boolean gradient = true;
      public BarColor fillColor = new BarColor(0xFF638EC6);
      /**
       * borderColor and negativeBorderColor start null, unlike the fill colours, which have
       * defaults.
       */
      public BarColor borderColor;
      public BarColor negativeFillColor = new BarColor(0xFFFF0000);
      public BarColor negativeBorderColor;
      public boolean matchNegativeFill;
      public boolean matchNegativeBorder;
   }

   /** A colour of a data bar. */
   public static final class BarColor {
      public final int argb;

      public BarColor(int argb) {
         this.argb = argb;
      }

      public int getArgb(com.tf.spreadsheet.doc.Workbook book) {
         // Ignores the workbook and returns the stored ARGB value.
         return argb;
      }
   }

   /**
    * Filled after construction; BarCache measures the bar scale from these areas.
    */
   public final List<CellArea> areas = new ArrayList<CellArea>();
   /**
    * There is one final BarRule per condition, so its options are changed in place.
    */
   public final BarRule rule = new BarRule();

   @Override
   public int getType() {
      return 3;
   }
}
