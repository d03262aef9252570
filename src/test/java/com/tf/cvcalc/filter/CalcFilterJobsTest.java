package com.tf.cvcalc.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.filter.xlsx.CVXlsxLoader;
import com.tf.io.FilePath;
import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.filter.FileFilterContext;
import com.tf.spreadsheet.filter.ImportFilter;
import com.seltatec.io.RoBinary;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The calc filters' jobs: each test file (made with Apache POI, or by hand) is read by the loader
 * that the viewer picks for it.
 */
@RunWith(RobolectricTestRunner.class)
public class CalcFilterJobsTest {

	private static File resource(String name) {
		return new File("src/test/resources/calc/" + name);
	}

	private static Workbook load(ImportFilter.Loader loader, String name) throws Exception {
		FileFilterContext context = new FileFilterContext(new FilePath(resource(name).getPath()));
		context.bytes = RoBinary.fromFile(resource(name));
		loader.setFileFilterContext(context);
		assertTrue(loader.doFilter());
		return (Workbook) loader.getBook();
	}

	/** C1: the sheets, numbers, text, cached formula results and a merged range of an .xlsx. */
	@Test
	public void opensXlsx() throws Exception {
		Workbook book = new Workbook();
		load(new CVXlsxLoader(book, null), "book.xlsx");
		assertEquals(2, book.getSheetCount());
		Sheet sheet = book.getSheet(0);
		assertEquals("Numbers", sheet.getName());
		assertEquals("Item", sheet.getText(0, 0));
		assertEquals(1.5, sheet.getNumber(1, 1), 0);
		assertEquals(41.5, sheet.getNumber(3, 1), 0);
		assertEquals(45322, sheet.getNumber(5, 1), 0); // 2024-01-31
		CellArea merged = sheet.getMergedArea(4, 1);
		assertEquals(0, merged.firstCol);
		assertEquals(1, merged.lastCol);
		assertEquals("\u00e9t\u00e9 \uac00", book.getSheet(1).getText(2, 2));
	}
}
