/*
 * Abstract function base with a public byte type field that starts at zero.
 */
package com.tf.spreadsheet.doc.func;

public abstract class FFunction extends AbstractFunction {
   /**
    * type variable
    */
   public byte type = 0;
   
   /**
    * 생성자
    */
   public FFunction() {
      super();
   }
}
