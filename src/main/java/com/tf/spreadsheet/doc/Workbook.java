/*
 * Central model object that owns the sheets, the shared strings, the reference tables, and the
 * formatting and calculation state that cells and formulas look up by index. A loader calls
 * setSheetCount and then initSheets to build the sheets, while addSheet grows the list one sheet
 * at a time. createSheet is the only place sheets are made, so a subclass can supply its own kind.
 * Strings are interned by addString so that equal texts share one index. The parse context and the
 * formula manager are built on first request and then reused, and createValue uses the manager to
 * turn typed text into a cell value.
 */
package com.tf.spreadsheet.doc;

import com.tf.spreadsheet.doc.format.CellFormatTable;
import com.tf.spreadsheet.doc.format.ColorTable;
import com.tf.spreadsheet.doc.format.FormatTable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The engine's workbook: its sheets, the shared string table, the sheet-info and sheet-ref
 * tables that 3-D references go through, the format tables and the calculation options.
 */
public class Workbook {
   /**
    * These are last valid 0-based indexes, so a legacy sheet has 65536 rows and 256 columns and an
    * OOXML one has 1048576 rows and 16384 columns; getMaxRow and getMaxCol choose between them by
    * isXlsx at call time.
    */
   public static final int XLS_MAX_ROW = 65535;
   public static final int XLS_MAX_COL = 255;
   public static final int XLSX_MAX_ROW = 1048575;
   public static final int XLSX_MAX_COL = 16383;

   protected final ArrayList<Sheet> sheets = new ArrayList<Sheet>();
   /**
    * Only holds what setSheetCount asked for until initSheets uses it; getSheetCount reports
    * sheets.size() instead, and addSheet keeps the two equal.
    */
   protected int sheetCount;
   protected int activeSheetIndex;
   /** true for a book read from (or shaped like) an OOXML file: bigger sheets */
   public boolean isXlsx;

   private final ArrayList<String> strings = new ArrayList<String>();
   /**
    * Reverse index of strings, updated together with it in addString, so that each text maps to
    * its position in the list.
    */
   private final HashMap<String, Integer> stringIndexes = new HashMap<String, Integer>();

   public final SheetTable sheetInfos = new SheetTable();
   public final SheetRefTable sheetRefs = new SheetRefTable();

   /** the cell formats (XF records) by index */
   public CellFormatTable cellFormats = new CellFormatTable();
   /** the fonts by index */
   public FormatTable formatTable = new FormatTable(this);
   /** the differential formats (DXF) that conditional formats refer to by index */
   public final java.util.ArrayList<com.tf.spreadsheet.doc.format.DifferentialCellFormat> dxfTable =
         new java.util.ArrayList<com.tf.spreadsheet.doc.format.DifferentialCellFormat>();
   /** the RGB of the theme's colours (dk1, lt1, dk2, lt2, accent1-6, hlink, folHlink), or null */
   private int[] theme;
   /** the number formats by index, and what formats values by them */
   public final com.tf.spreadsheet.doc.format.FormatList numberFormats = new com.tf.spreadsheet.doc.format.FormatList();
   public final com.tf.spreadsheet.doc.format.NumberFormatter formatter = new com.tf.spreadsheet.doc.format.NumberFormatter(this);
   protected final ColorTable colorTable = new ColorTable();

   protected final CalcOptions calcOptions = new CalcOptions();

   public Workbook() {
      // Registers the book itself first, so its sheet-info entry exists before any reference is
      // added.
      sheetInfos.addLocal(new SheetInfo(this));
   }

   /** Creates the sheet for an index; the viewer's workbook makes its own kind. */
   protected Sheet createSheet(int index) {
      return new Sheet(this, index);
   }

   public void setSheetCount(int count) {
      this.sheetCount = count;
   }

   /** Creates the sheets that setSheetCount asked for. */
   public void initSheets() {
      // Rebuilds from scratch: sheets made earlier are discarded, and each new sheet gets its
      // position as its index.
      sheets.clear();
      for (int i = 0; i < sheetCount; i++) {
         sheets.add(createSheet(i));
      }
   }

   /** Adds a new sheet at the end and gives it. */
   public Sheet addSheet(String name) {
      // The new sheet's index is the current size, which is the position the sheet takes once it
      // is added below.
      Sheet s = createSheet(sheets.size());
      if (name != null) {
         s.setName(name);
      }
      sheets.add(s);
      sheetCount = sheets.size();
      return s;
   }

   public Sheet getSheet(int index) {
      // An index out of range gives null rather than throwing, and getActiveSheet passes that null
      // on when the active index is stale.
      return index >= 0 && index < sheets.size() ? sheets.get(index) : null;
   }

   public final int getSheetCount() {
      return sheets.size();
   }

   public final int indexOfSheet(String name) {
      for (int i = 0; i < sheets.size(); i++) {
         // The comparison ignores case and the first match wins, so "Sheet1" finds a sheet named
         // "SHEET1".
         if (sheets.get(i).getName().equalsIgnoreCase(name)) {
            return i;
         }
      }
      return -1;
   }

   public final String[] getSheetNames() {
      String[] names = new String[sheets.size()];
      for (int i = 0; i < names.length; i++) {
         names[i] = sheets.get(i).getName();
      }
      return names;
   }

