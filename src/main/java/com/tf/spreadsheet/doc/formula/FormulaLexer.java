/*
 * Reads the whole formula text from the reader, then a recursive-descent Grammar turns it into a
 * FormulaElement tree. There is one method per precedence level; each calls the next tighter one
 * and loops for left-associative operators. The Grammar shares the lexer's reader and error
 * fields, and parse drains the reader, so reset must supply a fresh reader before each new parse.
 * Sheets, names, the sheet scope and sheet limits come from the TreeBuilder handed to parse, which
 * also receives the finished tree. Every syntax error goes through error, which records the
 * position before the ParseException is thrown.
 */
package com.tf.spreadsheet.doc.formula;

import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.RefValue;
import com.tf.spreadsheet.doc.func.FunctionTable;
import com.tf.spreadsheet.doc.parser.ParseException;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Reads formula text (English notation) and parses it with Excel's grammar into a tree of
 * tokens. Precedence, loosest first: comparison (= &lt;&gt; &lt; &gt; &lt;= &gt;=), &amp;, + -,
 * * /, ^, unary + and -, %, then the reference operators : and (inside parentheses) the
 * union ",". The last error's place and message are kept in errorLine/errorColumn/errorMessage.
 */
public final class FormulaLexer {
   /**
    * The error position is one-based and set by every parse failure. The line is always 1, because
    * the text is treated as a single line.
    */
   public int errorLine;
   public int errorColumn;
   public String errorMessage;

   private Reader reader;
   /**
    * There is one Grammar per lexer, and its text, position and builder are overwritten on each
    * parse.
    */
   private final Grammar grammar = new Grammar();

   public FormulaLexer(Reader reader) {
      reset(reader);
   }

   /**
    * Clears the last error, so a new parse never reports a stale message.
    */
   public void reset(Reader reader) {
      this.reader = reader;
      errorLine = 0;
      errorColumn = 0;
      errorMessage = null;
   }

   public Grammar getGrammar() {
      return grammar;
   }

   /** The recursive-descent parser over the lexer's text. */
   public final class Grammar {
      private String text;
      private int pos;
      private TreeBuilder builder;

      /** Parses the whole text (a leading = is allowed) and hands the tree to the builder. */
      public void parse(TreeBuilder builder, Object data) throws ParseException, FormulaException {
         // The builder is kept for the whole parse, because word and the range methods look up
         // sheets, names and sheet limits through it.
         this.builder = builder;
         StringBuilder sb = new StringBuilder();
         try {
            // Reads to the end of the stream. A reader that is already drained gives empty text,
            // which fails with "the formula ends too early".
            for (int c; (c = reader.read()) >= 0; ) {
               sb.append((char) c);
            }
         } catch (IOException e) {
            throw error("unreadable formula text");
         }
         text = sb.toString();
         pos = 0;
         skipSpace();
         // At most one '=' is skipped, so "==1" fails with "unexpected '='".
         if (peek() == '=') {
            pos++;
         }
         FormulaElement e = comparison();
         skipSpace();
         // Anything the grammar did not consume, such as a stray ')', is an error rather than
         // being dropped.
         if (pos < text.length()) {
            throw error("unexpected '" + text.charAt(pos) + "'");
         }
         builder.setTree(e);
      }

      private ParseException error(String message) {
         errorLine = 1;
         // The column is pos + 1, so the first character of the text is column 1.
         errorColumn = pos + 1;
         errorMessage = message;
         return new ParseException(message, pos + 1);
      }

      private char peek() {
         // Returns '\0' past the end, so callers can test the next character without a length
         // check.
         return pos < text.length() ? text.charAt(pos) : '\0';
      }

      private void skipSpace() {
         while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
         }
      }

      private boolean eat(String s) {
         // Spaces are skipped before every operator and separator, so "1 + 2" and "1+2" give the
         // same tree.
         skipSpace();
         if (text.startsWith(s, pos)) {
            pos += s.length();
            return true;
         }
         return false;
      }

