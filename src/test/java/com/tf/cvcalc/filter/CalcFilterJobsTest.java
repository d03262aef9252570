/*
 * Loads test workbooks through the calc import filters directly, with no viewer screen involved.
 * CVXlsxLoader, CVXlsLoader and CVTxtLoader read files from src/test/resources/calc or files built
 * with Apache POI, and the tests check the Workbook model those loaders fill. Each load wraps the
 * file in an AndroidDocumentSession as the loader's binary source, gives the loader a
 * FileFilterContext with the path and any password, then runs doFilter and takes getBook.
 * installMetrics sets the global MetricsProvider before every test, and detectsFileTypes checks
 * the filter type CVCalcFilter gives each file without loading it.
 */
package com.tf.cvcalc.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tf.cvcalc.doc.CVHostControlShape;
import com.tf.cvcalc.doc.CellAnchor;
import com.tf.cvcalc.doc.CellComment;
import com.tf.cvcalc.doc.ShapeModel;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.exception.CVPasswordCheckException;
import com.tf.cvcalc.doc.exception.IllegalPasswordException;
import com.tf.cvcalc.filter.facade.CVCalcFilter;
import com.tf.cvcalc.filter.txt.CVTxtLoader;
import com.tf.cvcalc.filter.xls.CVXlsLoader;
import com.tf.cvcalc.filter.xlsx.CVXlsxLoader;
import com.tf.cvchart.doc.ChartContext;
import com.tf.common.imageutil.TFPicture;
import com.tf.drawing.BlipFormat;
import com.tf.drawing.IShape;
import com.tf.drawing.util.PictureUtils;
import com.tf.io.FilePath;
import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.MetricsProvider;
import com.tf.spreadsheet.doc.format.CellFormat;
import com.tf.spreadsheet.filter.FileFilterContext;
import com.tf.spreadsheet.filter.ImportFilter;
import com.tf.thinkdroid.calc.SheetCellMetrics;
import com.tf.thinkdroid.common.app.AndroidDocumentSession;
import com.seltatec.io.BinarySource;

import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The calc filters' jobs: each test file (made with Apache POI, or by hand) is read by the loader
 * that the viewer picks for it.
 */
@RunWith(RobolectricTestRunner.class)
public class CalcFilterJobsTest {

	/**
	 * The path is relative to the working directory, so the tests must run from the module root.
	 */
	private static File resource(String name) {
		return new File("src/test/resources/calc/" + name);
	}

	/** @return the document session of a test file, as the viewer opens it */
	private static BinarySource session(String name) {
		return session(resource(name));
	}

	/**
	 * Starts the session before returning it, so every caller gets a session it can read from at
	 * once.
	 */
	private static BinarySource session(File file) {
		BinarySource session = new AndroidDocumentSession(RuntimeEnvironment.getApplication(),
				Uri.fromFile(file.getAbsoluteFile()).toString());
		session.start();
		return session;
	}

	/**
	 * Runs before each test and replaces the global metrics instance, so every test starts with
	 * the same metrics.
	 */
	@Before
	public void installMetrics() {
		// as the viewer does before its first load
		MetricsProvider.setInstance(new SheetCellMetrics("CMCalc"));
	}

	private static Workbook load(ImportFilter.Loader loader, String name, String password) throws Exception {
		// The context is built from the same resource path as the loader's session, so both refer
		// to one file.
		FileFilterContext context = new FileFilterContext(new FilePath(resource(name).getPath()));
		// Null means no password is given; the encrypted tests pass null, a wrong password and the
		// right one.
		context.password = password;
		loader.setFileFilterContext(context);
		// doFilter must return true; a failure that throws, such as the password exceptions,
		// passes straight up to the caller.
		assertTrue(loader.doFilter());
		return (Workbook) loader.getBook();
	}

