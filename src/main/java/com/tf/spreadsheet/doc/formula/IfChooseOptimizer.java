/*
 * Rewrites a parsed formula tree in place. Each visit handles children first, so inner calls are
 * rewritten before outer ones. In IF and CHOOSE calls it inserts marker tokens ahead of the
 * branches and a closing NoopToken. A SUM call with one argument is replaced in its parent by a
 * SumArgToken. Boolean and array tokens are left alone, and their children are not visited.
 */
package com.tf.spreadsheet.doc.formula;

import com.tf.spreadsheet.doc.func.FunctionTable;

public final class IfChooseOptimizer implements FormulaVisitor {
    private FunctionTable functionTable;

    @Override
    public final void visit(BoolToken token) {
    }

    IfChooseOptimizer(FunctionTable functionTable) {
        this.functionTable = functionTable;
    }

    @Override
    public final void visit(TokenVisitor token) {
        token.visitChildren(this);
    }

    @Override
    public final void visit(StringToken token) {
        token.visitChildren(this);
    }

    @Override
    public final void visit(FunctionToken token) {
        token.visitChildren(this);
        // Calls with no function, or with an index of 255 or more, are left unchanged.
        if (token.function != null && token.getFunctionIndex() < 255) {
            String name = FunctionTable.getName(token.getFunctionIndex());
            int index;
            // Trace for IF(c, a, b): IfArgToken goes in at 1, the loop steps past a, a NoopToken
            // goes in before b, and the final addChild gives c, IfArg, a, Noop, b, Noop. A missing
            // later branch gets no Noop in front of it.
            if (name.equals("IF")) {
                // Marker tokens go in front of each branch that is present.
                for(index = 1; index < token.getChildCount(); ++index) {
                    FormulaElement child = token.getChild(index);
                    if (index == 1) {
                        token.insertChild(index, new IfArgToken());
                        ++index;
                    } else {
                        if (child instanceof MissingArgToken) {
                            continue;
                        }

                        token.insertChild(index, new NoopToken());
                        ++index;
                    }
                }

                token.addChild(new NoopToken());
            } else if (name.equals("CHOOSE")) {
                // Same pattern as IF: ChooseArgToken after the index argument, a NoopToken before
                // each later choice that is present, and one more at the end.
                for(index = 1; index < token.getChildCount(); ++index) {
                    FormulaElement child = token.getChild(index);
                    if (index == 1) {
                        token.insertChild(index, new ChooseArgToken());
                        ++index;
                    } else {
                        if (child instanceof MissingArgToken) {
                            continue;
                        }

                        token.insertChild(index, new NoopToken());
                        ++index;
                    }
                }

                token.addChild(new NoopToken());
            } else if (name.equals("SUM")) {
                int argCount;
                if (token instanceof FunctionToken) {
                    argCount = ((FunctionToken)token).argCount;
                } else {
                    argCount = 0;
                    for(int i = 0; i < token.getChildCount(); ++i) {
                        FormulaElement child = token.getChild(i);
                        if (!(child instanceof MissingArgToken) || child instanceof SumArgToken) {
                            ++argCount;
                        }
                    }
                }

                // A single-argument SUM is replaced in its parent by a SumArgToken holding the same arguments.
                if (argCount == 1) {
                    SumArgToken sumToken = new SumArgToken();
                    FormulaElement parent = token.parent;
                    // The SUM token must have a parent; its position is kept so the replacement
                    // sits where the call was.
                    int position = parent.indexOfChild(token);
                    parent.removeChild(token);
                    parent.insertChild(position, sumToken);

                    for(int i = 0; i < token.getChildCount(); ++i) {
                        sumToken.addChild(token.getChild(i));
                    }
                }
            }

        }
    }

    @Override
    public final void visit(FunctionCallToken token) {
        token.visitChildren(this);
    }

    @Override
    public final void visit(NameToken token) {
        token.visitChildren(this);
    }

    @Override
    public final void visit(NumberToken token) {
        token.visitChildren(this);
    }

    @Override
    public final void visit(ErrorToken token) {
        token.visitChildren(this);
    }

    @Override
    public final void visit(ArrayToken token) {
    }

    @Override
    public final void visit(OperatorToken token) {
        token.visitChildren(this);
    }

    @Override
    public final void visit(SheetToken token) {
        token.visitChildren(this);
    }
}
