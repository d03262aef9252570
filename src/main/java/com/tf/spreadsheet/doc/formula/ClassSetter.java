/*
 * Walks a formula tree top-down and rewrites the class bits of each token's ptg. Each child's
 * class is decided from its parent's token type, its parent's class and the function's argument
 * types. kind must be set before apply is called; until then it stays 0, the cell-formula case.
 */
package com.tf.spreadsheet.doc.formula;

/**
 * Gives each operand token its class: references that a function or a reference operator (range,
 * union, intersection) takes stay references (0x20 range), operands of other operators and of
 * the formula itself are values (0x40), but arrays (0x60)
 * within an operation or function that a function takes as an array, where a function's value
 * arguments are arrays too (it is worked out element by element); array constants are arrays
 * (0x60). In names and shared formulas (kind 1 and 2) the formula's own result stays a reference.
 */
final class ClassSetter {
   /** 0 cell formula, 1 shared formula, 2 other (names, array formulas) */
   byte kind;
   private final Object names;

   ClassSetter(Object names) {
      this.names = names;
   }

   /**
    * The node passed in keeps its own ptg; only its children and everything below them are
    * classed.
    */
   void apply(FormulaElement tree) {
      if (tree == null) {
         return;
      }
      for (int i = 0; i < tree.getChildCount(); i++) {
         set(tree.getChild(i), kind == 0 ? 0x40 : 0x20);
      }
   }

   private void set(FormulaElement e, int cls) {
      byte ptg = e.getPtg();
      // Tokens with no class bits, such as the operators below 0x20, keep their ptg, and so do
      // array tokens. Other tokens swap bits 0x60 for cls, so 0x44 with cls 0x20 becomes 0x24.
      if ((ptg & 0x60) != 0 && !PtgUtil.isArray(ptg)) {
         e.setPtg((byte) ((ptg & 0x1f) | cls));
      }
      // Uses the ptg read before the rewrite. A function's arguments and the operands of ptg 0x0f
      // to 0x11 start as references, whatever class the parent got.
      int childClass = e instanceof FunctionToken || ptg >= 0x0f && ptg <= 0x11 ? 0x20 : cls == 0x60 ? 0x60 : 0x40;
      // A parenthesis (0x15) passes its own class straight down to its content.
      if (e.getPtg() == 0x15) {
         childClass = cls;
      }
      for (int i = 0; i < e.getChildCount(); i++) {
         FormulaElement c = e.getChild(i);
         // An argument that is itself an operation taken as an array (type 2), or a value argument
         // under an array-class parent, becomes 0x60. If F takes type 2, the product in F(A1*2)
         // gets 0x60, and A1 below it does too, because cls is then 0x60.
         int type = argType(e, i);
         set(c, c.getChildCount() > 0 && type == 2 || cls == 0x60 && type == 1 ? 0x60 : childClass);
      }
   }

   /** How the function takes its i-th argument (1 value, 2 array; the last type repeats), else 0. */
   private static int argType(FormulaElement e, int i) {
      // Returns 0 for non-functions and for functions without a table entry. Past the end the last
      // type is reused, so types {1,2} give 2 for every argument from the second on.
      int[] types = e instanceof FunctionToken && ((FunctionToken) e).function != null ? ((FunctionToken) e).function.getArgTypes() : null;
      return types == null ? 0 : types[Math.min(i, types.length - 1)];
   }
}
