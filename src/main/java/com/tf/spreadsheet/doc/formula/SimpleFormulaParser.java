/*
 * Final parser class that has no members.
 */
package com.tf.spreadsheet.doc.formula;

public final class SimpleFormulaParser
{
}