      private FormulaElement binary(int ptg, FormulaElement a, FormulaElement b) {
         // Operator nodes are plain TokenVisitor nodes carrying the ptg, with the left operand
         // added first to match the written order.
         TokenVisitor t = new TokenVisitor((byte) ptg);
         t.addChild(a);
         t.addChild(b);
         return t;
      }

      private FormulaElement comparison() throws ParseException, FormulaException {
         FormulaElement e = concat();
         while (true) {
            int op;
            // The two-character operators are tried before '<' and '>'. Otherwise "<=" would be
            // read as '<' followed by an operand starting with '=', which fails.
            if (eat("<>")) {
               op = 0x0e;
            } else if (eat("<=")) {
               op = 0x0a;
            } else if (eat(">=")) {
               op = 0x0c;
            } else if (eat("<")) {
               op = 0x09;
            } else if (eat(">")) {
               op = 0x0d;
            } else if (eat("=")) {
               op = 0x0b;
            } else {
               return e;
            }
            // The loop makes comparisons left-associative, so 1=2=3 becomes (1=2)=3.
            e = binary(op, e, concat());
         }
      }

      private FormulaElement concat() throws ParseException, FormulaException {
         FormulaElement e = additive();
         // '&' binds looser than + and -, so "a"&1+2 joins "a" with the sum 3.
         while (eat("&")) {
            e = binary(0x08, e, additive());
         }
         return e;
      }

      private FormulaElement additive() throws ParseException, FormulaException {
         FormulaElement e = multiplicative();
         while (true) {
            // Left-associative: 1-2-3 builds (1-2)-3.
            if (eat("+")) {
               e = binary(0x03, e, multiplicative());
            } else if (eat("-")) {
               e = binary(0x04, e, multiplicative());
            } else {
               return e;
            }
         }
      }

      private FormulaElement multiplicative() throws ParseException, FormulaException {
         FormulaElement e = power();
         while (true) {
            if (eat("*")) {
               e = binary(0x05, e, power());
            } else if (eat("/")) {
               e = binary(0x06, e, power());
            } else {
               return e;
            }
         }
      }

      private FormulaElement power() throws ParseException, FormulaException {
         FormulaElement e = unary();
         // '^' is left-associative here, so 2^3^2 is (2^3)^2 = 64.
         while (eat("^")) {
            e = binary(0x07, e, unary());
         }
         return e;
      }

      private FormulaElement unary() throws ParseException, FormulaException {
         // Each operand of '^' comes through unary, so signs bind tighter than '^': -2^2 is (-2)^2
         // = 4. Stacked signs nest, so --1 is -(-1).
         if (eat("-")) {
            TokenVisitor t = new TokenVisitor((byte) 0x13);
            t.addChild(unary());
            return t;
         }
         if (eat("+")) {
            TokenVisitor t = new TokenVisitor((byte) 0x12);
            t.addChild(unary());
            return t;
         }
         FormulaElement e = range();
         // '%' applies after the reference operators and inside any sign, so -5% is -(5%), and
         // repeated % signs nest.
         while (eat("%")) {
            TokenVisitor t = new TokenVisitor((byte) 0x14);
            t.addChild(e);
            e = t;
         }
         return e;
      }

      private FormulaElement range() throws ParseException, FormulaException {
         // This ':' joins what reference() did not already merge, such as A1:B2:C3 or
         // Sheet1!A1:Sheet1!B2.
         FormulaElement e = primary();
         while (eat(":")) {
            FormulaElement b = primary();
            // Two references on the same sheets become one normalized area, from the first's start
            // corner to the second's end corner, so A1:B2:C3 gives A1:C3. Anything else, such as a
            // name or a function result, stays a range operator node (0x11).
            if (e instanceof RefToken && b instanceof RefToken && sameSheets((RefToken) e, (RefToken) b)) {
               CellArea x = ((RefToken) e).getArea();
               CellArea y = ((RefToken) b).getArea();
               // A 3-D first operand is copied, so the merged area is built from it; otherwise a
               // new plain area is used.
               CellArea a = x instanceof RefValue ? x.copy() : new CellArea();
               a.setArea(x.firstRowAbs, x.firstRow, y.lastRowAbs, y.lastRow, x.firstColAbs, x.firstCol, y.lastColAbs, y.lastCol);
               e = new RefToken(a.normalize());
            } else {
               e = binary(0x11, e, b);
            }
         }
         return e;
      }