   public final int getActiveSheetIndex() {
      return activeSheetIndex;
   }

   public void setActiveSheetIndex(int index) {
      this.activeSheetIndex = index;
   }

   public Sheet getActiveSheet() {
      return getSheet(activeSheetIndex);
   }

   /** Adds text to the shared string table (once) and gives its index. */
   public final int addString(String s) {
      // Example: adding "a", then "b", then "a" again gives 0, 1 and 0; the list keeps one copy of
      // each distinct text.
      Integer i = stringIndexes.get(s);
      if (i != null) {
         return i;
      }
      strings.add(s);
      stringIndexes.put(s, strings.size() - 1);
      return strings.size() - 1;
   }

   public final String getString(int index) {
      // Any index outside the table yields empty text instead of an exception.
      return index >= 0 && index < strings.size() ? strings.get(index) : "";
   }

   public final int getMaxRow() {
      return isXlsx ? XLSX_MAX_ROW : XLS_MAX_ROW;
   }

   public final int getMaxCol() {
      return isXlsx ? XLSX_MAX_COL : XLS_MAX_COL;
   }

   public final CalcOptions getCalcOptions() {
      return calcOptions;
   }

   /** reads numbers typed as text in the user's notation */
   public final com.tf.spreadsheet.doc.util.NumberParser numberParser = new com.tf.spreadsheet.doc.util.NumberParser();
   /** the defined names' texts, as the loaders read them */
   protected final java.util.List<String> definedNames = new java.util.ArrayList<String>();
   private com.tf.spreadsheet.doc.formula.ParseContext docContext;
   private com.tf.spreadsheet.doc.formula.FormulaManager formulaManager;

   /** the defined names with their formulas */
   private final NameTable nameTable = new NameTable();

   public final NameTable getNameTable() {
      return nameTable;
   }

   /** The defined names of the book. */
   public final java.util.List<String> getNames() {
      return definedNames;
   }

   /** What the formula compiler looks sheet names up in. */
   public final com.tf.spreadsheet.doc.formula.ParseContext getDocContext() {
      // Created on the first call and kept, so all later callers share one context.
      if (docContext == null) {
         docContext = new com.tf.spreadsheet.doc.formula.ParseContext(this);
      }
      return docContext;
   }

   /** The book's formula compiler and reference parsers, made when first asked. */
   public final com.tf.spreadsheet.doc.formula.FormulaManager getFormulaManager() {
      // Built the same lazy way: one manager per workbook, made the first time it is needed.
      if (formulaManager == null) {
         formulaManager = new com.tf.spreadsheet.doc.formula.FormulaManager(this);
      }
      return formulaManager;
   }

   public final int[] getTheme() {
      return theme;
   }

   /**
    * Stores the given array itself; getTheme returns that same array, so later changes to it show
    * through.
    */
   public final void setTheme(int[] theme) {
      this.theme = theme;
   }

   public final ColorTable getColorTable() {
      return colorTable;
   }

   /**
    * The value that typed or imported text stands for: a formula (text starting with = that
    * compiles, as a FormulaCell to be placed), a number, TRUE/FALSE, an error literal, or else
    * the text itself.
    */
   public Object createValue(String text) {
      String t = text.trim();
      // Only text longer than a lone '=' is tried as a formula; a lone '=' falls through the other
      // tests and is returned as text.
      if (t.length() > 1 && t.charAt(0) == '=') {
         try {
            // The formula is compiled relative to the active sheet, so the result depends on
            // getActiveSheetIndex at the time of the call.
            byte[] tokens = getFormulaManager().getParser().compileFormula(t, getActiveSheetIndex(), true);
            return new FormulaCell(tokens, 0, 0);
         } catch (com.tf.spreadsheet.doc.formula.FormulaException e) {
            // A formula that fails to compile becomes plain text, keeping the untrimmed original.
            return text;
         }
      }
      if (t.equalsIgnoreCase("TRUE")) {
         return Boolean.TRUE;
      }
      if (t.equalsIgnoreCase("FALSE")) {
         return Boolean.FALSE;
      }
      if (t.startsWith("#")) {
         // parseCode gives a negative code for text that is no known error literal; such text goes
         // on to the number test and then comes back as text.
         byte code = com.tf.spreadsheet.doc.formula.ErrorValue.parseCode(t);
         if (code >= 0) {
            return com.tf.spreadsheet.doc.formula.ErrorValue.fromCode(code);
         }
      }
      // The pattern accepts forms such as 12, -3.5, .5, 7. and 1e-3 but rejects 1,000, NaN and
      // hex, so Double.valueOf cannot fail here; anything the pattern rejects is returned as text.
      if (t.matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?")) {
         return Double.valueOf(t);
      }
      // Returns the caller's text rather than the trimmed copy, so surrounding spaces are kept.
      return text;
   }

   private final java.util.Map<Integer, com.tf.spreadsheet.doc.text.FontRun[]> textRuns =
         new java.util.HashMap<Integer, com.tf.spreadsheet.doc.text.FontRun[]>();

   /** The font runs of the string at the index (rich text), or null for plain text. */
   public final com.tf.spreadsheet.doc.text.FontRun[] getTextRuns(int stringIndex) {
      // Keyed by shared-string index; a string with no entry reads as plain text.
      return textRuns.get(Integer.valueOf(stringIndex));
   }

}
