/*
 * Loads a comma-separated file from the test resources through the text loader into a new
 * workbook. It checks that cells typed as formulas are kept as formulas and report their computed
 * values and text. This includes the error a formula gives when it divides by a blank cell.
 */
package com.tf.spreadsheet.doc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.seltatec.io.BinarySource;
import com.tf.thinkdroid.common.app.AndroidDocumentSession;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.filter.CVSVMark;
import com.tf.cvcalc.filter.txt.CVTxtLoader;
import com.tf.io.FilePath;
import com.tf.spreadsheet.filter.FileFilterContext;
import com.tf.thinkdroid.calc.SheetCellMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * C7: formulas typed into a .csv are compiled by the import and show their results, as the
 * viewer reads them from the sheet.
 */
@RunWith(RobolectricTestRunner.class)
public class FormulaResultsJobTest {

   @Test
   public void csvFormulasShowTheirResults() throws Exception {
      MetricsProvider.setInstance(new SheetCellMetrics("CMCalc"));
      File file = new File("src/test/resources/calc/formulas.csv").getAbsoluteFile();
      // The loader reads the file through this session, and it is started before the loader is
      // built.
      BinarySource session = new AndroidDocumentSession(RuntimeEnvironment.getApplication(),
            Uri.fromFile(file).toString());
      session.start();
      Workbook book = new Workbook();
      CVTxtLoader loader = new CVTxtLoader(book, CVSVMark.COMMA_SEPARATOR, session);
      loader.setFileFilterContext(new FileFilterContext(new FilePath(file.getPath())));
      // doFilter reports success as true, so a failed load stops the test before any cell is read.
      assertTrue(loader.doFilter());

      // Cells are addressed as row then column, both from zero, so (1, 2) is C2.
      Sheet sheet = book.getSheet(0);
      assertTrue(sheet.getCell(1, 2).isFormula());
      assertEquals("7.5", sheet.getText(1, 2));
      // getCellValue gives the computed number and getText gives its display form, so both ways of
      // reading a formula result are covered.
      assertEquals(6.0, (Double) sheet.getCellValue(2, 2), 0);
      assertEquals("13.5", sheet.getText(3, 2));
      // a blank divisor: the error the formula gives
      assertEquals("#DIV/0!", sheet.getText(4, 2));
   }
}
