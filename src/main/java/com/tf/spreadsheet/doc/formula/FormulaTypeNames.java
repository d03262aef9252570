/*
 * Display names of formula element types, indexed by type number from None at 0.
 */
package com.tf.spreadsheet.doc.formula;

public interface FormulaTypeNames {
   String[] typeNames = new String[]{"None", "void", "BinaryOper", "UnaryOper", "Paren", "Function", "MissArg", "String", "Sheet", "Name", "Number", "Error", "Bool", "Array"};
}
