/*
 * Template for a built-in spreadsheet function. The evaluator enters through call, which replaces
 * left-out arguments with missingValue and reduces references to single values where getArgTypes
 * marks a value parameter, then hands over to the subclass's evaluate. The getters describe the
 * function to the compiler and evaluator and are overridden where a function differs. The
 * factories give evaluate reusable readers bound to one workbook, or a fresh ArgCollector. The
 * static helpers convert single arguments and signal failure with FunctionException codes.
 */
package com.tf.spreadsheet.doc.func;

import com.tf.spreadsheet.doc.AreaList;
import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.BlankArg;
import com.tf.spreadsheet.doc.formula.ErrorRange;
import com.tf.spreadsheet.doc.formula.ValueResolver;

/**
 * Base of the built-in functions. The evaluator calls {@link #evaluate} with the argument values
 * (Double, String, Boolean, ErrorValue, BlankArg, references as CellArea/RefValue/AreaList, or
 * arrays as Object[][]) and the place of the formula: sheet, row and column, then the place
 * within an array formula, the reference mode and whether the formula is an array formula.
 * A function answers a value or an ErrorValue.
 */
public abstract class AbstractFunction {
   /**
    * Upper bound on the argument count, and the default value of maxArgs.
    */
   public static final int MAX_ARG_COUNT = 255;
   public static final int DEFAULT_FLAGS = 0;
   /**
    * The default argMode of ArgCollector, which reads arrays typed as arguments the way it reads
    * ranges.
    */
   public static final int ARRAY_ARG_MODE = 1;
   /** the value of an argument left out, as in =PROB(A1:A3,B1:B3,1,) */
   public static final Object MISSING_ARG = BlankArg.INSTANCE;

   /** fewest arguments */
   protected int minArgs;
   /** most arguments */
   protected int maxArgs = MAX_ARG_COUNT;
   /** the function's index in the built-in table */
   protected int functionIndex = -1;
   protected int category;
   protected int flags = DEFAULT_FLAGS;
   /** the class of the result (value, reference, array) */
   protected int resultType;
   /** the class its arguments are taken in */
   protected int argumentClass;
   /** how ranges and arrays are passed in */
   protected int argMode;
   protected int helpId;
   /** the value that stands for an argument left out (null: the BlankArg itself) */
   protected Object missingValue;

   /**
    * These helpers are cached on the function instance and shared by every call to it. See
    * getArgEvaluator, createCollector and createChecker for when each one is replaced.
    */
   private ArgEvaluator argEvaluator;
   private ArgCollector argCollector;
   private ArgumentChecker argChecker;

   protected AbstractFunction() {
   }

   /**
    * Computes the function.
    *
    * @param sheet     the sheet the formula stands on
    * @param row       the formula's row
    * @param col       the formula's column
    * @param arrayRow  the row within an array formula's range
    * @param arrayCol  the column within an array formula's range
    * @param mode      the reference mode of the call
    * @param inArray   true for an array formula
    */
   protected abstract Object evaluate(Workbook book, Object[] args, int sheet, int row, int col,
                                      int arrayRow, int arrayCol, byte mode, boolean inArray);

   /** Runs the function for a formula at the given cell (the evaluator's entry). */
   public final Object call(Workbook book, Object[] args, int sheet, int row, int col) {
      int[] types = getArgTypes();
      for (int i = 0; i < args.length; i++) {
         // When missingValue is null the BlankArg stays in place, so evaluate sees MISSING_ARG
         // itself.
         if (missingValue != null && args[i] == BlankArg.INSTANCE) {
            args[i] = missingValue;
         }
         // a reference where the function takes a value (type 1; the last type repeats) is given as the cell's value
         if (types != null && types[Math.min(i, types.length - 1)] == 1 && (args[i] instanceof CellArea || args[i] instanceof AreaList)) {
            // Example: with types {0, 1}, every argument from the second on is resolved, because
            // the last entry repeats. A one-column reference there yields the cell in the
            // formula's row, and a block yields an ErrorValue with code 2.
            args[i] = ValueResolver.resolve(book, sheet, args[i], row, col);
         }
      }
      // The array position and mode are always passed as zero and inArray as false, so call only
      // ever runs the single-cell path.
      return evaluate(book, args, sheet, row, col, 0, 0, (byte) 0, false);
   }

   public final int getMinArgs() {
      return minArgs;
   }

   public final int getMaxArgs() {
      return maxArgs;
   }

