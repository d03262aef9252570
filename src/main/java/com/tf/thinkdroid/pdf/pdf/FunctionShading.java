/*
 * Holds the inputs of one shading (type code, color space, domain, the t0 and t1 values,
 * dictionary, matrix and function input) for the Shading base, and clone builds an independent
 * copy through the empty constructor.
 */
package com.tf.thinkdroid.pdf.pdf;

/**
 * Copies the first four domain entries and the first six matrix entries, so shorter arrays throw.
 * clone copies those arrays but shares dict and function.
 */
final class FunctionShading extends Shading {
   int shadingType;
   private int colorSpace;
   float[] domain = new float[4];
   float t0;
   float t1;
   PDFDict dict;
   float[] matrix = new float[6];
   PdfInput function;

   FunctionShading(int shadingType, int colorSpace, float[] domain, float t0, float t1, PDFDict dict, float[] matrix, PdfInput function) {
      // The value passed to the base is always 1, whatever shadingType is given.
      super(1);
      this.shadingType = shadingType;
      this.colorSpace = colorSpace;

      int index;
      for(index = 0; index < 4; ++index) {
         this.domain[index] = domain[index];
      }

      this.t0 = t0;
      this.t1 = t1;
      this.dict = dict;

      for(index = 0; index < 6; ++index) {
         this.matrix[index] = matrix[index];
      }

      this.function = function;
   }

   /**
    * Used only by clone, which fills every field afterwards.
    */
   FunctionShading() {
   }

   @Override
   public final Object clone() {
      FunctionShading copy = new FunctionShading();
      // Copies the base-class state first, before this class's own fields are set.
      super.copyTo(copy);
      copy.shadingType = this.shadingType;
      copy.colorSpace = this.colorSpace;
      // Replaces the zero-filled array from the field initializer, so edits to the copy's domain
      // leave the original unchanged.
      copy.domain = this.domain.clone();
      copy.t0 = this.t0;
      copy.t1 = this.t1;
      copy.dict = this.dict;
      copy.matrix = this.matrix.clone();
      copy.function = this.function;
      return copy;
   }
}
