/*
 * Checks how text, information and logical functions handle their edge cases by compiling each
 * formula with the workbook's parser, evaluating it at B2 of the first sheet and comparing the
 * result as text. setUp forces the US locale before any formula runs, and tearDown restores it.
 * This keeps thousands separators in FIXED and month-first dates in VALUE the same on every
 * machine. Each test gets a fresh two-sheet workbook, so cells set in one test never reach
 * another.
 */
package com.tf.spreadsheet.doc.func;

import static org.junit.Assert.assertEquals;

import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.Workbook;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The rules of the text, information and logical functions where they can break: their error
 * paths and branches, through the formula compiler and evaluator.
 */
public class TextFunctionRulesTest {
   private Workbook book;
   private Sheet sheet;
   private Locale locale;

   @Before
   public void setUp() {
      // The caller's locale is kept so tearDown can put it back; other tests in the same JVM would
      // otherwise inherit US.
      locale = Locale.getDefault();
      Locale.setDefault(Locale.US);
      book = new Workbook();
      // Two sheets are needed: CELL resolves the reference Sheet2!A1, and INFO("numfile") is
      // expected to count 2.
      book.setSheetCount(2);
      book.initSheets();
      sheet = book.getSheet(0);
   }

   @After
   public void tearDown() {
      Locale.setDefault(locale);
   }

   /** The formula's result at B2 as text: a number in the shortest form, an error by its name. */
   private String formula(String text) throws Exception {
      byte[] ptg = book.getFormulaManager().getParser().compileFormula(text, 0, true);
      // Sheet 0, row 1, column 1 is B2, which is why CELL("row") without a reference answers 2.
      Object v = new com.tf.spreadsheet.doc.formula.FormulaEvaluator(book).evaluateAt(100, null, ptg, 0, 1, 1);
      // A whole double prints without its fraction, so 45352.0 becomes "45352" while 45352.75 and
      // 0.5 keep theirs. Booleans print as "true"/"false", and other values by their own text.
      return v instanceof Double && (Double) v == Math.rint((Double) v) ? String.valueOf(((Double) v).longValue()) : String.valueOf(v);
   }

   @Test
   public void positionsAndCountsOutsideTheTextAreValueErrors() throws Exception {
      String[] errors = {"=MID(\"abc\",0,1)", "=MID(\"abc\",1,-1)", "=LEFT(\"abc\",-1)", "=RIGHT(\"abc\",-1)",
                         "=REPLACE(\"abc\",0,1,\"x\")", "=SUBSTITUTE(\"abc\",\"b\",\"x\",0)", "=REPT(\"ab\",-1)",
                         "=REPT(\"ab\",16384)", "=FIND(\"B\",\"abc\")", "=FIND(\"c\",\"abc\",4)", "=SEARCH(\"x\",\"abc\")",
                         "=SEARCH(\"a\",\"abc\",0)", "=CHAR(0)", "=CHAR(256)", "=FIXED(1,128)"};
      for (String f : errors) {
         assertEquals(f, "#VALUE!", formula(f));
      }
      // A start one past the end gives an empty string rather than an error, and a count reaching
      // past the end is cut at the end.
      assertEquals("", formula("=MID(\"abc\",4,1)"));
      assertEquals("bc", formula("=MID(\"abc\",2,9)"));
      // REPLACE past the end appends: 3 replaces "c", and 9 adds "x" after "abc".
      assertEquals("abx", formula("=REPLACE(\"abc\",3,9,\"x\")"));
      assertEquals("abcx", formula("=REPLACE(\"abc\",9,1,\"x\")"));
      // An empty search text is found at the start position itself, even at length + 1.
      assertEquals("4", formula("=FIND(\"\",\"abc\",4)"));
   }

   @Test
   public void textRulesTakeTheirBranches() throws Exception {
      // Only the given instance is replaced: 2 changes the second dot, and 4 is more than the
      // three dots, so nothing changes.
      assertEquals("a.b-a.b", formula("=SUBSTITUTE(\"a.b.a.b\",\".\",\"-\",2)"));
      assertEquals("a.b.a.b", formula("=SUBSTITUTE(\"a.b.a.b\",\".\",\"-\",4)"));
      // SEARCH ignores case and takes ? as any one character, unlike FIND above, where "B" is not
      // found.
      assertEquals("3", formula("=SEARCH(\"C\",\"abc\")"));
      assertEquals("2", formula("=SEARCH(\"b?\",\"abc\")"));
      // A letter is capitalised after any non-letter, digits and the apostrophe included, and
      // lowered elsewhere.
      assertEquals("2-Way It'S 76Budget", formula("=PROPER(\"2-way iT's 76BudGet\")"));
      // TRIM drops leading and trailing spaces and collapses runs of spaces, but leaves the tab
      // alone.
      assertEquals("a b\tc", formula("=TRIM(\"  a   b\tc \")"));
      assertEquals("€", formula("=CHAR(128)"));
      assertEquals("-1,234.57", formula("=FIXED(-1234.567)"));
      // Negative decimals round left of the point (1234.567 to 1230), and TRUE drops the thousands
      // separator.
      assertEquals("1230", formula("=FIXED(1234.567,-1,TRUE)"));
      // T gives empty text for a number but passes an error through.
      assertEquals("", formula("=T(1)"));
      assertEquals("#DIV/0!", formula("=T(1/0)"));
   }

