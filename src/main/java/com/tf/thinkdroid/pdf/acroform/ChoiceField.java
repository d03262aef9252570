/*
 * Parses choice-field values and options for FormField.create, which picks this class for /Ch. An
 * array /V or /DV becomes a multi-string value, and any other value falls back to the base
 * parsing. The display string of each /Opt entry is read here, and isCombo tests a bit of the
 * inherited flags.
 */
package com.tf.thinkdroid.pdf.acroform;

import com.tf.thinkdroid.pdf.pdf.PDFArray;
import com.tf.thinkdroid.pdf.pdf.IndirectRef;
import com.tf.thinkdroid.pdf.pdf.PDFString;

final class ChoiceField extends FormField {
   @Override
   final FormField.FieldValue parseValue(Object value) {
      if(!(value instanceof PDFArray)) {
         return super.parseValue(value);
      } else {
         PDFArray arr = (PDFArray)value;
         String[] result = new String[arr.items.size()];

         for(int i = 0; i < result.length; ++i) {
            // Elements that are neither String nor PDFString stay null in result, and the
            // FieldValue array constructor copies those nulls.
            Object val = arr.getResolved(i);
            if(val instanceof String) {
               result[i] = (String)arr.getResolved(i);
            } else if(val instanceof PDFString) {
               result[i] = ((PDFString)val).value;
            }
         }

         return this.new FieldValue(result);
      }
   }

   /**
    * A pair array gives its display string at element 1; element 0 is the export value, which
    * getOptionExports reads. Entries of other types stay null.
    */
   @Override
   final String[] getOptionStrings(PDFArray optionsArray) {
      if(optionsArray != null && optionsArray.items.size() != 0) {
         String[] optionStrings = new String[optionsArray.items.size()];

         for(int i = 0; i < optionsArray.items.size(); ++i) {
            Object obj = optionsArray.getResolved(i);
            if(obj instanceof PDFString) {
               optionStrings[i] = ((PDFString)obj).value;
            } else if(obj instanceof PDFArray) {
               optionStrings[i] = ((PDFString)((PDFArray)obj).getResolved(1)).value;
            }
         }

         return optionStrings;
      } else {
         return null;
      }
   }

   @Override
   public final boolean isCombo() {
      // Both checks are inherited, so a kid with no /FT or /Ff of its own takes its parent's kind
      // 3 and bit 0x20000.
      return this.getKind() == 3 && this.hasFlag(131072);
   }

   ChoiceField(IndirectRef ref, int kind, FormField parent) {
      super(ref, kind, parent);
   }
}
