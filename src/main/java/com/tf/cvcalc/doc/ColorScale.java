/*
 * Describes a colour scale condition with its cell areas and ARGB colours, and reports type 2.
 */
package com.tf.cvcalc.doc;

import com.tf.spreadsheet.doc.CellArea;

import java.util.ArrayList;
import java.util.List;

/**
 * A colour scale: the cells of its areas get a colour between minColor and maxColor (through
 * midColor when set) by where their value lies between the areas' lowest and highest values.
 */
public class ColorScale extends CellCondition {

   /**
    * Starts empty and is filled after construction; the final reference keeps one list for each
    * scale.
    */
   public final List<CellArea> areas = new ArrayList<CellArea>();
   public int minColor = 0xFFF8696B;
   public int midColor = 0xFFFFEB84;
   public int maxColor = 0xFF63BE7B;
   public boolean hasMidpoint;

   @Override
   public int getType() {
      return 2;
   }
}
