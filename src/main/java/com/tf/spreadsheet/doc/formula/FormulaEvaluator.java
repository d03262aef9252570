package com.tf.spreadsheet.doc.formula;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.AreaList;
import com.tf.spreadsheet.doc.Cell;
import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.DefinedName;
import com.tf.spreadsheet.doc.RefValue;
import com.tf.spreadsheet.doc.Sheet;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.FunctionException;
import com.tf.spreadsheet.doc.func.FunctionTable;

import java.io.UnsupportedEncodingException;
import java.util.ArrayDeque;
import java.util.Locale;

/**
 * Computes a formula from its ptg bytes (the workbook's formula format: a 2-byte token length,
 * the tokens in operand-before-operator order, then the data of array constants) at a cell.
 * <p>
 * Results are Double, String, Boolean or ErrorValue (null for a reference to a blank cell).
 * Functions get their arguments as the tokens give them: references stay CellArea/RefValue
 * (AreaList for unions), literals are values, a left-out argument is BlankArg. References of the
 * array class are tables of values, and operators work on arrays element by element, as do
 * functions of the array class where they take a value.
 */
public final class FormulaEvaluator {
   /** formula type: a cell formula */
   public static final int CELL_FORMULA = 100;

   private static final String STRING_ENCODING = "UTF-8";

   private final Workbook book;

   public FormulaEvaluator(Workbook book) {
      this.book = book;
   }

   /** Computes the formula for the top-left cell of the sheet (no relative references). */
   public Object evaluate(int formulaType, byte[] ptg, int sheet) {
      return evaluateAt(formulaType, null, ptg, sheet, 0, 0);
   }

