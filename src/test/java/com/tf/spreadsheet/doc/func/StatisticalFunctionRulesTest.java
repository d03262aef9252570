/*
 * Checks what the statistical functions count, their limits and their errors, by compiling and
 * evaluating formulas against a small block set up for every test. setUp writes A1:A4 as a mix of
 * numbers, text and TRUE and puts a #N/A error value in B1, so one range shows how a function
 * treats each kind of cell. The three is helpers compare a numeric result within a tolerance, by
 * default 1e-9, or compare the result with an error value of the given code.
 */
package com.tf.spreadsheet.doc.func;

import static org.junit.Assert.assertEquals;

import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorCodes;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.formula.FormulaEvaluator;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules of the statistical functions (what they count, their limits and their
 * errors), through the formula compiler and evaluator as a cell's formula reaches them.
 */
public class StatisticalFunctionRulesTest {
   private Workbook book;
   private Sheet sheet;

   @Before
   public void setUp() {
      book = new Workbook();
      book.setSheetCount(1);
      book.initSheets();
      sheet = book.getSheet(0);
      // A1:A4 = 4, 2, "x", TRUE; B1 = #N/A
      sheet.setValue(0, 0, 4, (short) 0);
      sheet.setValue(1, 0, 2, (short) 0);
      sheet.setCell(2, 0, "x", (short) 0);
      sheet.setCell(3, 0, Boolean.TRUE, (short) 0);
      sheet.setCell(0, 1, new ErrorValue(ErrorCodes.ERROR_NA), (short) 0);
   }

   private Object formula(String text) throws Exception {
      byte[] ptg = book.getFormulaManager().getParser().compileFormula(text, 0, true);
      // Evaluates the compiled bytes with a new evaluator for each call, so no state carries over
      // between formulas.
      return new FormulaEvaluator(book).evaluate(100, ptg, 0);
   }

   private void is(double expected, String text) throws Exception {
      is(expected, 1e-9, text);
   }

   private void is(double expected, double delta, String text) throws Exception {
      Object v = formula(text);
      // A result that isn't a Double becomes NaN, which equals no finite value, so an error fails
      // the test and the message shows what came back.
      assertEquals(text + " gave " + v, expected, v instanceof Double ? ((Double) v).doubleValue() : Double.NaN, delta);
   }

   private void is(byte error, String text) throws Exception {
      // The error byte is wrapped in an ErrorValue and compared with the result by equals.
      assertEquals(text, new ErrorValue(error), formula(text));
   }

   @Test
   public void minAndMaxCountNumbersOfRangesAndTypedValues() throws Exception {
      // text and TRUE in a range are left out; typed TRUE is 1; no number at all is 0
      is(2, "=MIN(A1:A4)");
      // Typed TRUE counts as 1 and typed "3" as 3; A3:A6 has no number, giving 0; typed text that
      // isn't a number gives #VALUE!; the #N/A in B1 passes through.
      is(1, "=MIN(A1:A4,TRUE)");
      is(4, "=MAX(A1:A4,\"3\")");
      is(0, "=MAX(A3:A6)");
      is(ErrorCodes.ERROR_VALUE, "=MAX(A1:A4,\"x\")");
      is(ErrorCodes.ERROR_NA, "=MIN(A1:B1)");
   }

   @Test
   public void aFormsCountTextAndLogicalsOfRanges() throws Exception {
      // A1:A4 read as 4, 2, 0, 1
      is(1.75, "=AVERAGEA(A1:A4)");
      is(ErrorCodes.ERROR_DIV0, "=AVERAGEA(A5:A6)");
   }

   @Test
   public void listStatisticsGiveTheirErrorsWithoutData() throws Exception {
      // Only 4 and 2 count in the range, so the median is 3; an even count averages the middle
      // pair; a range with no number gives #NUM!.
      is(3, "=MEDIAN(A1:A4)");
      is(2.5, "=MEDIAN(1,2,3,4)");
      is(ErrorCodes.ERROR_NUM, "=MEDIAN(A3:A4)");
      is(ErrorCodes.ERROR_NUM, "=AVEDEV(A3:A4)");
      // the first of the values that occur most often
      is(5, "=MODE(5,1,1,5)");
      // 4 and 2 each occur once, so there is no mode.
      is(ErrorCodes.ERROR_NA, "=MODE(A1:A4)");
   }

   @Test
   public void trimmeanLeavesOutAnEvenCountAndChecksItsFraction() throws Exception {
      // 5 values at 0.5: 2.5 round down to 2, one from each end
      is(3, "=TRIMMEAN({1,2,3,4,20},0.5)");
      // Leaving out the whole list (fraction 1) or taking a range with no number gives #NUM!.
      is(ErrorCodes.ERROR_NUM, "=TRIMMEAN({1,2},1)");
      is(ErrorCodes.ERROR_NUM, "=TRIMMEAN(A3:A4,0)");
   }

   @Test
   public void rankOrdersBothWaysAndNeedsTheNumberInItsList() throws Exception {
      // With A5 = 4 the numbers are 4, 2, 4: descending, 4 ranks 1 and the tie shares it;
      // ascending, 2 comes first and 4 ranks 2.
      sheet.setValue(4, 0, 4, (short) 0);
      is(1, "=RANK(4,A1:A5)");
      is(2, "=RANK(4,A1:A5,1)");
      is(ErrorCodes.ERROR_NA, "=RANK(3,A1:A5)");
   }

