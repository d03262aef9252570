package com.tf.cvcalc.doc;

/** A data source on the sheet of the shape that holds it (a chart embedded in the sheet). */
public class SheetDataSource extends DataSource {

   /** The id of the shape that the source belongs to. */
   public long shapeId;

   /** The sheet that holds the shape. */
   public com.tf.spreadsheet.doc.Sheet sheet;
}