      private boolean sameSheets(RefToken a, RefToken b) {
         CellArea x = a.getArea();
         CellArea y = b.getArea();
         // When only one side names sheets, the pair counts as same-sheet only if the 3-D side
         // comes first. So Sheet2!A1:B2:C3 merges, while A1:Sheet2!B2 becomes a range operator.
         if (x instanceof RefValue != y instanceof RefValue) {
            return !(y instanceof RefValue);
         }
         return !(x instanceof RefValue) || (((RefValue) x).firstSheet == ((RefValue) y).firstSheet
               && ((RefValue) x).lastSheet == ((RefValue) y).lastSheet);
      }

      private FormulaElement primary() throws ParseException, FormulaException {
         skipSpace();
         char c = peek();
         // Inside bare parentheses, ',' is the union operator (0x10). In a function call the same
         // ',' separates arguments instead, since function parses each argument with comparison.
         // The paren node (0x15) keeps the parentheses in the tree.
         if (c == '(') {
            pos++;
            FormulaElement e = comparison();
            while (eat(",")) {
               e = binary(0x10, e, comparison());
            }
            if (!eat(")")) {
               throw error("')' expected");
            }
            TokenVisitor paren = new TokenVisitor((byte) 0x15);
            paren.addChild(e);
            return paren;
         }
         if (c == '"') {
            return new StringToken(string());
         }
         if (c == '{') {
            return array();
         }
         if (c == '#') {
            return new ErrorToken(error());
         }
         if (Character.isDigit(c) || c == '.') {
            int start = pos;
            // a row range such as 1:3
            FormulaElement rows = rowRange(null);
            if (rows != null) {
               return rows;
            }
            // This is not a row range, so pos is put back and the text is read as a number. row()
            // refuses a row followed by '.', so 1.5 never starts a row.
            pos = start;
            return new NumberToken(number());
         }
         // Letters, '$', a quote, '_' or '\' start a name, a function, a boolean, a sheet prefix
         // or a cell reference; word tells them apart.
         if (c == '\'' || c == '$' || Character.isLetter(c) || c == '_' || c == '\\') {
            return word();
         }
         // Because peek gives '\0' at the end, the message tells a truncated formula apart from a
         // bad character.
         throw error(c == '\0' ? "the formula ends too early" : "unexpected '" + c + "'");
      }

      /**
       * Two quotes inside a literal stand for one, so "say ""hi""" yields say "hi". A missing
       * closing quote is reported at the end of the text.
       */
      private String string() throws ParseException {
         StringBuilder sb = new StringBuilder();
         pos++;
         while (true) {
            if (pos >= text.length()) {
               throw error("'\"' expected");
            }
            char c = text.charAt(pos++);
            if (c == '"') {
               if (peek() == '"') {
                  sb.append('"');
                  pos++;
               } else {
                  return sb.toString();
               }
            } else {
               sb.append(c);
            }
         }
      }

      private double number() throws ParseException {
         int start = pos;
         // Reads digits and dots, then an exponent only when 'e' is followed by a digit or a sign.
         // 2.5E-3 gives 0.0025; in 2e the 'e' is left over and then fails as unexpected.
         while (Character.isDigit(peek()) || peek() == '.') {
            pos++;
         }
         if ((peek() == 'e' || peek() == 'E') && pos + 1 < text.length()
               && (Character.isDigit(text.charAt(pos + 1)) || "+-".indexOf(text.charAt(pos + 1)) >= 0)) {
            pos += 2;
            while (Character.isDigit(peek())) {
               pos++;
            }
         }
         try {
            return Double.parseDouble(text.substring(start, pos));
         } catch (NumberFormatException e) {
            // pos goes back so that the error column points at the number's first character, for
            // example in 1.2.3.
            pos = start;
            throw error("not a number");
         }
      }

