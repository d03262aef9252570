/*
 * Holds per-cell alignment and border state for a workbook. The constructor fixes the base
 * horizontal and vertical flag words and three flags, and applyFlags lays the caller's alignment
 * nibbles over those bases. Every applyFlags call ends in ensureDefaults, which sets all eight
 * border bytes to 2 once per object. While the state is dirty, ensureDefaults also copies the
 * three flags into their saved copies. The invalidate methods mark the state dirty, so the next
 * ensureDefaults refreshes those copies.
 */
package com.tf.spreadsheet.doc.func;

import com.tf.spreadsheet.doc.Workbook;

public class CellFormatState {
   protected byte borderLeft;
   protected byte borderRight;
   protected byte borderTop;
   protected byte borderBottom;
   protected byte diagonalDown;
   protected byte diagonalUp;
   protected byte innerHorizontal;
   protected byte innerVertical;
   protected int verticalFlags;
   protected int horizontalFlags;
   protected int index;

   protected int baseHorizontal;
   protected int baseVertical;
   protected boolean flagN;
   protected boolean savedN;
   protected boolean flagO;
   protected boolean savedO;
   protected boolean flagP;
   protected boolean savedP;

   protected Workbook owner;

   private boolean defaultsPending = true;
   protected boolean dirty = true;

   public CellFormatState(Workbook owner,
                          int baseHVAlign, int baseVAlign,
                          boolean flagO, boolean flagN, boolean flagP) {
      this.owner = owner;
      this.baseHorizontal = baseHVAlign;
      this.baseVertical = baseVAlign;
      this.flagN = flagN;
      this.flagO = flagO;
      this.flagP = flagP;
   }

   public void applyFlags(int cellAlign, int hAlign, int vAlign) {
      this.index = cellAlign;
      this.horizontalFlags = this.baseHorizontal;
      if (hAlign != 0) {
         // Each non-zero nibble of hAlign replaces the matching nibble of the base. For example,
         // base 0x12 with hAlign 0x30 gives mask 0xFFFFFF0F, which leaves 0x02, and the OR then
         // gives 0x32.
         this.horizontalFlags = this.computeMask(hAlign)
                                & this.horizontalFlags;
         this.horizontalFlags |= hAlign;
      }

      // The vertical word follows the same rule as the horizontal one; a zero vAlign keeps the
      // base unchanged.
      this.verticalFlags = this.baseVertical;
      if (vAlign != 0) {
         this.verticalFlags = this.computeMask(vAlign) & this.verticalFlags;
         this.verticalFlags |= vAlign;
      }

      this.ensureDefaults();
   }
   protected void ensureDefaults() {
      if (this.defaultsPending) {
         this.defaultsPending = false;
         this.borderLeft = 2;
         this.borderRight = 2;
         this.borderTop = 2;
         this.borderBottom = 2;
         this.diagonalDown = 2;
         this.diagonalUp = 2;
         this.innerHorizontal = 2;
         this.innerVertical = 2;
      }

      if (this.dirty) {
         this.dirty = false;
         this.savedN = this.flagN;
         this.savedO = this.flagO;
         this.savedP = this.flagP;
      }
   }

   public final void invalidateN(boolean flag) {
      // savedN reads true only until the next ensureDefaults copies flagN back over it.
      this.dirty = true;
      this.savedN = true;
   }

   public final void invalidateP(boolean flag) {
      this.dirty = true;
      this.savedP = true;
   }

   public final boolean isSavedP() {
      return this.savedP;
   }

   // builds a mask whose nibbles are cleared wherever the given value has a non-zero nibble
   private int computeMask(int value) {
      // Works from the top nibble down and shifts the mask left once per nibble, so each decision
      // ends up in its own nibble position. Value 0x30 yields 0xFFFFFF0F.
      int mask = -1;

      for (int nibble = 0; nibble < 8; ++nibble) {
         if (((value >>> 4 * (7 - nibble)) & 15) != 0) {
            mask &= -16;
         } else {
            mask |= 15;
         }

         // Stops before an eighth shift, which would move every nibble one place past the value
         // nibble it matches.
         if (nibble == 7) {
            break;
         }

         mask = mask << 4 | 15;
      }

      return mask;
   }
}
