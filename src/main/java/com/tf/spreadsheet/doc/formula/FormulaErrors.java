/*
 * Holds the seven spreadsheet error texts, always in the order #DIV/0!, #N/A, #NAME?, #NULL!,
 * #NUM!, #REF!, #VALUE!, as character arrays. The static block fills them once when the class
 * loads. errorChars gets localized texts from the format locale's resources when the current
 * language is not English, Korean, Japanese or Chinese. errorDescChars gets the resource
 * descriptions, and the public *Text strings keep the English texts in every case.
 */
package com.tf.spreadsheet.doc.formula;

import com.tf.common.i18n.LocaleProvider;
import com.tf.spreadsheet.doc.ResourceStrings;
import com.tf.spreadsheet.doc.format.locale.LocaleData;

import java.util.Locale;

public final class FormulaErrors {
   public static final char[][] defaultErrorChars = new char[][]{{'#', 'D', 'I', 'V', '/', '0', '!'}, {'#', 'N', '/', 'A'}, {'#', 'N', 'A', 'M', 'E', '?'}, {'#', 'N', 'U', 'L', 'L', '!'}, {'#', 'N', 'U', 'M', '!'}, {'#', 'R', 'E', 'F', '!'}, {'#', 'V', 'A', 'L', 'U', 'E', '!'}};
   public static char[][] errorChars;
   public static char[][] errorDescChars;
   public static String divZeroText;
   public static String naText;
   public static String nameText;
   public static String nullText;
   public static String numText;
   public static String refText;
   public static String valueText;
   private static String divZeroString;
   private static String naString;
   private static String nameString;
   private static String nullString;
   private static String numString;
   private static String refString;
   private static String valueString;

   public static final boolean isLocalized() {
      // Compares references, not contents: it is true only when the static block installed a new
      // table, even if its texts equal the defaults.
      return errorChars != defaultErrorChars;
   }

   static {
      // These defaults stay if the language is skipped or loading fails.
      errorChars = defaultErrorChars;
      errorDescChars = defaultErrorChars;
      divZeroText = "#DIV/0!";
      naText = "#N/A";
      nameText = "#NAME?";
      nullText = "#NULL!";
      numText = "#NUM!";
      refText = "#REF!";
      valueText = "#VALUE!";
      divZeroString = new String(defaultErrorChars[0]);
      naString = new String(defaultErrorChars[1]);
      nameString = new String(defaultErrorChars[2]);
      nullString = new String(defaultErrorChars[3]);
      numString = new String(defaultErrorChars[4]);
      refString = new String(defaultErrorChars[5]);
      valueString = new String(defaultErrorChars[6]);
      Locale locale = LocaleProvider.getLocale();
      // Languages en, ko, ja and zh keep the built-in texts without reading LocaleData.
      if (!"en".equals(locale.getLanguage()) && !"ko".equals(locale.getLanguage()) && !"ja".equals(locale.getLanguage()) && !"zh".equals(locale.getLanguage())) {
         try {
            String[] values = LocaleData.getInstance(LocaleProvider.getFormatLocale()).resources.get("ErrorValues");
            if(values == null) {
               // Falls back to the default resources when the format locale defines no
               // ErrorValues.
               values = LocaleData.getDefaultResources().get("ErrorValues");
            }

            errorChars = new char[7][];
            errorChars[0] = values[0].toCharArray();
            errorChars[1] = values[1].toCharArray();
            errorChars[2] = values[2].toCharArray();
            errorChars[3] = values[3].toCharArray();
            errorChars[4] = values[4].toCharArray();
            errorChars[5] = values[5].toCharArray();
            errorChars[6] = values[6].toCharArray();
            divZeroString = new String(errorChars[0]);
            naString = new String(errorChars[1]);
            nameString = new String(errorChars[2]);
            nullString = new String(errorChars[3]);
            numString = new String(errorChars[4]);
            refString = new String(errorChars[5]);
            valueString = new String(errorChars[6]);
         } catch (Exception e) {
            // Any failure, such as fewer than seven entries or no ErrorValues at all, restores the
            // default table, so isLocalized() then returns false.
            errorChars = defaultErrorChars;
         }
      } else {
         errorChars = defaultErrorChars;
      }

      // Descriptions come from ResourceStrings for every locale, in the same seven-slot order as
      // errorChars.
      errorDescChars = new char[7][];
      errorDescChars[0] = ResourceStrings.getString("ID_ERR_DESC_DIV").toCharArray();
      errorDescChars[1] = ResourceStrings.getString("ID_ERR_DESC_NA").toCharArray();
      errorDescChars[2] = ResourceStrings.getString("ID_ERR_DESC_NAME").toCharArray();
      errorDescChars[3] = ResourceStrings.getString("ID_ERR_DESC_NULL").toCharArray();
      errorDescChars[4] = ResourceStrings.getString("ID_ERR_DESC_NUM").toCharArray();
      errorDescChars[5] = ResourceStrings.getString("ID_ERR_DESC_REF").toCharArray();
      errorDescChars[6] = ResourceStrings.getString("ID_ERR_DESC_VALUE").toCharArray();
   }
}