      /** An error literal: its file code. */
      private byte error() throws ParseException {
         // Advances by the matched literal's length and returns its file code. #NAME?, at text
         // position 2, gives localCodes[2].
         int i = ErrorValue.matchName(text.toCharArray(), pos);
         if (i < 0) {
            throw error("unknown error value");
         }
         pos += FormulaErrors.errorChars[i].length;
         return ErrorRange.localCodes[i];
      }

      private FormulaElement array() throws ParseException {
         // Skips the '{'. Each value is read, then the next character is always consumed as a
         // separator: ',' continues the row, while ';' or '}' closes it.
         pos++;
         ArrayList<Object[]> rows = new ArrayList<Object[]>();
         ArrayList<Object> row = new ArrayList<Object>();
         while (true) {
            skipSpace();
            char c = peek();
            Object v;
            if (c == '"') {
               v = string();
            } else if (c == '#') {
               v = new ErrorValue(ErrorValue.fromCode(error()).getCode());
            } else if (c == '-' || c == '+' || Character.isDigit(c) || c == '.') {
               // A leading sign is read here because array values do not go through unary, so {-1}
               // holds -1.0 directly.
               boolean neg = c == '-';
               if (c == '-' || c == '+') {
                  pos++;
               }
               double d = number();
               v = Double.valueOf(neg ? -d : d);
            } else if (text.regionMatches(true, pos, "TRUE", 0, 4)) {
               pos += 4;
               v = Boolean.TRUE;
            } else if (text.regionMatches(true, pos, "FALSE", 0, 5)) {
               pos += 5;
               v = Boolean.FALSE;
            } else {
               throw error("a constant expected in the array");
            }
            row.add(v);
            skipSpace();
            c = peek();
            // The separator is consumed before it is examined; the pos-- steps below move the
            // error column back onto it.
            pos++;
            if (c == ',') {
               continue;
            }
            rows.add(row.toArray());
            // Each finished row is checked against the first, so {1,2;3} fails at the '}' with the
            // length error.
            if (rows.get(0).length != row.size()) {
               pos--;
               throw error("the rows of the array differ in length");
            }
            row = new ArrayList<Object>();
            if (c == ';') {
               continue;
            }
            if (c == '}') {
               break;
            }
            // Any other separator, including the end of the text, is reported as a missing '}'.
            pos--;
            throw error("'}' expected");
         }
         // {1,2;3,4} becomes a 2x2 Object grid of Doubles.
         return new ArrayToken(rows.toArray(new Object[0][]));
      }

