package com.tf.spreadsheet.doc.format;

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

   public void addExtProperty(FormatProperty property) {
      extProperties.add(property);
   }
}
