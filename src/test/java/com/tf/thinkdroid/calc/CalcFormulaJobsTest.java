/*
 * Checks formula results by what the viewer would draw: each test opens a workbook from the test
 * resources and waits until all sheets are loaded. It then formats each cell through CellText
 * using the cell's number format and compares that text with the expected string. Because
 * comparison is on formatted text, a date or a rounding is checked as the user sees it, and an
 * error cell shows as its code such as "#DIV/0!". One test bypasses the grid: it compiles formula
 * text with the workbook's own parser and evaluates the tokens directly.
 */
package com.tf.thinkdroid.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.Workbook;
import com.tf.spreadsheet.doc.Cell;
import com.tf.spreadsheet.doc.formula.FormulaEvaluator;
import com.tf.thinkdroid.calc.util.CalcUtil;
import com.tf.thinkdroid.calcchart.util.CellText;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The formula jobs as a user meets them: a workbook opened in the viewer by its intent.
 */
@RunWith(RobolectricTestRunner.class)
public class CalcFormulaJobsTest {

	/** Starts the viewer on a test file and waits until every sheet is read. */
	private static CalcViewerActivity open(String name) throws Exception {
		// Every book here is opened as .xlsx, whatever its formulas hold.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File("src/test/resources/calc/" + name).getAbsoluteFile()),
				"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		CalcViewerActivity activity = Robolectric.buildActivity(CalcViewerActivity.class, intent).setup().get();
		long end = System.currentTimeMillis() + 30000;
		// Unlike waitFor in the viewer tests, only tasks already due are run, and the clock is not
		// advanced; the 20 ms sleep gives the loader thread time between polls.
		while (!activity.allSheetsLoaded && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.allSheetsLoaded);
		return activity;
	}

	/** The text that the grid draws for a cell: none for a blank cell, else its formatted value. */
	private static String shown(Workbook book, Sheet sheet, int row, int col) {
		Cell cell = sheet.getCell(row, col);
		// A blank cell has to be caught first, because formatting it would yield text the grid
		// never draws.
		if (CalcUtil.isBlank(cell)) {
			return "";
		}
		CellText text = new CellText();
		// The cell's format index selects an entry in the book's cellFormats, and that entry's
		// numberFormatIndex decides the text. For example, H4 is expected to read "2024-03-01"
		// rather than a raw serial number.
		text.load(book, sheet, cell, book.cellFormats.get(cell.getFormatIndex()).numberFormatIndex);
		return text.getText();
	}

	/**
	 * C7: formulas that the file keeps no result for show what they compute: their own, shared
	 * ones moved to each cell, one reaching a later sheet; a kept result stays.
	 */
	@Test
	public void showsXlsxFormulasWithoutCachedValues() throws Exception {
		Workbook book = open("formulas.xlsx").getBook();
		Sheet sheet = book.getSheet(0);
		// Column index 7 is H, so this loop checks H1 to H7 in order.
		String[] results = { "63", "big", "7.23", "2024-03-01", "#DIV/0!", "101", "99" };
		for (int row = 0; row < results.length; row++) {
			assertEquals(results[row], shown(book, sheet, row, 7));
		}
		// Column D rows 2, 4 and 7 are checked outside the loop.
		assertEquals("4.5", shown(book, sheet, 1, 3));
		assertEquals("50.61", shown(book, sheet, 3, 3));
		assertEquals("6", shown(book, sheet, 6, 3));
	}

	/** VLOOKUP, HLOOKUP and MATCH with the key in a cell look up that cell's value. */
	@Test
	public void looksUpKeysGivenByCells() throws Exception {
		Workbook book = open("formulas.xlsx").getBook();
		Sheet sheet = book.getSheet(0);
		// Index 8 is column I, which holds the lookup formulas in rows 1 to 3.
		assertEquals("7.23", shown(book, sheet, 0, 8));
		assertEquals("5", shown(book, sheet, 1, 8));
		assertEquals("6", shown(book, sheet, 2, 8));
	}

	/** SUMPRODUCT over conditions works out comparisons and arithmetic on ranges cell by cell. */
	@Test
	public void sumsProductsOfConditions() throws Exception {
		Workbook book = open("formulas.xlsx").getBook();
		Sheet sheet = book.getSheet(0);
		// I4 and I5 hold SUMPRODUCT over conditions.
		assertEquals("5", shown(book, sheet, 3, 8));
		assertEquals("2.75", shown(book, sheet, 4, 8));
	}