      /** A name, a function call, TRUE/FALSE or a reference (with its sheet). */
      private FormulaElement word() throws ParseException, FormulaException {
         int start = pos;
         int firstSheet = -1;
         int lastSheet = -1;
         String sheetName = null;
         // A sheet prefix is either a quoted name or unquoted name characters followed by '!',
         // optionally written as a span First:Last!.
         if (peek() == '\'') {
            sheetName = quotedName();
         } else {
            int p = pos;
            while (p < text.length() && isNameChar(text.charAt(p))) {
               p++;
            }
            // A ':' starts a sheet span only if the second name is followed by '!'. For A1:B2 no
            // '!' follows, so pos stays put and the text is parsed as a reference.
            if (p < text.length() && (text.charAt(p) == '!' || text.charAt(p) == ':')) {
               int q = p;
               if (text.charAt(q) == ':') {
                  q++;
                  while (q < text.length() && isNameChar(text.charAt(q))) {
                     q++;
                  }
               }
               if (q < text.length() && text.charAt(q) == '!') {
                  sheetName = text.substring(pos, q);
                  pos = q;
               }
            }
         }
         if (sheetName != null) {
            if (peek() != '!') {
               throw error("'!' expected");
            }
            pos++;
            // The name is split at its first ':', quoted or not, so 'Jan:Mar'!A1 spans from Jan to
            // Mar. A single sheet serves as both ends.
            String[] span = sheetName.split(":", 2);
            firstSheet = builder.findSheet(span[0]);
            lastSheet = span.length > 1 ? builder.findSheet(span[1]) : firstSheet;
            // An unknown sheet on either end gives a #REF! token (text position 5) instead of
            // failing the parse.
            if (firstSheet < 0 || lastSheet < 0) {
               return refError();
            }
         }
         FormulaElement ref = reference(sheetName != null, firstSheet, lastSheet);
         if (ref != null) {
            return ref;
         }
         if (sheetName == null) {
            // Without a sheet prefix, the name scan restarts at the word's first character. After
            // a prefix it starts just past the '!'.
            pos = start;
         }
         int p = pos;
         while (p < text.length() && isNameChar(text.charAt(p))) {
            p++;
         }
         String name = text.substring(pos, p);
         pos = p;
         skipSpace();
         // Spaces may sit between a function name and '(', since skipSpace has run. A
         // sheet-qualified word is never a call.
         if (sheetName == null && peek() == '(') {
            pos++;
            return function(name);
         }
         // Locale.ROOT keeps the upper-casing independent of the default locale, so "true" matches
         // TRUE everywhere.
         String upper = name.toUpperCase(Locale.ROOT);
         if (sheetName == null && (upper.equals("TRUE") || upper.equals("FALSE"))) {
            return new BoolToken(upper.equals("TRUE"));
         }
         // A sheet prefix scopes the name lookup to the first sheet named; otherwise the builder's
         // own sheet is the scope.
         final int index = builder.context.findName(name, sheetName != null ? firstSheet : builder.sheetIndex);
         if (index >= 0) {
            // a defined name (ptg 0x23, its index in the book's name table)
            return new TokenVisitor((byte) 0x23) {
               // Writes the ptg and then the name's index as a short, three bytes in all.
               @Override
               public void write(CVByteReadWriter writer) {
                  writer.writeByte(ptg);
                  writer.writeShort((short) index);
               }
            };
         }
         // A sheet-qualified word that is neither a reference nor a known name is a syntax error,
         // not #NAME?.
         if (sheetName != null) {
            throw error("a reference expected after the sheet name");
         }
         // a defined name that the workbook doesn't hold
         return new ErrorToken(ErrorRange.localCodes[2]);
      }

      private FormulaElement refError() {
         // skip the reference text after the unknown sheet
         while (pos < text.length() && (isNameChar(text.charAt(pos)) || text.charAt(pos) == '$' || text.charAt(pos) == ':')) {
            pos++;
         }
         return new ErrorToken(ErrorRange.localCodes[5]);
      }

      /**
       * Works like string: two quotes inside stand for one, so 'Q1''s'!A1 names the sheet Q1's.
       */
      private String quotedName() throws ParseException {
         StringBuilder sb = new StringBuilder();
         pos++;
         while (true) {
            if (pos >= text.length()) {
               throw error("''' expected");
            }
            char c = text.charAt(pos++);
            if (c == '\'') {
               if (peek() == '\'') {
                  sb.append('\'');
                  pos++;
               } else {
                  return sb.toString();
               }
            } else {
               sb.append(c);
            }
         }
      }

      private boolean isNameChar(char c) {
         // '.' and '\' count as name characters, so tax.rate is one word. cell(), column() and
         // row() use this test to refuse a match that runs on into a name.
         return Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '\\';
      }

