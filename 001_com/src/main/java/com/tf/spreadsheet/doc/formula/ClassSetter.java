package com.tf.spreadsheet.doc.formula;

/**
 * Gives each operand token its class: references that a function takes stay references (0x20
 * range), operands of operators and of the formula itself are values (0x40); array constants
 * are arrays (0x60). In names and shared formulas (kind 1 and 2) the formula's own result stays
 * a reference.
 */
final class ClassSetter {
   /** 0 cell formula, 1 shared formula, 2 other (names, array formulas) */
   byte kind;
   private final Object names;

   ClassSetter(Object names) {
      this.names = names;
   }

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
      if ((ptg & 0x60) != 0 && !PtgUtil.isArray(ptg)) {
         e.setPtg((byte) ((ptg & 0x1f) | cls));
      }
      int childClass = e instanceof FunctionToken ? 0x20 : 0x40;
      if (e.getPtg() == 0x15) {
         childClass = cls;
      }
      for (int i = 0; i < e.getChildCount(); i++) {
         set(e.getChild(i), childClass);
      }
   }
}
