/*
 * Token wrapper that only passes its ptg byte to the TokenVisitor constructor.
 */
package com.tf.spreadsheet.doc.formula;

public class BytePtg extends TokenVisitor {
    
    public BytePtg(byte ptg) {
        super(ptg);
    }

}