      /** A1, $A$1, A:A or 1:1 at pos (not followed by '('); null, pos unchanged, when there is none. */
      private FormulaElement reference(boolean onSheet, int firstSheet, int lastSheet) {
         int start = pos;
         int[] cell = cell();
         CellArea a = null;
         if (cell != null && !(peek() == '(')) {
            a = new CellArea();
            // A single cell is stored as an area whose two corners are the same cell.
            a.setArea(cell[1] != 0, cell[0], cell[1] != 0, cell[0], cell[3] != 0, cell[2], cell[3] != 0, cell[2]);
            // A second cell after ':' widens the area. If none follows, pos returns to the ':' so
            // range can handle it, as in A1:Sheet2!B2.
            if (peek() == ':') {
               int back = pos;
               pos++;
               int[] end = cell();
               if (end != null) {
                  a.setArea(cell[1] != 0, cell[0], end[1] != 0, end[0], cell[3] != 0, cell[2], end[3] != 0, end[2]);
                  a.normalize();
               } else {
                  pos = back;
               }
            }
         } else {
            // With no cell here, whole columns (A:C) are tried, then whole rows (1:3), each
            // attempt starting from the same place.
            pos = start;
            FormulaElement cols = columnRange(firstSheet, lastSheet, onSheet);
            if (cols != null) {
               return cols;
            }
            pos = start;
            return rowRange(onSheet ? new int[] {firstSheet, lastSheet} : null);
         }
         // With a sheet prefix, the area becomes a 3-D RefValue carrying both sheet indexes.
         return new RefToken(onSheet ? sheetRef(firstSheet, lastSheet, a) : a);
      }

      private CellArea sheetRef(int firstSheet, int lastSheet, CellArea a) {
         RefValue v = new RefValue(firstSheet, a.firstRowAbs, a.firstRow, a.firstColAbs, a.firstCol,
                                   lastSheet, a.lastRowAbs, a.lastRow, a.lastColAbs, a.lastCol);
         return v;
      }

      /** [$]COL[$]ROW: {row, rowAbs, col, colAbs}, or null. */
      private int[] cell() {
         int p = pos;
         boolean colAbs = p < text.length() && text.charAt(p) == '$';
         if (colAbs) {
            p++;
         }
         int col = 0;
         int letters = 0;
         // At most three ASCII letters, read as bijective base-26: A is 1, Z is 26, AA is 27 and
         // XFD is 16384.
         while (p < text.length() && letters < 3 && Character.isLetter(text.charAt(p)) && text.charAt(p) < 128) {
            col = col * 26 + (Character.toUpperCase(text.charAt(p)) - 'A' + 1);
            p++;
            letters++;
         }
         if (letters == 0) {
            return null;
         }
         boolean rowAbs = p < text.length() && text.charAt(p) == '$';
         if (rowAbs) {
            p++;
         }
         int row = 0;
         int digits = 0;
         // At most eight digits, so the row cannot overflow an int before the range check.
         while (p < text.length() && Character.isDigit(text.charAt(p)) && digits < 8) {
            row = row * 10 + (text.charAt(p) - '0');
            p++;
            digits++;
         }
         // Only rows 1 to 1048576 and columns up to 16384 are accepted. A match that runs on into
         // name characters or '(' is not a cell, so LOG10( and ABC1X stay names.
         if (digits == 0 || row < 1 || row > 1048576 || col > 16384
               || (p < text.length() && (isNameChar(text.charAt(p)) || text.charAt(p) == '('))) {
            return null;
         }
         pos = p;
         // Returns zero-based indexes, so $B$3 gives {2, 1, 1, 1}.
         return new int[] {row - 1, rowAbs ? 1 : 0, col - 1, colAbs ? 1 : 0};
      }

      /** A:C (whole columns), or null. */
      private FormulaElement columnRange(int firstSheet, int lastSheet, boolean onSheet) {
         int[] a = column();
         // Both sides must be columns. A failed attempt may leave pos moved, and reference puts it
         // back.
         if (a == null || peek() != ':') {
            return null;
         }
         pos++;
         int[] b = column();
         if (b == null) {
            return null;
         }
         CellArea area = new CellArea();
         // Whole columns run from row 0 to the workbook's last row, with both row bounds absolute,
         // so A:C spans columns 0 to 2.
         area.setArea(true, 0, true, builder.workbook.getMaxRow(), a[1] != 0, a[0], b[1] != 0, b[0]);
         area.normalize();
         return new RefToken(onSheet ? sheetRef(firstSheet, lastSheet, area) : area);
      }

