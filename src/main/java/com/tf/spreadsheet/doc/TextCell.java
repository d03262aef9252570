/*
 * Cell whose text is the stored string, returned unchanged whatever book or raw flag is passed.
 */
package com.tf.spreadsheet.doc;

/**
 * A cell holding text.
 */
public class TextCell extends Cell {
   protected String text;

   public TextCell(String text) {
      this.type = TYPE_TEXT;
      this.text = text;
   }

   @Override
   public String getText(Workbook book, boolean raw) {
      return text;
   }
}
