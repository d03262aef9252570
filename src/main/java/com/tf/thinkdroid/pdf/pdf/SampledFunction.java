/*
 * Identity function over 32 inputs and 32 outputs, with every domain fixed to 0 to 1 and no range
 * set. clone builds a fresh instance and copies the inherited fields through copyTo.
 */
package com.tf.thinkdroid.pdf.pdf;

final class SampledFunction extends PDFFunction {
   SampledFunction() {
      this.inputCount = 32;
      this.outputCount = 32;
      this.domain = new double[32][2];

      for(int index = 0; index < 32; ++index) {
         this.domain[index][0] = 0.0D;
         this.domain[index][1] = 1.0D;
      }

      this.hasRange = false;
   }

   @Override
   final void evaluate(double[] input, double[] output) {
      // passes every input through unchanged
      for(int index = 0; index < 32; ++index) {
         // Both arrays need at least 32 entries, and no domain clamping is applied.
         output[index] = input[index];
      }

   }

   @Override
   public final Object clone() {
      SampledFunction copy = new SampledFunction();
      super.copyTo(copy);
      return copy;
   }
}
