/*
 * Parses a guide formula text into an operator and its arguments: the first whitespace-separated
 * token selects a Type through fromOperator, and every further token becomes a FormulaArgument.
 * Only the syntax is read here; nothing in this class evaluates a formula.
 */
package com.tf.drawing.openxml.drawingml.defaultImpl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * A guide formula of a DrawingML geometry (a:gd fmla), such as "*&#47; w adj1 100000" (multiply, then divide).
 */
public class DrawingMLFormula implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum Type {
        MUL_DIV("*/"), ADD_SUB("+-"), ADD_DIV("+/"), IF_ELSE("?:"), ABS("abs"), ATAN("at2"), COS_ATAN("cat2"),
        COS("cos"), MAX("max"), MIN("min"), MOD("mod"), PIN("pin"), SIN_ATAN("sat2"), SIN("sin"), SQRT("sqrt"),
        TAN("tan"), VAL("val");

        public final String op;

        Type(String op) {
            this.op = op;
        }

        /**
         * Exact, case-sensitive match over all values; null when none matches.
         */
        public static Type fromOperator(String op) {
            for (Type t : values()) {
                if (t.op.equals(op)) {
                    return t;
                }
            }
            return null;
        }
    }

    public Type type;
    /**
     * As many as the text holds; their number is not checked against the operator.
     */
    public final List<FormulaArgument> arguments = new ArrayList<FormulaArgument>();

    /**
     * @return the formula of the text, or null for an unknown operator
     */
    public static DrawingMLFormula parse(String text) {
        // StringTokenizer splits on spaces, tabs and line breaks; null text throws.
        StringTokenizer st = new StringTokenizer(text);
        if (!st.hasMoreTokens()) {
            // Empty or blank text gives null.
            return null;
        }
        Type type = Type.fromOperator(st.nextToken());
        if (type == null) {
            return null;
        }
        DrawingMLFormula f = new DrawingMLFormula();
        f.type = type;
        while (st.hasMoreTokens()) {
            f.arguments.add(FormulaArgument.parse(st.nextToken()));
        }
        return f;
    }
}
