package com.tf.spreadsheet.doc.formula;

//! Formula - Name or label storage token implementation
/** Extended version of {@link ErrorNodeToken} which has label */
public class LabeledFormulaToken extends ErrorNodeToken {
   
   /** label */
   public String label;
   
   public LabeledFormulaToken(int id) {
      super(id);
   }

   /**
    * @see java.lang.Object#toString()
    */
   public String toString() {
      // A label that is still null prints as "null" after the base text.
      return super.toString() + " : " + this.label;
   }
}
