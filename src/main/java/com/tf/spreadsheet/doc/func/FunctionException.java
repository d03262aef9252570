package com.tf.spreadsheet.doc.func;

import com.tf.spreadsheet.doc.formula.ErrorCodes;

/**
 * 함수용 예외 클래스
 * @see ErrorCodes
 */
public class FunctionException
    extends Exception implements ErrorCodes {
   /** error */
   public byte m_error = ERROR_NA;

   /**
    * 생성자
    * @param error error code
    */
   public FunctionException(byte error) {
      super();
      // This always replaces the default of 6, so the field holds the given code.
      this.m_error = error;
   }
}
