/*
 * Reduces a formula token tree to the cell areas it refers to, using a shared operand stack.
 * rebuild visits every child before its parent. Each leaf pushes one operand: an area, an area
 * list, an error, a string, a boolean, a number or null. Each intersection, union or range
 * operator pops two operands and pushes one combined result. Subclasses supply handleUnknown,
 * which sees each leaf before it is pushed and can abort the walk by throwing MemFuncException.
 * The stack and the active flag outlive a call, so reset clears both before a new tree is rebuilt.
 */
package com.tf.spreadsheet.doc.formula;

import com.tf.spreadsheet.doc.AreaList;
import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.util.AreaUtil;

import java.util.Stack;

public abstract class BaseMemPtgTreeRebuilder implements FormulaVisitor {
    protected boolean active;
    /**
     * Operand stack shared by all recursive rebuild calls; after a complete walk the formula's
     * result is the top entry.
     */
    protected Stack<Object> stack = new Stack<Object>();

    /**
     * Package-private, so only classes in this package can extend the rebuilder.
     */
    BaseMemPtgTreeRebuilder() {
    }
    
    /**
     * Must run before reusing the instance; otherwise operands left by an earlier or aborted walk
     * stay under the new ones.
     */
    final void reset(){
        active = false;
        stack.clear();
    }

    /**
     * These overloads hand the token back to its own accept. The SheetToken, OperatorToken,
     * BoolToken and ArrayToken overloads below do nothing.
     */
    @Override
    final public void visit(TokenVisitor token){
        token.accept(this);
    }
    @Override
    final public void visit(FunctionToken token) {
        token.accept(this);
    }
    @Override
    final public void visit(FunctionCallToken token) {
        token.accept(this);
    }
    @Override
    final public void visit(NameToken token) {
        token.accept(this);
    }
    @Override
    final public void visit(NumberToken token) {
        token.accept(this);
    }
    @Override
    final public void visit(SheetToken token) {
    }
    @Override
    final public void visit(ErrorToken token) {
        token.accept(this);
    }
    @Override
    final public void visit(OperatorToken token) {
    }
    @Override
    final public void visit(BoolToken token) {
    }
    @Override
    final public void visit(ArrayToken token) {
    }
    
    /**
     * Thrown by handleUnknown to stop a rebuild. Being a non-static inner class, each instance is
     * tied to an enclosing rebuilder.
     */
    class MemFuncException extends Exception {
    }
    
