/*
 * Made by ImporterFactory.createDrawingMLChartImporter; doImport reads the part and getChart hands
 * back the chart.
 */
package com.tf.spreadsheet.dex;

import com.tf.cvcalc.doc.HostObject;

/**
 * Reads a DrawingML chart part of an OOXML package.
 */
public interface ChartImporter {

	boolean doImport();

	/** @return the chart read, to be hosted in a sheet's shape */
	HostObject getChart();
}