   @Test
   public void frequencyCountsEachBinsIntervalAndAboveTheLast() throws Exception {
      // bins 3 and 1 (unsorted): above 1 up to 3, up to 1, above 3
      is(2, "=INDEX(FREQUENCY({1,2,3,5},{3,1}),1)");
      is(1, "=INDEX(FREQUENCY({1,2,3,5},{3,1}),2)");
      is(1, "=INDEX(FREQUENCY({1,2,3,5},{3,1}),3)");
   }

   @Test
   public void distributionsRefuseArgumentsOutsideTheirRange() throws Exception {
      // Each call has one argument out of range: a zero deviation, a probability of 0 or 1, a
      // negative x, a count of 0.5, an x beyond the bounds 1..3, or fewer than one degree of
      // freedom.
      is(ErrorCodes.ERROR_NUM, "=NORMDIST(1,0,0,TRUE)");
      is(ErrorCodes.ERROR_NUM, "=NORMINV(1,0,1)");
      is(ErrorCodes.ERROR_NUM, "=NORMSINV(0)");
      is(ErrorCodes.ERROR_NUM, "=WEIBULL(-1,1,1,TRUE)");
      is(ErrorCodes.ERROR_NUM, "=NEGBINOMDIST(1,0.5,0.5)");
      is(ErrorCodes.ERROR_NUM, "=BETADIST(4,8,10,1,3)");
      is(ErrorCodes.ERROR_NUM, "=BETAINV(0,8,10)");
      is(ErrorCodes.ERROR_NUM, "=TINV(0.5,0.9)");
   }

   @Test
   public void distributionsGiveTheDensityWhenNotCumulative() throws Exception {
      is(0.10934005, 1e-8, "=NORMDIST(42,40,1.5,FALSE)");
      is(0.035589, 1e-6, "=WEIBULL(105,20,100,FALSE)");
      // the inverse on its interval A..B
      is(2, 1e-8, "=BETAINV(BETADIST(2,8,10,1,3),8,10,1,3)");
   }

   @Test
   public void testsCheckTheirTailsTypesAndSamples() throws Exception {
      // Tails 3 and type 4 aren't allowed; a paired test needs samples of one size; a one-value
      // sample has no variance.
      is(ErrorCodes.ERROR_NUM, "=TTEST({1,2},{3,4},3,1)");
      is(ErrorCodes.ERROR_NUM, "=TTEST({1,2},{3,4},1,4)");
      is(ErrorCodes.ERROR_NA, "=TTEST({1,2},{3,4,5},2,1)");
      is(ErrorCodes.ERROR_DIV0, "=TTEST({1},{3,4,5},2,2)");
      // pooled variance (7 degrees) and unequal variances (6.71 degrees)
      is(0.1938968, 1e-6, "=TTEST({1,2,3,4},{2,4,1,5,6},1,2)");
      is(0.3640460, 1e-6, "=TTEST({1,2,3,4},{2,4,1,5,6},2,3)");
      // A range with no number gives #N/A.
      is(ErrorCodes.ERROR_NA, "=ZTEST(A3:A4,1)");
      // a given sigma instead of the sample's
      is(0.0786496, 1e-6, "=ZTEST({1,3},1,1)");
   }

   @Test
   public void criteriaWildcardsMatchTheWholeText() throws Exception {
      // C1:C6 = Apple, Pear, Apple, Plum, Avocado, Pear; D1:D6 = 1 to 6
      String[] fruit = {"Apple", "Pear", "Apple", "Plum", "Avocado", "Pear"};
      for (int r = 0; r < fruit.length; r++) {
         // Writes the fruits to column C and 1 to 6 to column D on the same rows.
         sheet.setCell(r, 2, fruit[r], (short) 0);
         sheet.setValue(r, 3, r + 1, (short) 0);
      }
      is(3, "=COUNTIF(C1:C6,\"P*\")");
      // The pattern must cover the whole text: "?l*" needs l second, so only Plum matches, not
      // Apple with its l at the fourth place.
      is(1, "=COUNTIF(C1:C6,\"?l*\")");
      // P* selects rows 2, 4 and 6: 2 + 4 + 6 = 12.
      is(12, "=SUMIF(C1:C6,\"P*\",D1:D6)");
      is(12, "=SUMIFS(D1:D6,C1:C6,\"P*\")");
   }

   @Test
   public void trendFitsAtTheNewXsOrTheKnownOnes() throws Exception {
      // known xs left out are 1, 2, 3; the line 2x gives 8 at 4
      is(8, "=TREND({2,4,6},,{4})");
      // With no new xs the fitted values are at the known xs, and the first is 2.
      is(2, "=TREND({2,4,6})");
      // through the origin: slope 7/5
      is(4.2, "=TREND({1,3},{1,2},{3},FALSE)");
      // Known ys and xs of different sizes give #REF!.
      is(ErrorCodes.ERROR_REF, "=TREND({1,2},{1,2,3})");
   }
}
