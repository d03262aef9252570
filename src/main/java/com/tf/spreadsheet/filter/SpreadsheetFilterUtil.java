/*
 * Holds static helpers that map a file name's extension to a filter id and read the id of a
 * drawing shape.
 */
package com.tf.spreadsheet.filter;

import com.tf.drawing.IShape;
import com.tf.spreadsheet.doc.Workbook;

import java.util.Locale;

/**
 * Spreadsheet file names and shapes as the filters see them.
 */
public final class SpreadsheetFilterUtil {

	private SpreadsheetFilterUtil() {
	}

	/**
	 * @param path a file path or name
	 * @return the filter id that the file's extension names: 201 .xls, 202 .xlt, 203 .xlsx, 204
	 *         .xltx, 205 .xlsm/.xltm, 206 .cell, 211 .csv, 212 .txt, 214 .xml; -1 for another one
	 */
	public static int getFilterID(String path) {
		// Locale.US keeps the lower-casing independent of the default locale, so "FILE.XLS" maps
		// to xls even where 'I' lower-cases to a dotless i.
		String name = path.toLowerCase(Locale.US);
		// The last dot decides, so "a.tar.csv" gives csv. A name without a dot gets an empty
		// extension and -1, and so does "dir.v2/file", whose extension becomes "v2/file".
		int dot = name.lastIndexOf('.');
		String ext = dot < 0 ? "" : name.substring(dot + 1); //$NON-NLS-1$
		if (ext.equals("xls")) { //$NON-NLS-1$
			return 201;
		} else if (ext.equals("xlt")) { //$NON-NLS-1$
			return 202;
		} else if (ext.equals("xlsx")) { //$NON-NLS-1$
			return 203;
		} else if (ext.equals("xltx")) { //$NON-NLS-1$
			return 204;
		} else if (ext.equals("xlsm") || ext.equals("xltm")) { //$NON-NLS-1$ //$NON-NLS-2$
			// The macro-enabled workbook and template share one id.
			return 205;
		} else if (ext.equals("cell")) { //$NON-NLS-1$
			return 206;
		} else if (ext.equals("csv")) { //$NON-NLS-1$
			return 211;
		} else if (ext.equals("txt")) { //$NON-NLS-1$
			return 212;
		} else if (ext.equals("xml")) { //$NON-NLS-1$
			return 214;
		}
		return -1;
	}

	/**
	 * @return the id by which a comment (ShapeComment.shapeId) names the shape that shows it
	 */
	public static long getShapeId(Workbook book, IShape shape) {
		// The id comes straight from the shape.
		return shape.getShapeID();
	}
}
