/*
 * Wraps one parsed Equation. setEquation replaces it with the result of Equation.parse on the
 * text.
 */
package com.tf.drawing;

import java.io.Serializable;

/**
 * A guide formula of a shape (VML "v:f eqn"), referred to by index as "@n".
 */
public class Formula implements Serializable {

    private static final long serialVersionUID = 1L;

    public Equation equation;

    public Formula() {
    }

    public Formula(Equation equation) {
        this.equation = equation;
    }

    /**
     * @param eqn the equation text, such as "prod @0 2929 10000"
     */
    public final void setEquation(String eqn) {
        equation = Equation.parse(eqn);
    }

    @Override
    public String toString() {
        // Prints "null" when no equation has been set.
        return String.valueOf(equation);
    }
}