   @Test
   public void textFormatsANumberByTheTextFormatAndAColouredSection() throws Exception {
      assertEquals("1234", formula("=TEXT(1234,\"@\")"));
      // The colour section only picks a colour; the number still takes the 0.00 pattern.
      assertEquals("1.50", formula("=TEXT(1.5,\"[Magenta]0.00\")"));
   }

   @Test
   public void valueReadsTypedNumbersDatesAndTimes() throws Exception {
      // Surrounding spaces and the thousands separator are ignored; 50% is divided by 100.
      assertEquals("1234.5", formula("=VALUE(\" 1,234.5 \")"));
      assertEquals("0.5", formula("=VALUE(\"50%\")"));
      // Both date spellings give the same serial; 6 PM adds 0.75 of a day and noon is 0.5.
      assertEquals("45352", formula("=VALUE(\"3/1/2024\")"));
      assertEquals("45352", formula("=VALUE(\"2024-03-01\")"));
      assertEquals("45352.75", formula("=VALUE(\"2024-03-01 6:00 PM\")"));
      assertEquals("0.5", formula("=VALUE(\"12:00:00\")"));
      // An hour over 12 with PM is rejected, and so are plain words and a boolean argument.
      assertEquals("#VALUE!", formula("=VALUE(\"13:00 PM\")"));
      assertEquals("#VALUE!", formula("=VALUE(\"abc\")"));
      assertEquals("#VALUE!", formula("=VALUE(TRUE)"));
   }

   @Test
   public void infoFunctionsTestErrorsAndBlanksWithoutStopping() throws Exception {
      // A1 holds an empty string, so it is not blank, while A2 was never set.
      sheet.setCell(0, 0, "", (short) 0);
      assertEquals("true", formula("=ISERROR(1/0)"));
      // ISERR excludes #N/A, which ISERROR and ISNA both count.
      assertEquals("false", formula("=ISERR(NA())"));
      assertEquals("true", formula("=ISNA(NA())"));
      assertEquals("false", formula("=ISBLANK(A1)"));
      assertEquals("true", formula("=ISBLANK(A2)"));
      assertEquals("true", formula("=ISNONTEXT(A2)"));
      assertEquals("true", formula("=ISREF(A1)"));
      assertEquals("false", formula("=ISREF(1)"));
      // TYPE gives 64 for an array and 16 for an error.
      assertEquals("64", formula("=TYPE({1,2})"));
      assertEquals("16", formula("=TYPE(1/0)"));
      assertEquals("4", formula("=ERROR.TYPE(#REF!)"));
      // ERROR.TYPE of a value that is not an error is itself #N/A.
      assertEquals("#N/A", formula("=ERROR.TYPE(1)"));
      // N turns TRUE into 1, but text, even numeric text, into 0.
      assertEquals("1", formula("=N(TRUE())"));
      assertEquals("0", formula("=N(\"7\")"));
   }

   @Test
   public void cellAndInfoAnswerWhatTheViewerKnows() throws Exception {
      // Addresses are absolute, and a reference on another sheet carries the sheet's name.
      assertEquals("$AB$3", formula("=CELL(\"address\",AB3)"));
      assertEquals("Sheet2!$A$1", formula("=CELL(\"address\",Sheet2!A1)"));
      assertEquals("2", formula("=CELL(\"row\")"));
      // A1 is empty in this fresh workbook, hence type "b". Info types the viewer does not answer
      // give #VALUE!.
      assertEquals("b", formula("=CELL(\"type\",A1)"));
      assertEquals("#VALUE!", formula("=CELL(\"width\",A1)"));
      assertEquals("2", formula("=INFO(\"numfile\")"));
      assertEquals("#VALUE!", formula("=INFO(\"osversion\")"));
   }
}
