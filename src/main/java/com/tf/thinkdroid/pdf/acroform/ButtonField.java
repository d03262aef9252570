/*
 * Button-kind field whose push-button and radio tests read flag bits and type code inherited
 * through the parent chain.
 */
package com.tf.thinkdroid.pdf.acroform;

import com.tf.thinkdroid.pdf.pdf.IndirectRef;

public final class ButtonField extends FormField {
   @Override
   public final boolean isPushButtonFlag() {
      return this.getKind() == 1 && this.hasFlag(65536);
   }

   @Override
   public final boolean isRadioFlag() {
      // Radio requires bit 32768 set and bit 65536 clear on the inherited flags.
      return this.getKind() == 1 && this.isNotComb(65536) && this.hasFlag(32768);
   }

   @Override
   public final FormField.FieldValue getEffectiveValue() {
      return super.getEffectiveValue();
   }

   ButtonField(IndirectRef ref, int kind, FormField parent) {
      super(ref, kind, parent);
   }
}