   /** The kinds the arguments are taken as, one entry an argument position. */
   public int[] getArgTypes() {
      return null;
   }

   /** A second table of argument kinds (for references or optional arguments). */
   public int[] getAltArgTypes() {
      return null;
   }

   public int[] getResultTypes() {
      return null;
   }

   /** The arguments of an array formula call as arrays (functions that take arrays say how). */
   public Object[][] expandArrayArguments(Object[] args) {
      return null;
   }

   public int getResultType() {
      return resultType;
   }

   /** 1 for functions whose compiled token needs a fixed argument count. */
   public int getType() {
      return 0;
   }

   public int getCategory() {
      return category;
   }

   public int getMinArgCount() {
      return minArgs;
   }

   public int getDefinedArgCount() {
      return maxArgs;
   }

   public int getForceScalarArgMask() {
      return 0;
   }

   public int getParamMode() {
      return argMode;
   }

   public boolean isVolatile() {
      return false;
   }

   public boolean acceptsReferences() {
      return false;
   }

   public boolean acceptsArrays() {
      return false;
   }

   public boolean returnsReference() {
      return false;
   }

   public boolean isScalarOnly() {
      return true;
   }

   public boolean isThreadSafe() {
      return true;
   }

   public boolean isCacheable() {
      // A function that overrides isVolatile to return true becomes non-cacheable without
      // overriding this method too.
      return !isVolatile();
   }

   public boolean isOptimizationDisabled() {
      return false;
   }

   /** true for IF and CHOOSE, whose arguments are evaluated only as chosen. */
   public boolean isConditional() {
      return false;
   }

   /** The per-call helper that reads single numbers, made once for the function. */
   protected final ArgEvaluator getArgEvaluator(Workbook book) {
      // The evaluator is kept across calls and recreated only when a different workbook is passed.
      // Settings from an earlier call, such as the position and flags, therefore remain until the
      // caller sets them again.
      if (argEvaluator == null || argEvaluator.book != book) {
         argEvaluator = new ArgEvaluator(book);
      }
      return argEvaluator;
   }

   /** A fresh collector that flattens the arguments into numbers. */
   protected final ArgCollector createCollector(Workbook book) {
      // Unlike the evaluator and the checker, a new collector is made on every call. Its gathered
      // numbers would otherwise carry over, because nothing resets them.
      argCollector = new ArgCollector(book);
      return argCollector;
   }

   protected final ArgumentChecker createChecker(Workbook book) {
      if (argChecker == null || argChecker.book != book) {
         argChecker = new ArgumentChecker(book);
      }
      return argChecker;
   }

   /** Throws the first error among the arguments. */
   protected final void checkArguments(Object[] args) throws FunctionException {
      // Only top-level arguments are checked; errors held inside referenced cells or arrays are
      // not seen here.
      for (Object a : args) {
         if (a instanceof ErrorRange) {
            throw new FunctionException(((ErrorRange) a).getCode());
         }
      }
   }

   /** The argument as a reference; #VALUE! for anything else. */
   protected static CellArea toArea(Object arg) throws FunctionException {
      if (arg instanceof CellArea) {
         return (CellArea) arg;
      }
      if (arg instanceof ErrorRange) {
         throw new FunctionException(((ErrorRange) arg).getCode());
      }
      throw new FunctionException((byte) 2);
   }

   /** The argument's single value (a reference read at its cell). */
   protected final Object resolveValue(Workbook book, int sheet, Object arg) {
      // Row and column 0 are passed, so a range is intersected as if the formula stood at row 0,
      // column 0. For example, a one-column range yields a cell only when it covers row 0;
      // otherwise the result is an ErrorValue.
      return ValueResolver.resolve(book, sheet, arg, 0, 0);
   }

   /** Truncates toward zero. */
   protected static int toInt(Number n) {
      return n.intValue();
   }

   protected static int toInt(double d) {
      // The Java cast truncates toward zero and clamps to the int range, so -2.7 gives -2 and NaN
      // gives 0.
      return (int) d;
   }

   protected static long toLong(Number n) {
      return n.longValue();
   }

   /** A 1-based position as an index; #NUM! below 1. */
   protected static int toIndex(Number n) throws FunctionException {
      // intValue truncates first, so 1.9 gives 1, and 0.5 gives 0, which throws code 5.
      int i = n.intValue();
      if (i < 1) {
         throw new FunctionException((byte) 5);
      }
      return i;
   }
}