	/** The content of book.xlsx and book.xls. */
	private static void assertBook(Workbook book) {
		assertEquals(2, book.getSheetCount());
		Sheet sheet = book.getSheet(0);
		assertEquals("Numbers", sheet.getName());
		assertEquals("Item", sheet.getText(0, 0));
		// Indexes are zero-based (row, column): getNumber(1, 1) is B2, which holds 1.5, and
		// getNumber(3, 1) is B4, which holds 41.5.
		assertEquals(1.5, sheet.getNumber(1, 1), 0);
		assertEquals(41.5, sheet.getNumber(3, 1), 0);
		assertEquals(45322, sheet.getNumber(5, 1), 0); // 2024-01-31
		assertTrue(sheet.getBoolean(5, 0));
		// The merge that holds row index 4, column B spans columns A to B.
		CellArea merged = sheet.getMergedArea(4, 1);
		assertEquals(0, merged.firstCol);
		assertEquals(1, merged.lastCol);
		assertEquals("\u00e9t\u00e9 \uac00", book.getSheet(1).getText(2, 2));
		// A2 of the second sheet holds the cached result of the formula, 1.5 doubled.
		assertEquals(3, book.getSheet(1).getNumber(1, 0), 0); // =Numbers!B2*2
		// A1's cell format: a bold font and a solid yellow fill
		CellFormat format = book.cellFormats.get(sheet.getCellObject(0, 0).getFormatIndex());
		assertTrue(book.formatTable.get(format.fontIndex).isBold());
		assertEquals(1, format.fillPattern);
		// patternColor is an index into the colour table, and the resolved colour is compared as
		// RGB with no alpha.
		assertEquals(0xFFFF00, book.getColorTable().getColor(format.patternColor));
		// A1's comment
		CellComment comment = sheet.getComments().get(0, 0);
		assertEquals("check this", comment.text);
		assertEquals("Ann", comment.author);
		// B6's date format
		CellFormat date = book.cellFormats.get(sheet.getCellObject(5, 1).getFormatIndex());
		assertEquals("yyyy-mm-dd", book.numberFormats.get(date.numberFormatIndex).pattern);
	}

	/** @return the one shape of the sheet that hosts a chart (a comment has a shape too) */
	private static CVHostControlShape chartShape(Sheet sheet) {
		// Asserting that found is still null at each match makes a second chart shape fail the
		// test; when there is no chart shape, null is returned.
		CVHostControlShape found = null;
		for (int i = 0; i < sheet.getDrawing().getShapeCount(); i++) {
			if (sheet.getDrawing().getShape(i) instanceof CVHostControlShape) {
				assertEquals(null, found);
				found = (CVHostControlShape) sheet.getDrawing().getShape(i);
			}
		}
		return found;
	}

	/** C1: the sheets, numbers, text, cached formula results and a merged range of an .xlsx. */
	@Test
	public void opensXlsx() throws Exception {
		Workbook book = load(new CVXlsxLoader(new Workbook(), session("book.xlsx")), "book.xlsx", null);
		assertBook(book);
		// the defined name Values = Numbers!$B$2:$B$3
		assertEquals("Values", book.getNameTable().get(0).getName());
		CellArea values = book.getNameTable().get(0).getAreaList().get(0);
		assertEquals(1, values.firstRow);
		assertEquals(2, values.lastRow);
		assertEquals(1, values.firstCol);
		// the chart of the sheet's drawing, hosted in a shape anchored at E2:J15
		Sheet sheet = book.getSheet(0);
		CVHostControlShape shape = chartShape(sheet);
		assertTrue(shape.getHostObject() instanceof ChartContext);
		// The bounds are cast to ShapeModel to reach the cell anchor: zero-based columns 4 to 9
		// and rows 1 to 14 are E2:J15.
		CellAnchor anchor = ((ShapeModel) shape.getBounds()).anchor;
		assertEquals(4, anchor.firstCol);
		assertEquals(1, anchor.firstRow);
		assertEquals(9, anchor.lastCol);
		assertEquals(14, anchor.lastRow);
		// the picture of the second sheet's drawing, its image in the sheet's blip store
		Sheet text = book.getSheet(1);
		IShape picture = text.getDrawing().getShape(0);
		assertEquals(75, picture.getShapeType());
		// The blip id from the shape's blip format must resolve through PictureUtils to a
		// TFPicture, which shows the image data was stored.
		assertTrue(PictureUtils.getPicture(picture, picture.getBlipFormat().getIntProperty(BlipFormat.BLIP_ID)) instanceof TFPicture);
		// Anchored from column D, zero-based index 3.
		assertEquals(3, ((ShapeModel) picture.getBounds()).anchor.firstCol);
	}

	/** C2: the same content from an .xls. */
	@Test
	public void opensXls() throws Exception {
		Workbook book = load(new CVXlsLoader(new Workbook(), session("book.xls")), "book.xls", null);
		assertBook(book);
		// the sheet span that Numbers!B2 points to
		assertEquals(0, book.sheetRefs.get(0).firstSheet);
		assertEquals(book.sheetInfos.getLocalIndex(), book.sheetRefs.get(0).sheetInfoIndex);
		// the picture of the second sheet, from the workbook's blip store
		IShape picture = book.getSheet(1).getDrawing().getShape(0);
		assertEquals(75, picture.getShapeType());
		assertTrue(PictureUtils.getPicture(picture, picture.getBlipFormat().getIntProperty(BlipFormat.BLIP_ID)) instanceof TFPicture);
		assertEquals(3, ((ShapeModel) picture.getBounds()).anchor.firstCol);

	}