    /**
     * Post-order walk: children push their operands first, then this node consumes or adds to the
     * stack. Example: for an intersection node over two references, the two RefTokens push their
     * areas, then the node pops both and pushes their overlap. An operator with too few operands
     * beneath it makes pop throw EmptyStackException.
     */
    protected final void rebuild(FormulaElement token) throws MemFuncException {
        for (int i = 0; i < token.getChildCount(); i++) {
            this.rebuild(token.getChild(i));
        }
        byte ptg = token.getPtg();
        
        if (PtgUtil.isBinaryOperator(ptg)) {
            // The right operand was pushed last, so it comes off first; o1 is the left operand.
            Object o2 = stack.pop();
            Object o1 = stack.pop();
            if (ptg == 15) { // Intersection
                // An ErrorRange operand propagates unchanged, and the left one wins when both are
                // errors.
                if (o1 instanceof ErrorRange) {
                    stack.push(o1);
                } else if (o2 instanceof ErrorRange) {
                    stack.push(o2);
                } else if (o1 instanceof CellArea && o2 instanceof CellArea) {
                    CellArea a1 = (CellArea) o1, a2 = (CellArea) o2;
                    // Areas that do not overlap give ErrorValue code 0 rather than an empty area.
                    if (a1.intersects(a2)) {
                        CellArea r = new CellArea();
                        r.setIntersection(a1, a2);
                        stack.push(r);
                    } else {
                        stack.push(new ErrorValue((byte) 0));
                    }
                } else {
                    // Mixed or list operands: a single area is wrapped in a one-element list so
                    // both sides are handled the same way. Any operand that is neither a CellArea
                    // nor an AreaList fails the cast with ClassCastException.
                    AreaList l1, l2;
                    if (o1 instanceof CellArea) {
                        l1 = new AreaList();
                        l1.add((CellArea) o1);
                    } else {
                        l1 = (AreaList) o1;
                    }
                    if (o2 instanceof CellArea) {
                        l2 = new AreaList();
                        l2.add((CellArea) o2);
                    } else {
                        l2 = (AreaList) o2;
                    }
                    
                    // Every pair is intersected. Example: 2 areas against 3 areas yields up to 6
                    // pieces, in left-then-right order. Pairs that do not overlap are dropped.
                    AreaList common = new AreaList();
                    for (int i = 0; i < l1.size(); i++) {
                        CellArea a1 = l1.get(i);
                        for (int j = 0; j < l2.size(); j++) {
                            CellArea a2 = l2.get(j);
                            if (a1.intersects(a2)) {
                                CellArea a = new CellArea();
                                a.setIntersection(a1, a2);
                                common.add(a);
                            }
                        }
                    }
                    // No overlapping pair at all yields the same ErrorValue code 0 as two disjoint
                    // single areas.
                    if (common.size() > 0) {
                        stack.push(common);
                    } else {
                        stack.push(new ErrorValue((byte) 0));
                    }
                }
            } else if (ptg == 16) { // Union
                if (o1 instanceof ErrorRange) {
                    stack.push(o1);
                } else if (o2 instanceof ErrorRange) {
                    stack.push(o2);
                } else {
                    // Union concatenates both sides in order without merging overlaps. An operand
                    // that is neither a list nor an area adds nothing, so two such operands give
                    // an empty AreaList.
                    AreaList areas = new AreaList();
                    if (o1 instanceof AreaList) {
                        areas.addAll((AreaList) o1);
                    } else if (o1 instanceof CellArea) {
                        areas.add((CellArea) o1);
                    }
                    if (o2 instanceof AreaList) {
                        areas.addAll((AreaList) o2);
                    } else if (o2 instanceof CellArea) {
                        areas.add((CellArea) o2);
                    }
                    stack.push(areas);
                }
            } else if (ptg == 17) { // Range
                if (o1 instanceof ErrorRange) {
                    stack.push(o1);
                } else if (o2 instanceof ErrorRange) {
                    stack.push(o2);
                } else {
                    // Lists are first reduced to their bounding area. f1 or f2 stays null when an
                    // operand is neither kind, and that null is still handed to AreaUtil.getRange
                    // in every branch.
                    CellArea f1 = null, f2 = null;
                    if (o1 instanceof AreaList) {
                        f1 = ((AreaList) o1).getBoundingArea();
                    } else if (o1 instanceof CellArea) {
                        f1 = (CellArea) o1;
                    }
                    if (o2 instanceof AreaList) {
                        f2 = ((AreaList) o2).getBoundingArea();
                        stack.push(AreaUtil.getRange(f1, f2));
                    } else if (o2 instanceof CellArea) {
                        f2 = (CellArea) o2;
                        stack.push(AreaUtil.getRange(f1, f2));
                    } else {
                        stack.push(AreaUtil.getRange(f1, f2));
                    }
                }
            } else {
                // Binary operators other than intersection, union and range are not handled by
                // this rebuilder.
                throw new RuntimeException();
            }
        } else if (PtgUtil.isUnaryOperator(ptg)) {
            // Unary operators keep the stack depth but replace the operand with null, so no area
            // survives them.
            stack.pop();
            stack.push(null);
            
        } else {
            // The hook runs for every leaf before its operand is pushed, so a MemFuncException
            // leaves the stack without that leaf.
            this.handleUnknown(token);
            
            
            if (token instanceof RefToken) {
                RefToken t = (RefToken) token;
                stack.push(t.getReference());
                
            } else if (token instanceof ErrorToken && ((ErrorToken) token).value == 23) {
                stack.push(new ErrorValue((byte) 3));
                
            } else if (ptg == 22) {
                stack.push(null);
                
            } else if (ptg == 23) {
                // ptg 23 is treated as a StringToken and its text is pushed; other ptg values
                // tested here rely on the same kind of cast.
                stack.push(((StringToken) token).value);
                
            } else if (ptg == 28) {
                stack.push(ErrorValue.fromCode(((ErrorToken) token).value));
            
            } else if (ptg == 29) {
                stack.push(((BoolToken) token).value);
            
            } else if (token instanceof NumberToken) { // Double
                stack.push(new Double(((NumberToken) token).value));
            
            } else if (token instanceof SheetToken) {
                stack.push(null);
                
            } else if (token instanceof MissingArgToken) {
                // nothing to push
            } else {
                // Any other leaf token type is rejected with an unchecked exception.
                throw new RuntimeException();
            }
        }
    }

    /**
     * Called for every non-operator token in the tree; implementations may inspect it or throw
     * MemFuncException to abort.
     */
    protected abstract void handleUnknown(FormulaElement token) throws MemFuncException ;

}
