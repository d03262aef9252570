/*
 * Classifies raw ptg bytes. Operators and constants are tested on the raw byte. Operand kinds go
 * through base, which strips the class bits, so the reference, value and array forms of a token
 * all pass the same test.
 */
package com.tf.spreadsheet.doc.formula;

/**
 * Kinds of formula tokens by their ptg id. Operand tokens come in three classes (reference,
 * value, array: +0x20, +0x40, +0x60); the low 5 bits tell the token.
 */
public final class PtgUtil {
   private PtgUtil() {
   }

   private static int base(byte ptg) {
      // A byte with neither class bit set gives -1, which no test matches. For example, 0x24 &
      // 0x60 is 0x20 with low bits 0x04, so isRef is true; 0x44 and 0x64 also give 0x04, while
      // 0x19 gives -1.
      return (ptg & 0x60) != 0 ? (ptg & 0x1f) : -1;
   }

   /** Operators from + (0x03) to the range operator (0x11). */
   public static boolean isBinaryOperator(byte ptg) {
      // Tested on the raw byte, so any byte with class bits fails it.
      return ptg >= 0x03 && ptg <= 0x11;
   }

   /** Unary plus, minus and percent. */
   public static boolean isUnaryOperator(byte ptg) {
      return ptg >= 0x12 && ptg <= 0x14;
   }

   /** String, error, boolean, integer and number literals. */
   public static boolean isConstant(byte ptg) {
      // Also raw: 0x17 and 0x1c to 0x1f have no class bits, so base would give -1 for them.
      return ptg == 0x17 || (ptg >= 0x1c && ptg <= 0x1f);
   }

   public static boolean isArray(byte ptg) {
      return base(ptg) == 0x00;
   }

   public static boolean isFunction(byte ptg) {
      return base(ptg) == 0x01;
   }

   public static boolean isFunctionVar(byte ptg) {
      return base(ptg) == 0x02;
   }

   public static boolean isName(byte ptg) {
      return base(ptg) == 0x03;
   }

   public static boolean isRef(byte ptg) {
      return base(ptg) == 0x04;
   }

   public static boolean isArea(byte ptg) {
      return base(ptg) == 0x05;
   }

   public static boolean isMemArea(byte ptg) {
      return base(ptg) == 0x06;
   }

   public static boolean isMemFunc(byte ptg) {
      return base(ptg) == 0x09;
   }

   public static boolean isRefErr(byte ptg) {
      return base(ptg) == 0x0a;
   }

   public static boolean isAreaErr(byte ptg) {
      return base(ptg) == 0x0b;
   }

   public static boolean isRefN(byte ptg) {
      return base(ptg) == 0x0c;
   }

   public static boolean isAreaN(byte ptg) {
      return base(ptg) == 0x0d;
   }

   public static boolean isNameX(byte ptg) {
      // Only bytes with class bits reach this: 0x39, 0x59 or 0x79 give 0x19, while a bare 0x19
      // gives -1.
      return base(ptg) == 0x19;
   }

   public static boolean isRef3d(byte ptg) {
      // RefToken's 0x3A falls here and its 0x3B in isArea3d, through low bits 0x1a and 0x1b.
      return base(ptg) == 0x1a;
   }

   public static boolean isArea3d(byte ptg) {
      return base(ptg) == 0x1b;
   }

   public static boolean isRefErr3d(byte ptg) {
      return base(ptg) == 0x1c;
   }

   public static boolean isAreaErr3d(byte ptg) {
      return base(ptg) == 0x1d;
   }
}
