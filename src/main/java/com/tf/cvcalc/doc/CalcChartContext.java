/*
 * Ties a chart context to the spreadsheet sheet that hosts it and marks it as a host object.
 */
package com.tf.cvcalc.doc;

import com.tf.cvchart.doc.ChartContext;

/** A chart embedded in a sheet: its sheet gives its data, fonts and palette. */
public class CalcChartContext extends ChartContext implements HostObject {

   public CalcChartContext(com.tf.spreadsheet.doc.Sheet sheet) {
      super(sheet);
   }
}
