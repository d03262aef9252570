package com.tf.spreadsheet.doc;

/**
 * A worksheet (only the members its callers use so far).
 */
public class Sheet {

    /** The colour index of the sheet's tab. */
    public byte tabColor;
}
