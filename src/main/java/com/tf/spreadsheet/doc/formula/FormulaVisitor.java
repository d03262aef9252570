/*
 * Declares the void visitor that tokens call back through dispatch with visitor.visit(this), so
 * the overload chosen follows each token's own class.
 */
package com.tf.spreadsheet.doc.formula;

/**
 * Visits the tokens of a compiled formula's tree, one method a token kind.
 */
public interface FormulaVisitor {
   void visit(TokenVisitor token);

   void visit(StringToken token);

   void visit(FunctionToken token);

   void visit(FunctionCallToken token);

   void visit(NameToken token);

   void visit(NumberToken token);

   void visit(ErrorToken token);

   void visit(BoolToken token);

   void visit(ArrayToken token);

   void visit(SheetToken token);

   void visit(OperatorToken token);
}