	/** A function that takes a value, given ranges inside SUMPRODUCT, works cell by cell. */
	@Test
	public void sumsProductsOfFunctionsOverRanges() throws Exception {
		Workbook book = open("formulas.xlsx").getBook();
		Sheet sheet = book.getSheet(0);
		// I6 and I7 apply a value function to ranges inside SUMPRODUCT.
		assertEquals("30", shown(book, sheet, 5, 8));
		assertEquals("2", shown(book, sheet, 6, 8));
	}

	/**
	 * Functions of each category (math, statistical, text, information, date, financial,
	 * lookup, database) in a workbook that keeps no results show what they compute.
	 */
	@Test
	public void showsFunctionsOfEachCategory() throws Exception {
		Workbook book = open("functions.xlsx").getBook();
		Sheet sheet = book.getSheet(0);
		// There are 24 expected texts, for H1 to H24.
		String[] results = { "63", "21.7", "5", "30", "40", "1", "5.5", "5", "Qui", "2", "TRUE", "FALSE", "2024", "90",
				"TRUE", "-85.61", "180", "18", "$B$4", "7.23", "y", "Example", "2", "1.25" };
		for (int row = 0; row < results.length; row++) {
			// The message names the cell, as "H" plus the row number, so a failure says which
			// formula is wrong.
			assertEquals("H" + (row + 1), results[row], shown(book, sheet, row, 7));
		}
	}

	/**
	 * Defined names (of the book, of a sheet, as Sheet!Name, through INDIRECT) compute
	 * as the range, cell, constant or formula they stand for (Doubled uses Sales, which the file
	 * gives after it); a word that names nothing is #NAME?.
	 */
	@Test
	public void computesDefinedNames() throws Exception {
		Workbook book = open("names.xlsx").getBook();
		Sheet sheet = book.getSheet(0);
		// Column index 5 is F, so rows 1 to 10 of column F are checked.
		String[] results = { "100", "5", "20", "20", "25.5", "3", "100", "200", "#NAME?", "#NAME?" };
		for (int row = 0; row < results.length; row++) {
			assertEquals("F" + (row + 1), results[row], shown(book, sheet, row, 5));
		}
		// B1 of the second sheet is also checked.
		assertEquals("3", shown(book, book.getSheet(1), 0, 1));
	}

	/**
	 * D-functions over criteria blocks side by side (K1:K2, L1:L2, M1:N2, O1:O3) read
	 * their own ranges: O1:P3 takes in a blank column, A1:B7 holds no Price though C1 does; DGET
	 * over two records and DAVERAGE over none give their own errors.
	 */
	@Test
	public void readsOnlyTheRangesOfDatabaseFunctions() throws Exception {
		Workbook book = open("criteria.xlsx").getBook();
		Sheet sheet = book.getSheet(0);
		// H1 to H6 hold the database functions over the side-by-side criteria blocks.
		String[] results = { "5", "1.5", "40", "#NUM!", "#DIV/0!", "#VALUE!" };
		for (int row = 0; row < results.length; row++) {
			assertEquals("H" + (row + 1), results[row], shown(book, sheet, row, 7));
		}
	}

	/** C27: database, TEXT and SUMPRODUCT functions typed into the loaded workbook's formula manager. */
	@Test
	public void evaluatesTypedFunctions() throws Exception {
		Workbook book = open("formulas.xlsx").getBook();
		// A number comes back as a Double, text as a String, and an error as an object whose
		// toString is its code, so each assertion compares against that type.
		assertEquals(5.0, typed(book, "=DSUM(A1:C7,\"Qty\",E1:E2)"));
		assertEquals(2.5, typed(book, "=DAVERAGE(A1:C7,\"Qty\",E1:E2)"));
		assertEquals(3.0, typed(book, "=DMAX(A1:C7,2,E1:E2)"));
		assertEquals(7.23, typed(book, "=DGET(A1:C7,\"Price\",F1:F2)"));
		assertEquals("#NUM!", typed(book, "=DGET(A1:C7,\"Price\",E1:E2)").toString());
		assertEquals("7.00", typed(book, "=TEXT(B4,\"0.00\")"));
		// SUMPRODUCT of two ranges is compared with a 1e-9 tolerance, because a floating-point sum
		// need not equal 65.11 exactly.
		assertEquals(65.11, (Double) typed(book, "=SUMPRODUCT(B2:B4,C2:C4)"), 1e-9);
	}

	private static Object typed(Workbook book, String formula) throws Exception {
		// The formula is compiled into token bytes by the parser of the loaded book's formula
		// manager. A new FormulaEvaluator on that same book then evaluates those tokens, so
		// references such as A1:C7 read the loaded cells.
		byte[] tokens = book.getFormulaManager().getParser().compileFormula(formula, 0, true);
		return new FormulaEvaluator(book).evaluateAt(FormulaEvaluator.CELL_FORMULA, null, tokens, 0, 9, 9);
	}
}