	/** C2: a chart of an .xls sheet, hosted at its drawing anchor. */
	@Test
	public void hostsXlsChart() throws Exception {
		Workbook book = load(new CVXlsLoader(new Workbook(), session("chart.xls")), "chart.xls", null);
		Sheet sheet = book.getSheet(0);
		CVHostControlShape shape = chartShape(sheet);
		assertTrue(shape.getHostObject() instanceof ChartContext);
		CellAnchor anchor = ((ShapeModel) shape.getBounds()).anchor;
		assertEquals(4, anchor.firstCol);
		assertEquals(1, anchor.firstRow);
		assertEquals(9, anchor.lastCol);
		assertEquals(14, anchor.lastRow);
		// the sheet after the chart is read as before
		assertEquals("hello", book.getSheet(1).getText(0, 0));
	}

	/** C1, C4: an encrypted .xlsx asks for its password, refuses a wrong one, opens with the right one. */
	@Test
	public void opensEncryptedXlsxWithItsPassword() throws Exception {
		// Every attempt builds a fresh loader and session. No password throws
		// CVPasswordCheckException, a wrong password throws IllegalPasswordException, and fail()
		// catches any load that throws neither.
		try {
			load(new CVXlsxLoader(new Workbook(), session("secret.xlsx")), "secret.xlsx", null);
			fail();
		} catch (CVPasswordCheckException expected) {
		}
		try {
			load(new CVXlsxLoader(new Workbook(), session("secret.xlsx")), "secret.xlsx", "wrong");
			fail();
		} catch (IllegalPasswordException expected) {
		}
		// Once decrypted, the file holds the same content as book.xlsx.
		assertBook(load(new CVXlsxLoader(new Workbook(), session("secret.xlsx")), "secret.xlsx", "secret"));
	}

	/** C2, C4: the same for an RC4 encrypted .xls. */
	@Test
	public void opensEncryptedXlsWithItsPassword() throws Exception {
		try {
			load(new CVXlsLoader(new Workbook(), session("secret.xls")), "secret.xls", null);
			fail();
		} catch (CVPasswordCheckException expected) {
		}
		try {
			load(new CVXlsLoader(new Workbook(), session("secret.xls")), "secret.xls", "wrong");
			fail();
		} catch (IllegalPasswordException expected) {
		}
		// Once decrypted, the file holds the same content as book.xls.
		assertBook(load(new CVXlsLoader(new Workbook(), session("secret.xls")), "secret.xls", "secret"));
	}

