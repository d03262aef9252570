/*
 * Keeps a differential format as a list of id-tagged properties, one per id, and turns it into
 * concrete cell and font settings through applyTo. applyTo changes the objects it is given, so
 * callers pass copies of a cell's format and font. Extension properties sit in a list of their
 * own, which setProperty, getProperty and applyTo never read.
 */
package com.tf.spreadsheet.doc.format;

import com.tf.spreadsheet.doc.util.ColorValue;

import java.util.ArrayList;
import java.util.List;

/**
 * A differential cell format (a DXF): the properties that a conditional format or a table style
 * changes, by their ids; the extension properties (gradient stops, font scheme) apart.
 */
public class DifferentialCellFormat {

   private final List<FormatProperty> properties = new ArrayList<FormatProperty>();

   private final List<FormatProperty> extProperties = new ArrayList<FormatProperty>();

   /** Sets the property, in place of one with the same id. */
   public void setProperty(FormatProperty property) {
      for (int i = 0; i < properties.size(); i++) {
         if (properties.get(i).id == property.id) {
            // Replacing in place keeps the original position, so applyTo still meets the
            // properties in the order they were first added.
            properties.set(i, property);
            return;
         }
      }
      properties.add(property);
   }

   /** The property of the id, or null. */
   public FormatProperty getProperty(byte id) {
      for (FormatProperty p : properties) {
         if (p.id == id) {
            return p;
         }
      }
      return null;
   }

   /**
    * Lays the properties that it sets onto a copy of a cell's format and font: the fill (pattern
    * 0, pattern colour 1, fill colour 2; a colour without a pattern gives a solid fill, which a
    * fill colour without a pattern colour colours), the font
    * colour (5), weight (0x19), underline (0x1a), italic (0x1c) and strikeout (0x1d). Colours are
    * palette indexes.
    */
   public void applyTo(CellFormat format, ColumnFormat font, Object context) {
      boolean pattern = false;
      boolean fill = false;
      for (FormatProperty p : properties) {
         // Each id is cast to the subclass it is expected to have, so a property of another class
         // under one of these ids throws ClassCastException.
         switch (p.id) {
            case 0:
               format.fillPattern = ((ByteProperty) p).value;
               pattern = true;
               break;
            case 1:
            case 2:
               ColorValue c = ((ColorProperty) p).color;
               // Only palette-index colours are applied; other kinds of colour are skipped and do
               // not count as a fill.
               if (c != null && c.type == ColorValue.TYPE_INDEX) {
                  if (p.id == 1) {
                     format.patternColor = (byte) c.value;
                  } else {
                     format.fillColor = (byte) c.value;
                  }
                  fill = true;
               }
               break;
            case 5:
               ColorValue fc = ((ColorProperty) p).color;
               if (fc != null && fc.type == ColorValue.TYPE_INDEX) {
                  font.color = (short) fc.value;
               }
               break;
            case 0x19:
               // Weights of 700 or more make the font bold; lower weights clear bold.
               font.setBold(((ShortProperty) p).value >= 700);
               break;
            case 0x1a:
               font.setUnderline((byte) ((ShortProperty) p).value);
               break;
            case 0x1c:
               font.setItalic(((ByteProperty) p).value != 0);
               break;
            case 0x1d:
               font.setStrikeout(((ByteProperty) p).value != 0);
               break;
            default:
               break;
         }
      }
      // Example: a lone fill colour of index 10 on a format with pattern 0 gives fillColor 10, a
      // solid pattern 1 and, in the next step, patternColor 57.
      if (fill && !pattern && format.fillPattern == 0) {
         format.fillPattern = 1;
      }
      // This test looks at which ids are present, not at whether their colours were applied.
      if (getProperty((byte) 2) != null && getProperty((byte) 1) == null) {
         // no pattern colour of its own: a solid fill shows the fill colour (the callers swap the
         // colours of a solid fill whose pattern colour is the automatic background, 57)
         format.patternColor = 57;
      }
   }

   public void addExtProperty(FormatProperty property) {
      extProperties.add(property);
   }
}
