/*
 * Holds a conditional format's rules in a mutable, ordered list that callers fill directly.
 */
package com.tf.spreadsheet.doc.format;

import com.tf.cvcalc.doc.ConditionalRule;

import java.util.ArrayList;
import java.util.List;

/** A conditional format of the workbook's table: its rules. */
public class ConditionalFormat {

   public final List<ConditionalRule> rules = new ArrayList<ConditionalRule>();
}