	/**
	 * C1: the styles part as other writers than Excel put it: its tags and attributes on lines of
	 * their own, quotePrefix="false" on each cell format, and a number format with an escaped
	 * ampersand and quotes.
	 */
	@Test
	public void readsTheStylesOfAnyXlsxWriter() throws Exception {
		// A bold A1 and a B1 whose number format has a quoted literal with an ampersand. The
		// workbook is written to memory first so styles.xml can be rewritten before the loader
		// sees it.
		XSSFWorkbook wb = new XSSFWorkbook();
		org.apache.poi.ss.usermodel.Sheet data = wb.createSheet("Data");
		Font bold = wb.createFont();
		bold.setBold(true);
		CellStyle boldStyle = wb.createCellStyle();
		boldStyle.setFont(bold);
		CellStyle formatStyle = wb.createCellStyle();
		formatStyle.setDataFormat(wb.createDataFormat().getFormat("\"a&b\"0"));
		Row row = data.createRow(0);
		row.createCell(0).setCellValue("x");
		row.getCell(0).setCellStyle(boldStyle);
		row.createCell(1).setCellValue(5);
		row.getCell(1).setCellStyle(formatStyle);
		ByteArrayOutputStream made = new ByteArrayOutputStream();
		wb.write(made);
		wb.close();
		File file = File.createTempFile("styles", ".xlsx");
		file.deleteOnExit();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(made.toByteArray()));
				ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				// readAllBytes reads to the end of the current entry, so each part is copied
				// whole.
				byte[] part = in.readAllBytes();
				if (e.getName().equals("xl/styles.xml")) {
					// Every "<tag " becomes "<tag" plus a line break, every quote-space after an
					// attribute value becomes a quote plus a line break, and each xf gains
					// quotePrefix="false" as its first attribute. For example, <xf numFmtId="0"
					// fontId="1"/> becomes <xf, quotePrefix="false", numFmtId="0" and fontId="1"/>
					// on four lines.
					part = new String(part, "UTF-8").replaceAll("<(\\w+) ", "<$1\n").replace("\" ", "\"\n")
							.replace("<xf\n", "<xf\nquotePrefix=\"false\"\n").getBytes("UTF-8");
				}
				// A new ZipEntry carries only the name, so no size or CRC from the original entry
				// is written for the altered part.
				out.putNextEntry(new ZipEntry(e.getName()));
				out.write(part);
			}
		}
		// Loaded the same way load does it, but from the temporary file instead of a resource.
		FileFilterContext context = new FileFilterContext(new FilePath(file.getPath()));
		CVXlsxLoader loader = new CVXlsxLoader(new Workbook(), session(file));
		loader.setFileFilterContext(context);
		assertTrue(loader.doFilter());
		Workbook book = (Workbook) loader.getBook();
		Sheet sheet = book.getSheet(0);
		assertTrue(book.formatTable.get(book.cellFormats.get(sheet.getCellObject(0, 0).getFormatIndex()).fontIndex).isBold());
		CellFormat format = book.cellFormats.get(sheet.getCellObject(0, 1).getFormatIndex());
		// The pattern must come back with its ampersand and quotes unescaped.
		assertEquals("\"a&b\"0", book.numberFormats.get(format.numberFormatIndex).pattern);
	}

	/** C3: a .csv, with quoted values holding commas, quotes and a line break. */
	@Test
	public void opensCsv() throws Exception {
		Workbook book = new Workbook();
		// The loader fills the Workbook made above, which the test reads directly; the comma
		// separator comes from CVSVMark.
		load(new CVTxtLoader(book, CVSVMark.COMMA_SEPARATOR, session("data.csv")), "data.csv", null);
		Sheet sheet = book.getSheet(0);
		assertEquals("Sheet", sheet.getName());
		// Zero-based: row 0, column 2 is the header of the third column.
		assertEquals("Note", sheet.getText(0, 2));
		assertEquals(3, sheet.getNumber(1, 1), 0);
		assertEquals("red, sweet", sheet.getText(1, 2));
		assertEquals(10.5, sheet.getNumber(2, 1), 0);
		assertEquals("say \"hi\"", sheet.getText(2, 2));
		// The quoted line break stays inside one cell, so the next value, 7, is still in row index
		// 3.
		assertEquals("multi\nline", sheet.getText(3, 0));
		assertEquals(7, sheet.getNumber(3, 1), 0);
	}

	/** C3: a tab separated .txt. */
	@Test
	public void opensTabText() throws Exception {
		Workbook book = new Workbook();
		// A plain tab string serves as the separator, in place of the CVSVMark constant used for
		// the .csv.
		load(new CVTxtLoader(book, "\t", session("data.txt")), "data.txt", null);
		Sheet sheet = book.getSheet(0);
		assertEquals("plum", sheet.getText(1, 0));
		assertEquals(-2, sheet.getNumber(2, 1), 0);
	}

	/** C3: a tab separated .txt read with the text import's settings, as the viewer's import does. */
	@Test
	public void importsMinusOneAsANumber() throws Exception {
		File file = File.createTempFile("numbers", ".txt");
		file.deleteOnExit();
		java.nio.file.Files.write(file.toPath(), "Name\tQty\nplum\t-1\n".getBytes("UTF-8"));
		Workbook book = new Workbook();
		FileFilterContext context = new FileFilterContext(new FilePath(file.getPath()));
		// The importControl attribute holds a data setter built from the delimit info for type 212
		// and the context's source, and the loader reads the file with those settings.
		context.putAttribute("importControl", CVCalcFilter.getInstance().createTextFileDataSetter(book,
				CVCalcFilter.getInstance().createTextImportDelimitInfo(212), context.source));
		CVTxtLoader loader = new CVTxtLoader(book, "\t", session(file));
		loader.setFileFilterContext(context);
		assertTrue(loader.doFilter());
		Sheet sheet = book.getSheet(0);
		// -1 in B2 must arrive as a number, not as text.
		assertEquals(-1, sheet.getNumber(1, 1), 0);
	}

	private static int filterType(String name) throws Exception {
		BinarySource session = session(name);
		// Detection takes the path, the session's read-only binary and the session itself, with no
		// loader involved.
		return CVCalcFilter.getInstance().getFilterTypeByRoBinary(resource(name).getPath(), session.getRoBinary(), session);
	}

	/**
	 * The formats the viewer tells apart before it loads: C1-C3 the ones it opens, C5 an old BIFF
	 * or .cell file (206) and text or XML (213, 214) that it refuses.
	 */
	@Test
	public void detectsFileTypes() throws Exception {
		// Detection looks past the extension: old.xls and text.xls get codes different from
		// book.xls, and secret.xlsx gets the same code as book.xlsx even though it is encrypted.
		assertEquals(201, filterType("book.xls"));
		assertEquals(203, filterType("book.xlsx"));
		assertEquals(203, filterType("secret.xlsx"));
		assertEquals(211, filterType("data.csv"));
		assertEquals(212, filterType("data.txt"));
		assertEquals(206, filterType("old.xls"));
		assertEquals(206, filterType("sheet.cell"));
		assertEquals(213, filterType("text.xls"));
		assertEquals(214, filterType("data.xml"));
	}
}