   /**
    * Computes the formula as it stands in a cell.
    *
    * @param context  unused hook for the caller's own state (may be null)
    */
   public Object evaluateAt(int formulaType, Object context, byte[] ptg, int sheet, int row, int col) {
      if (ptg == null || ptg.length < 2) {
         return new ErrorValue(ErrorCodes.ERROR_VALUE);
      }
      try {
         Object v = run(ptg, sheet, row, col);
         return toValue(v, sheet, row, col);
      } catch (FunctionException e) {
         return new ErrorValue(e.m_error);
      } catch (RuntimeException e) {
         TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);
         return new ErrorValue(ErrorCodes.ERROR_VALUE);
      }
   }

   /** The formula's result as the tokens leave it: a reference stays a CellArea or AreaList. */
   public Object evaluateOperand(byte[] ptg, int sheet) {
      if (ptg == null || ptg.length < 2) {
         return new ErrorValue(ErrorCodes.ERROR_VALUE);
      }
      try {
         return run(ptg, sheet, 0, 0);
      } catch (FunctionException e) {
         return new ErrorValue(e.m_error);
      } catch (RuntimeException e) {
         return new ErrorValue(ErrorCodes.ERROR_VALUE);
      }
   }

   private Object run(byte[] ptg, int sheet, int row, int col) throws FunctionException {
      CVByteReadWriter r = new CVByteReadWriter(book, ptg);
      int end = r.readUnsignedShort() + 2;
      int extras = end;
      ArrayDeque<Object> stack = new ArrayDeque<Object>();
      while (r.position < end) {
         byte t = r.readByte();
         if (PtgUtil.isBinaryOperator(t)) {
            Object b = stack.pop();
            Object a = stack.pop();
            stack.push(binary(t, a, b, sheet, row, col));
         } else if (PtgUtil.isUnaryOperator(t)) {
            Object a = stack.pop();
            a = a instanceof Object[][] ? a : value(a, sheet, row, col);
            if (a instanceof Object[][]) {
               // an array element by element: -x as 0-x, x% as x/100, +x as 0+x
               stack.push(t == 0x14 ? binary((byte) 0x06, a, 100.0, sheet, row, col)
                     : binary(t == 0x13 ? (byte) 0x04 : (byte) 0x03, 0.0, a, sheet, row, col));
            } else if (a instanceof ErrorRange) {
               stack.push(a);
            } else {
               double d = number(a);
               stack.push(t == 0x13 ? Double.valueOf(-d) : t == 0x14 ? Double.valueOf(d / 100) : Double.valueOf(d));
            }
         } else if (t == 0x15) {
            // parentheses: nothing to do
         } else if (t == 0x16) {
            stack.push(BlankArg.INSTANCE);
         } else if (t == 0x17) {
            int len = r.readUnsignedShort();
            try {
               stack.push(r.readString(len, STRING_ENCODING));
            } catch (UnsupportedEncodingException e) {
               throw new FunctionException(ErrorCodes.ERROR_VALUE);
            }
         } else if (t == 0x19) {
            int type = r.readUnsignedByte();
            if ((type & 0x04) != 0) {
               r.skip((r.readUnsignedShort() + 1) * 2);
            } else {
               r.skip(2);
            }
            if ((type & 0x10) != 0) {
               // a one-argument SUM stored as an attribute: sum the operand on the stack
               stack.push(call(4, new Object[] {stack.pop()}, sheet, row, col));
            }
         } else if (t == 0x1c) {
            stack.push(ErrorValue.fromCode(r.readByte()));
         } else if (t == 0x1d) {
            stack.push(Boolean.valueOf(r.readByte() != 0));
         } else if (t == 0x1e) {
            stack.push(Double.valueOf(r.readUnsignedShort()));
         } else if (t == 0x1f) {
            stack.push(Double.valueOf(r.readDouble()));
         } else if (PtgUtil.isArray(t)) {
            int cols = r.readUnsignedByte() + 1;
            int rows = r.readUnsignedShort() + 1;
            r.skip(4);
            int keep = r.position;
            r.position = extras;
            stack.push(readArray(r, rows, cols));
            extras = r.position;
            r.position = keep;
         } else if (PtgUtil.isFunction(t) || PtgUtil.isFunctionVar(t)) {
            int argc;
            int index;
            if (PtgUtil.isFunctionVar(t)) {
               argc = r.readUnsignedByte() & 0x7f;
               index = r.readUnsignedShort() & 0x7fff;
            } else {
               index = r.readUnsignedShort() & 0x7fff;
               AbstractFunction f = FunctionTable.getFunction(index);
               argc = f == null ? 0 : f.getMinArgs();
            }
            Object[] args = new Object[argc];
            for (int i = argc - 1; i >= 0; i--) {
               args[i] = stack.pop();
            }
            stack.push((t & 0x60) == 0x60 ? callEach(index, args, sheet, row, col) : call(index, args, sheet, row, col));
         } else if (PtgUtil.isRef(t) || PtgUtil.isRefN(t)) {
            CellArea a = new CellArea();
            r.readRef(a);
            if (PtgUtil.isRefN(t)) {
               offset(a, row, col);
            }
            stack.push(operand(t, a, sheet));
         } else if (PtgUtil.isArea(t) || PtgUtil.isAreaN(t)) {
            CellArea a = new CellArea();
            r.readArea(a);
            if (PtgUtil.isAreaN(t)) {
               offset(a, row, col);
            }
            stack.push(operand(t, a, sheet));
         } else if (PtgUtil.isRef3d(t)) {
            RefValue v = new RefValue();
            r.readRef3d(v);
            stack.push(operand(t, v, sheet));
         } else if (PtgUtil.isArea3d(t)) {
            RefValue v = new RefValue();
            r.readArea3d(v);
            stack.push(operand(t, v, sheet));
         } else if (PtgUtil.isRefErr(t) || PtgUtil.isRefErr3d(t)) {
            r.skip(PtgUtil.isRefErr3d(t) ? 10 : 8);
            stack.push(new ErrorValue(ErrorCodes.ERROR_REF));
         } else if (PtgUtil.isAreaErr(t) || PtgUtil.isAreaErr3d(t)) {
            r.skip(PtgUtil.isAreaErr3d(t) ? 18 : 16);
            stack.push(new ErrorValue(ErrorCodes.ERROR_REF));
         } else if (PtgUtil.isMemArea(t) || PtgUtil.isMemFunc(t)) {
            // the sub-expression that follows computes the reference
            r.skip(PtgUtil.isMemArea(t) ? 6 : 2);
         } else if (PtgUtil.isName(t)) {
            // a defined name: what its formula gives on its sheet
            DefinedName n = book.getNameTable().get(r.readUnsignedShort());
            Object v = run(n.getFormula(), Math.max(0, n.getSheetIndex()), row, col);
            stack.push(v instanceof CellArea ? operand(t, (CellArea) v, sheet) : v);
         } else {
            // tokens this evaluator doesn't know
            return new ErrorValue(ErrorCodes.ERROR_NAME);
         }
      }
      return stack.isEmpty() ? new ErrorValue(ErrorCodes.ERROR_VALUE) : stack.pop();
   }

   private static void offset(CellArea a, int row, int col) {
      if (!a.firstRowAbs) {
         a.firstRow += row;
      }
      if (!a.lastRowAbs) {
         a.lastRow += row;
      }
      if (!a.firstColAbs) {
         a.firstCol += col;
      }
      if (!a.lastColAbs) {
         a.lastCol += col;
      }
   }

   /**
    * A reference of the array class (0x60: within an operation that a function takes as an array)
    * as the table of its values.
    */
   private Object operand(byte t, CellArea a, int sheet) {
      if ((t & 0x60) != 0x60) {
         return a;
      }
      RangeValue v = ValueResolver.resolveArea(book, sheet, a);
      Object[][] m = new Object[v.getRowCount()][v.getColumnCount()];
      for (int i = 0; i < m.length; i++) {
         for (int j = 0; j < m[i].length; j++) {
            m[i][j] = v.getValue(i, j);
         }
      }
      return m;
   }

   /** Array constant data: per value a type byte, then the number, text, boolean or error. */
   private Object[][] readArray(CVByteReadWriter r, int rows, int cols) throws FunctionException {
      Object[][] a = new Object[rows][cols];
      for (int i = 0; i < rows; i++) {
         for (int j = 0; j < cols; j++) {
            int type = r.readUnsignedByte();
            switch (type) {
            case 0x01:
               a[i][j] = Double.valueOf(r.readDouble());
               break;
            case 0x02:
               try {
                  a[i][j] = r.readString(r.readUnsignedShort(), STRING_ENCODING);
               } catch (UnsupportedEncodingException e) {
                  throw new FunctionException(ErrorCodes.ERROR_VALUE);
               }
               break;
            case 0x04:
               a[i][j] = Boolean.valueOf(r.readByte() != 0);
               break;
            case 0x10:
               a[i][j] = ErrorValue.fromCode(r.readByte());
               break;
            default:
               a[i][j] = null;
            }
         }
      }
      return a;
   }

   private Object call(int index, Object[] args, int sheet, int row, int col) {
      AbstractFunction f = FunctionTable.getFunction(index);
      if (f == null) {
         return new ErrorValue(ErrorCodes.ERROR_NAME);
      }
      try {
         Object v = f.call(book, args, sheet, row, col);
         return v == null ? new ErrorValue(ErrorCodes.ERROR_VALUE) : v;
      } catch (RuntimeException e) {
         TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);
         return new ErrorValue(ErrorCodes.ERROR_VALUE);
      }
   }

   /**
    * A function of the array class (within what a function takes as an array) worked out element
    * by element over the arrays given where it takes a value, a one-row or one-column array repeating.
    */
   private Object callEach(int index, Object[] args, int sheet, int row, int col) {
      AbstractFunction f = FunctionTable.getFunction(index);
      int[] types = f == null ? null : f.getArgTypes();
      boolean[] each = new boolean[args.length];
      int rows = 0;
      int cols = 0;
      for (int i = 0; i < args.length && types != null; i++) {
         each[i] = types[Math.min(i, types.length - 1)] == 1 && args[i] instanceof Object[][];
         if (each[i]) {
            rows = Math.max(rows, ((Object[][]) args[i]).length);
            cols = Math.max(cols, ((Object[][]) args[i])[0].length);
         }
      }
      if (rows == 0) {
         return call(index, args, sheet, row, col);
      }
      Object[][] res = new Object[rows][cols];
      for (int i = 0; i < rows; i++) {
         for (int j = 0; j < cols; j++) {
            Object[] a = args.clone();
            for (int k = 0; k < a.length; k++) {
               a[k] = each[k] ? element(args[k], i, j) : a[k];
            }
            res[i][j] = value(call(index, a, sheet, row, col), sheet, row, col);
         }
      }
      return res;
   }

   /** A reference read at the cell (a one-row or one-column range at the formula's row or column). */
   private Object value(Object v, int sheet, int row, int col) {
      if (v instanceof CellArea || v instanceof AreaList) {
         return ValueResolver.resolve(book, sheet, v, row, col);
      }
      if (v instanceof Object[][]) {
         return ValueResolver.resolve(book, sheet, v, row, col);
      }
      if (v instanceof double[][]) {
         // a matrix result (MMULT, MINVERSE): its top-left value
         double[][] m = (double[][]) v;
         return m.length > 0 && m[0].length > 0 ? (Object) Double.valueOf(m[0][0]) : new ErrorValue(ErrorCodes.ERROR_VALUE);
      }
      if (v instanceof BlankArg) {
         return null;
      }
      if (v instanceof Cell) {
         return ((Cell) v).getValue(book);
      }
      return v;
   }

   private Object toValue(Object v, int sheet, int row, int col) {
      return value(v, sheet, row, col);
   }

   private double number(Object v) throws FunctionException {
      return ValueCoercer.toNumber(book, true, false, v);
   }

   private Object binary(byte t, Object a, Object b, int sheet, int row, int col) throws FunctionException {
      if (t >= 0x0f) {
         return reference(t, a, b);
      }
      if (a instanceof Object[][] || b instanceof Object[][]) {
         // an array (constant, or a reference of the array class) element by element
         Object[][] x = (Object[][]) (a instanceof Object[][] ? a : b);
         Object[][] y = b instanceof Object[][] ? (Object[][]) b : x;
         Object[][] res = new Object[Math.max(x.length, y.length)][Math.max(x[0].length, y[0].length)];
         for (int i = 0; i < res.length; i++) {
            for (int j = 0; j < res[i].length; j++) {
               res[i][j] = binary(t, element(a, i, j), element(b, i, j), sheet, row, col);
            }
         }
         return res;
      }
      a = value(a, sheet, row, col);
      b = value(b, sheet, row, col);
      if (a instanceof ErrorRange) {
         return a;
      }
      if (b instanceof ErrorRange) {
         return b;
      }
      if (t == 0x08) {
         return text(a) + text(b);
      }
      if (t >= 0x09) {
         int c = compare(a, b);
         switch (t) {
         case 0x09: return Boolean.valueOf(c < 0);
         case 0x0a: return Boolean.valueOf(c <= 0);
         case 0x0b: return Boolean.valueOf(c == 0);
         case 0x0c: return Boolean.valueOf(c >= 0);
         case 0x0d: return Boolean.valueOf(c > 0);
         default: return Boolean.valueOf(c != 0);
         }
      }
      double x;
      double y;
      try {
         x = number(a);
         y = number(b);
      } catch (FunctionException e) {
         return new ErrorValue(e.m_error);
      }
      double d;
      switch (t) {
      case 0x03: d = x + y; break;
      case 0x04: d = x - y; break;
      case 0x05: d = x * y; break;
      case 0x06:
         if (y == 0) {
            return new ErrorValue(ErrorCodes.ERROR_DIV0);
         }
         d = x / y;
         break;
      default:
         if (x == 0 && y == 0) {
            return new ErrorValue(ErrorCodes.ERROR_NUM);
         }
         if (x == 0 && y < 0) {
            return new ErrorValue(ErrorCodes.ERROR_DIV0);
         }
         d = Math.pow(x, y);
      }
      if (Double.isNaN(d) || Double.isInfinite(d)) {
         return new ErrorValue(ErrorCodes.ERROR_NUM);
      }
      return Double.valueOf(d);
   }

   /** An operand's element at (i, j): a one-row or one-column array repeats, a place outside it is #N/A. */
   private static Object element(Object v, int i, int j) {
      if (!(v instanceof Object[][])) {
         return v;
      }
      Object[][] m = (Object[][]) v;
      i = m.length == 1 ? 0 : i;
      j = m[0].length == 1 ? 0 : j;
      return i < m.length && j < m[i].length ? m[i][j] : new ErrorValue(ErrorCodes.ERROR_NA);
   }

   /** The reference operators: intersection (0x0f), union (0x10) and range (0x11). */
   private Object reference(byte t, Object a, Object b) {
      if (a instanceof ErrorRange) {
         return a;
      }
      if (b instanceof ErrorRange) {
         return b;
      }
      if (t == 0x10) {
         AreaList l = new AreaList();
         for (Object o : new Object[] {a, b}) {
            if (o instanceof AreaList) {
               l.addAll((AreaList) o);
            } else if (o instanceof CellArea) {
               l.add((CellArea) o);
            } else {
               return new ErrorValue(ErrorCodes.ERROR_VALUE);
            }
         }
         return l;
      }
      if (!(a instanceof CellArea) || !(b instanceof CellArea)) {
         return new ErrorValue(ErrorCodes.ERROR_VALUE);
      }
      CellArea x = (CellArea) a;
      CellArea y = (CellArea) b;
      CellArea res = x instanceof RefValue ? x.copy() : new CellArea();
      if (t == 0x0f) {
         if (!res.setIntersection(x, y)) {
            return new ErrorValue(ErrorCodes.ERROR_NULL);
         }
         return res;
      }
      res.set(x.firstRow, x.firstCol, x.lastRow, x.lastCol);
      res.union(y);
      return res;
   }

   /** Excel's order: numbers, then text (any case), then booleans; a blank is 0 or empty text. */
   private static int compare(Object a, Object b) {
      if (a == null) {
         a = b instanceof String ? "" : b instanceof Boolean ? Boolean.FALSE : Double.valueOf(0);
      }
      if (b == null) {
         b = a instanceof String ? "" : a instanceof Boolean ? Boolean.FALSE : Double.valueOf(0);
      }
      int ra = rank(a);
      int rb = rank(b);
      if (ra != rb) {
         return ra < rb ? -1 : 1;
      }
      if (a instanceof Number) {
         return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
      }
      if (a instanceof Boolean) {
         return Boolean.compare((Boolean) a, (Boolean) b);
      }
      return a.toString().toLowerCase(Locale.ROOT).compareTo(b.toString().toLowerCase(Locale.ROOT));
   }

   private static int rank(Object v) {
      return v instanceof Number ? 0 : v instanceof Boolean ? 2 : 1;
   }

   private static String text(Object v) {
      if (v == null) {
         return "";
      }
      if (v instanceof Boolean) {
         return ((Boolean) v).booleanValue() ? "TRUE" : "FALSE";
      }
      if (v instanceof Number) {
         return Cell.create(v).getText(null);
      }
      return v.toString();
   }
}
