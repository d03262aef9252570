/*
 * Arguments of a guide formula in two kinds: parse makes a Constant when the token reads as a
 * double and a Reference otherwise. parse does not check that a referenced name exists.
 */
package com.tf.drawing.openxml.drawingml.defaultImpl;

import java.io.Serializable;

/**
 * An argument of a guide formula: a number or the name of a guide (or of a built-in such as w).
 */
public abstract class FormulaArgument implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final class Constant extends FormulaArgument {
        private static final long serialVersionUID = 1L;
        public final double value;

        public Constant(double value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return Double.toString(value);
        }
    }

    public static final class Reference extends FormulaArgument {
        private static final long serialVersionUID = 1L;
        public final String name;

        public Reference(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * @return a constant for a number, else a reference
     */
    public static FormulaArgument parse(String token) {
        try {
            // Double.parseDouble also accepts forms such as 1e5, NaN and Infinity, so such tokens
            // become constants.
            return new Constant(Double.parseDouble(token));
        } catch (NumberFormatException e) {
            // Any other token, e.g. w or adj1, is kept as a name.
            return new Reference(token);
        }
    }
}
