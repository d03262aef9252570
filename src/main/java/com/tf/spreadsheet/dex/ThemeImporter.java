/*
 * Made by ImporterFactory.createThemeImporter; its single doImport call does the reading.
 */
package com.tf.spreadsheet.dex;

/**
 * Reads the theme part of an OOXML package.
 */
public interface ThemeImporter {

	boolean doImport();
}
