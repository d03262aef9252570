/*
 * Describes an icon set condition: its areas, icon style, optional per-threshold icons, order and
 * thresholds. percents and inclusive start as three matching entries, and it reports type 5.
 */
package com.tf.cvcalc.doc;

import com.tf.spreadsheet.doc.CellArea;

import java.util.ArrayList;
import java.util.List;

/**
 * An icon set rule (condition type 5): the cell gets the icon of the highest threshold its value
 * reaches.
 */
public class IconSet extends CellCondition {

   /** The icon of one threshold when the set mixes icons of several sets. */
   public static final class Entry {
      public int iconSet;
      public int iconIndex;
   }

   /**
    * Starts empty and is filled after construction; IconSetCache measures the value range from it.
    */
   public final List<CellArea> areas = new ArrayList<CellArea>();
   public int iconSetType;
   public boolean customIcons;
   public List<Entry> entries;
   public boolean reversed;
   /** The thresholds as percents of the areas' value range, lowest first. */
   public double[] percents = { 0, 33, 67 };
   /** Whether each threshold counts a value equal to it. */
   public boolean[] inclusive = { true, true, true };

   @Override
   public int getType() {
      return 5;
   }
}
