/*
 * A plain settings holder: the fields are public and set directly, and the final getters give the
 * functions read access to them.
 */
package com.tf.spreadsheet.doc;

import java.util.Locale;

/**
 * A workbook's calculation settings that the functions read.
 */
public class CalcOptions {
   /** dates count from 1904-01-01 instead of 1900-01-01 */
   public boolean date1904;
   /** strict Excel compatibility in argument handling */
   public boolean strict;
   /** references are shown in A1 style (else R1C1) */
   public boolean a1 = true;
   /** text arguments that look like numbers are parsed as numbers */
   public boolean parsingEnabled = true;
   /** text comparisons respect case */
   public boolean caseSensitive;
   /** ranges are read column by column */
   public boolean columnMajor;
   /**
    * The JVM default locale is taken when the object is built; later changes to the default are
    * not seen.
    */
   public Locale locale = Locale.getDefault();

   public final boolean usesDate1904() {
      return date1904;
   }

   public final boolean isStrict() {
      return strict;
   }

   public final boolean isA1() {
      return a1;
   }

   public final boolean isParsingEnabled() {
      return parsingEnabled;
   }

   public final boolean isCaseSensitive() {
      return caseSensitive;
   }

   public final boolean isColumnMajor() {
      return columnMajor;
   }
}
