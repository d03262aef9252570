/*
 * Builds the formula tooling for one workbook: a formula parser tied to the workbook's document
 * context, with memory tracking on and the current locale, plus reference, operand and function
 * parsers. The getters return these same instances on every call.
 */
package com.tf.spreadsheet.doc.formula;

import com.tf.common.i18n.LocaleProvider;
import com.tf.spreadsheet.doc.RefValue;
import com.tf.spreadsheet.doc.Workbook;

public final class FormulaManager {
  protected transient RefValue tempPtgBuffer = new RefValue();
  protected transient RefValue outputPtgBuffer = new RefValue();
  protected Workbook book;
  protected FormulaParser parser;
  protected ReferenceParser referenceParser;
  protected OperandParser operandParser;
  protected FunctionParser functionParser;

  public FormulaManager(Workbook book) {
    this.book = book;
    // Passing true makes every compile run the ptg cleaner, and the locale decides whether formula
    // text is converted to English forms before parsing.
    this.parser = new FormulaParser(this.book, this.book.getDocContext(), true, LocaleProvider.getLocale());
    this.referenceParser = new ReferenceParser(this.book);
    this.operandParser = new OperandParser(this.book);
    this.functionParser = new FunctionParser(this.book);
  }

  public final FormulaParser getParser() {
    return this.parser;
  }

  public final OperandParser getOperandParser() {
    return this.operandParser;
  }

  public final FunctionParser getFunctionParser() {
    return this.functionParser;
  }
}