      private int[] column() {
         int p = pos;
         boolean abs = p < text.length() && text.charAt(p) == '$';
         if (abs) {
            p++;
         }
         int col = 0;
         int letters = 0;
         while (p < text.length() && letters < 3 && Character.isLetter(text.charAt(p)) && text.charAt(p) < 128) {
            col = col * 26 + (Character.toUpperCase(text.charAt(p)) - 'A' + 1);
            p++;
            letters++;
         }
         // Uses the same letter rule as cell(), but the letters must not be followed by a digit or
         // another name character, so A1 is not a column.
         if (letters == 0 || (p < text.length() && (isNameChar(text.charAt(p)) || text.charAt(p) == '('))) {
            return null;
         }
         pos = p;
         return new int[] {col - 1, abs ? 1 : 0};
      }

      /** 1:3 (whole rows), or null; sheets gives a 3-D reference's sheets. */
      private FormulaElement rowRange(int[] sheets) {
         int[] a = row();
         if (a == null || peek() != ':') {
            return null;
         }
         pos++;
         int[] b = row();
         if (b == null) {
            return null;
         }
         CellArea area = new CellArea();
         // Whole rows run from column 0 to the workbook's last column, so 1:3 spans rows 0 to 2.
         area.setArea(a[1] != 0, a[0], b[1] != 0, b[0], true, 0, true, builder.workbook.getMaxCol());
         area.normalize();
         return new RefToken(sheets != null ? sheetRef(sheets[0], sheets[1], area) : area);
      }

      private int[] row() {
         int p = pos;
         boolean abs = p < text.length() && text.charAt(p) == '$';
         if (abs) {
            p++;
         }
         int row = 0;
         int digits = 0;
         while (p < text.length() && Character.isDigit(text.charAt(p)) && digits < 8) {
            row = row * 10 + (text.charAt(p) - '0');
            p++;
            digits++;
         }
         // A row followed by a name character or '.' is refused, so neither 1.5 nor 1A is a row.
         if (digits == 0 || row < 1 || (p < text.length() && (isNameChar(text.charAt(p)) || text.charAt(p) == '.'))) {
            return null;
         }
         pos = p;
         return new int[] {row - 1, abs ? 1 : 0};
      }

      private FormulaElement function(String name) throws ParseException, FormulaException {
         ArrayList<FormulaElement> args = new ArrayList<FormulaElement>();
         skipSpace();
         // An empty list, as in F(), gives zero arguments rather than one missing argument.
         if (peek() == ')') {
            pos++;
         } else {
            while (true) {
               skipSpace();
               // An empty slot before ',' or ')' becomes a MissingArgToken, so IF(A1,,2) has three
               // arguments with the middle one missing.
               if (peek() == ',' || peek() == ')') {
                  args.add(new MissingArgToken());
               } else {
                  // Each argument is a full comparison, so commas here never form unions.
                  args.add(comparison());
               }
               if (eat(",")) {
                  continue;
               }
               if (eat(")")) {
                  break;
               }
               throw error("',' or ')' expected");
            }
         }
         // The lookup comes after the arguments are parsed. An unknown function still consumes its
         // text, then becomes #NAME? with its arguments dropped.
         int index = FunctionTable.getIndex(name);
         if (index < 0) {
            return new ErrorToken(ErrorRange.localCodes[2]);
         }
         FunctionToken f = new FunctionToken(index);
         for (FormulaElement a : args) {
            f.addChild(a);
         }
         // argCount records the written argument count, missing arguments included.
         f.argCount = args.size();
         return f;
      }
   }
}
