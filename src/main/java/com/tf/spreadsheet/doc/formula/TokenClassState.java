/*
 * Tracks a formula token's class in bits 5 and 6 of one byte (32 value, 64 reference, 96 array)
 * and leaves the other bits alone. classify seeds the byte from the first token it sees, then
 * picks the class from that token's range. The setters clear both class bits before setting one,
 * and the tests read only those two bits.
 */
package com.tf.spreadsheet.doc.formula;

/**
 * class state handling for parsed formulas
 */
public final class TokenClassState implements PdfEncrypter {
   private byte tokenClass;
   Object[][] values;

   public TokenClassState(Object[][] values) {
      this.values = values;
   }

   public TokenClassState(byte tokenClass, Object[][] values) {
      this.tokenClass = tokenClass;
      this.values = values;
   }

   @Override
   public final void classify(byte token) {
      // Only the first call seeds the byte; a token that TokenTable rejects makes the byte 35.
      if (this.tokenClass == 0) {
         if (TokenTable.isValid(token)) {
            this.tokenClass = token;
         } else {
            this.tokenClass = 35;
         }
      }

      // token is a signed byte, so any token of 128 or more unsigned is negative here and ends up
      // in the value class.
      if (token - 96 >= 0) {
         this.setClassArray();
      } else if (token - 64 >= 0) {
         this.setClassReference();
      } else {
         this.setClassValue();
      }
   }

   @Override
   public final void setClassArray() {
      // -97 is the complement of 96, so both class bits are cleared first; for example, 65 becomes
      // (65 & -97) | 96 = 97.
      this.tokenClass = (byte)((this.tokenClass & -97) | 96);
   }

   @Override
   public final void setClassReference() {
      this.tokenClass = (byte)((this.tokenClass & -97) | 64);
   }

   @Override
   public final void setClassValue() {
      this.tokenClass = (byte)((this.tokenClass & -97) | 32);
   }

   @Override
   public final boolean isClassValue() {
      return (this.tokenClass & 96) == 32;
   }

   @Override
   public final boolean isClassReference() {
      return (this.tokenClass & 96) == 64;
   }

   @Override
   public final boolean isClassArray() {
      return (this.tokenClass & 96) == 96;
   }

   @Override
   public final byte getTokenClass() {
      return this.tokenClass;
   }
}
