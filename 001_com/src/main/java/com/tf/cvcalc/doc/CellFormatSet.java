package com.tf.cvcalc.doc;

import com.tf.spreadsheet.doc.format.CellFormat;
import com.tf.spreadsheet.doc.format.ColumnFormat;

/**
 * The parts of a format that a conditional rule sets (a differential format): only the parts
 * that are set are laid onto the cell's format and font.
 */
public class CellFormatSet {

   public Boolean bold;
   public Boolean italic;
   public Boolean strikeout;
   /** the font colour's palette index, -1 when not set */
   public short fontColor = -1;
   /** the fill's pattern colour's palette index, -1 when not set */
   public short fillColor = -1;

   public void applyTo(CellFormat format, ColumnFormat font, Object context) {
      if (bold != null) {
         font.setBold(bold.booleanValue());
      }
      if (italic != null) {
         font.setItalic(italic.booleanValue());
      }
      if (strikeout != null) {
         font.setStrikeout(strikeout.booleanValue());
      }
      if (fontColor >= 0) {
         font.color = fontColor;
      }
      if (fillColor >= 0) {
         format.fillPattern = 1;
         format.patternColor = (byte) fillColor;
      }
   }
}
