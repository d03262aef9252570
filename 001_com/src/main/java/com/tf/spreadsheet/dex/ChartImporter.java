package com.tf.spreadsheet.dex;

/**
 * Reads a DrawingML chart part of an OOXML package.
 */
public interface ChartImporter {

	boolean doImport();
}
