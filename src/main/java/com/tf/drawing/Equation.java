/*
 * Defines a small formula language for shape geometry: parse splits a formula string into an
 * operator name and argument tokens, looks the name up in OPERATOR_NAMES, builds the matching
 * nested subclass through create, records its index in type and turns each remaining token into an
 * Argument. Each subclass computes its result in evaluate by reading its params through
 * Argument.getValue with the shape, group flag and contents rectangle. The overload that takes a
 * cache map passes it only to arguments that are Argument.FormulaIndex instances. Angles are
 * carried as degrees times 65536, so the trigonometric operators divide by 65536 on input and
 * Atan2 multiplies by it on output.
 */
package com.tf.drawing;

import java.awt.Rectangle;
import java.io.Serializable;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * A formula operator used to compute auto shape geometry. Each operator
 * name in {@link #OPERATOR_NAMES} has its own subclass.
 */
public abstract class Equation implements Serializable {
    /**
     * Index into OPERATOR_NAMES. parse sets it, but create does not, so code that calls create
     * directly must set it before toString is used.
     */
    public int type;
    /**
     * Operands in formula order. It stays null until parse assigns it, because the constructors
     * never store anything here.
     */
    public Argument[] params = null;

    /**
     * The position of each name is the symbol that create switches on, so reordering this array or
     * the switch cases breaks the mapping in both directions. For example, "sum" at index 1 builds
     * a Sum.
     */
    public static final String[] OPERATOR_NAMES = {"val", "sum", "prod",
            "mid", "abs", "min", "max", "if", "mod", "atan2", "sin", "cos",
        "cosatan2", "sinatan2", "sqrt", "sumangle", "ellipse", "tan" };

    /**
     * Reads each needed params entry with the cache-free getValue and combines the values. Every
     * subclass indexes params directly, so params must hold at least as many entries as that
     * operator reads.
     */
    public abstract double evaluate(AutoShape shape, boolean isGroupShape,
            Rectangle contentsRect);

    /**
     * Same as the three-argument form, but any FormulaIndex argument is read through the getValue
     * overload that receives fcache.
     */
    public abstract double evaluate(AutoShape shape, boolean isGroupShape,
            final Rectangle contentsRect, HashMap<Integer, Double> fcache);

    /**
     * The argument is ignored, so params keeps its null field default.
     */
    private Equation(Argument[] params) {
    }

    /**
     * Delegates to the private constructor, which leaves type at 0 and params at null.
     */
    public Equation() {
        this(null);
    }

    @Override
    public String toString() {
        // Produces the operator name and then each argument followed by one space, so "sum" with
        // three arguments yields the name, a space, and three space-terminated tokens, including a
        // trailing space. params must already be assigned.
        StringBuffer sb = new StringBuffer(OPERATOR_NAMES[type] + " ");
        for (int i = 0; i < params.length; i++) {
            sb.append(params[i] + " ");
        }
        return sb.toString();
    }

    /**
     * Maps a symbol in 0 to 17 to a new operator instance, and any other value to null. Only the
     * subclass is chosen here; type and params are left for the caller, as parse does.
     */
    public static Equation create(final int symbol) {
        Equation result = null;
        switch (symbol) {
        case 0:
            result = new Val();
            break;
        case 1:
            result = new Sum();
            break;
        case 2:
            result = new Product();
            break;
        case 3:
            result = new Mid();
            break;
        case 4:
            result = new Abs();
            break;
        case 5:
            result = new Min();
            break;
        case 6:
            result = new Max();
            break;
        case 7:
            result = new If();
            break;
        case 8:
            result = new Mod();
            break;
        case 9:
            result = new Atan2();
            break;
        case 10:
            result = new Sin();
            break;
        case 11:
            result = new Cos();
            break;
        case 12:
            result = new Cosatan2();
            break;
        case 13:
            result = new Sinatan2();
            break;
        case 14:
            result = new Sqrt();
            break;
        case 15:
            result = new Sumangle();
            break;
        case 16:
            result = new Ellipse();
            break;
        case 17:
            result = new Tan();
            break;
        }
        return result;
    }

    /**
     * The string must contain at least the operator name, because the argument array is sized from
     * the token count minus one. "prod a b c" gives 4 tokens and therefore 3 arguments. An unknown
     * name returns null before any argument token is read.
     */
    public static Equation parse(String s) {
        StringTokenizer st = new StringTokenizer(s);
        Argument[] args = new Argument[st.countTokens() - 1];
        Equation eq = null;
        // The first token is the operator name; every later token becomes one Argument in order.
        String token = st.nextToken();
        // The linear search stops at the first match, so the found index is the symbol passed to
        // create and also the stored type.
        for (int i = 0; i < OPERATOR_NAMES.length; i++) {
            if (OPERATOR_NAMES[i].equals(token)) {
                eq = Equation.create(i);
                eq.type = i;
                break;
            }
        }
        // Lets callers detect an unrecognised operator by a null result instead of an instance
        // with no params.
        if (eq == null) {
            return null;
        }
        // Because the array length equals the remaining token count, nextToken is called exactly
        // once per argument and never runs past the end.
        for (int i = 0; i < args.length; i++) {
            args[i] = Argument.parse(st.nextToken());
        }
        eq.params = args;
        return eq;
    }

    /**
     * Returns its single operand unchanged, so a formula can refer to a constant, another formula
     * or a shape value through params[0].
     */
    public static class Val extends Equation {
        @Override
        public final double evaluate(AutoShape shape, boolean isGroupShape,
                Rectangle contentsRect) {
            return params[0].getValue(shape, isGroupShape, contentsRect);
        }

        /**
         * A FormulaIndex operand is read through the cache overload and any other operand through
         * the plain one, and that value is returned.
         */
        @Override
        public final double evaluate(AutoShape shape, boolean isGroupShape,
                final Rectangle contentsRect, HashMap<Integer, Double> fcache) {
            if (params[0] instanceof Argument.FormulaIndex) {
                params[0].getValue(shape, isGroupShape, contentsRect, fcache);
            } else {
                params[0].getValue(shape, isGroupShape, contentsRect);
            }
            return params[0] instanceof Argument.FormulaIndex ? params[0].getValue(
                    shape, isGroupShape, contentsRect, fcache) : params[0]
                    .getValue(shape, isGroupShape, contentsRect);
        }
    }

    /**
     * Computes params[0] + params[1] - params[2]. For example, 10, 5 and 3 give 12.
     */
    public static class Sum extends Equation {
        @Override
        public final double evaluate(AutoShape shape, boolean isGroupShape,
                Rectangle contentsRect) {
            return params[0].getValue(shape, isGroupShape, contentsRect)
                    + params[1].getValue(shape, isGroupShape, contentsRect)
                    - params[2].getValue(shape, isGroupShape, contentsRect);
        }

        @Override
        public final double evaluate(AutoShape shape, boolean isGroupShape,
                final Rectangle contentsRect, HashMap<Integer, Double> fcache) {
            return (params[0] instanceof Argument.FormulaIndex ? params[0].getValue(
                    shape, isGroupShape, contentsRect, fcache) : params[0]
                    .getValue(shape, isGroupShape, contentsRect))
                    + (params[1] instanceof Argument.FormulaIndex ? params[1].getValue(
                            shape, isGroupShape, contentsRect, fcache)
                            : params[1].getValue(shape, isGroupShape,
                                    contentsRect))
                    - (params[2] instanceof Argument.FormulaIndex ? params[2].getValue(
                            shape, isGroupShape, contentsRect, fcache)
                            : params[2].getValue(shape, isGroupShape,
                                    contentsRect));
        }
    }

    /**
     * Computes params[0] * params[1] / params[2] and rounds to the nearest whole number. For
     * example, 3, 5 and 2 give 7.5, which rounds to 8.
     */
    public static class Product extends Equation {
        @Override
        public final double evaluate(AutoShape shape, boolean isGroupShape,
                Rectangle contentsRect) {
            // Multiplication happens before division, so 3 * 5 / 2 is 7.5 rather than the 3 * 2 =
            // 6 that integer-style division of 5 by 2 would give.
            double d = (params[0].getValue(shape, isGroupShape, contentsRect)
                    * params[1].getValue(shape, isGroupShape, contentsRect) / params[2]
                    .getValue(shape, isGroupShape, contentsRect));

            // Math.round saturates at Long.MAX_VALUE; keep the raw value then
            double rounded = Math.round(d);
            // Long.MAX_VALUE is compared after widening to double, 2^63. A zero divisor such as 3
            // * 5 / 0 gives +Infinity, which rounds to that value, so the unrounded Infinity is
            // returned.
            if (rounded != Long.MAX_VALUE) {
                return rounded;
            }
            return d;
        }

        @Override
        public final double evaluate(AutoShape shape, boolean isGroupShape,
                final Rectangle contentsRect, HashMap<Integer, Double> fcache) {
            double d = (params[0] instanceof Argument.FormulaIndex ? params[0].getValue(
                    shape, isGroupShape, contentsRect, fcache) : params[0]
                    .getValue(shape, isGroupShape, contentsRect))
                    * (params[1] instanceof Argument.FormulaIndex ? params[1].getValue(
                            shape, isGroupShape, contentsRect, fcache)
                            : params[1].getValue(shape, isGroupShape,
                                    contentsRect))
                    / (params[2] instanceof Argument.FormulaIndex ? params[2].getValue(
                            shape, isGroupShape, contentsRect, fcache)
                            : params[2].getValue(shape, isGroupShape,
                                    contentsRect));
            // Uses the same rounding rule as the cache-free overload, so both paths agree when
            // their operand values agree.
            double rounded = Math.round(d);
            if (rounded != Long.MAX_VALUE) {
                return rounded;
            }
            return d;
        }
    }

    /**
     * Returns the average of two operands truncated toward zero. For example, 3 and 4 average to
     * 3.5 and give 3, while -3 and -4 average to -3.5 and give -3.
     */
    public static class Mid extends Equation {
        @Override
        public final double evaluate(AutoShape shape, boolean isGroupShape,
                Rectangle contentsRect) {
            double d = (params[0].getValue(shape, isGroupShape, contentsRect) + params[1]
                    .getValue(shape, isGroupShape, contentsRect)) / 2.0;
            // Floor for positive values and ceil otherwise drops the fractional part toward zero.
            // An exact zero takes the ceil branch and stays 0.
            if (d > 0) {
                return Math.floor(d);
            } else {
                return Math.ceil(d);
            }
        }

        @Override
        public final double evaluate(AutoShape shape, boolean isGroupShape,
                final Rectangle contentsRect, HashMap<Integer, Double> fcache) {
            double d = ((params[0] instanceof Argument.FormulaIndex ? params[0].getValue(
                    shape, isGroupShape, contentsRect, fcache) : params[0]
                    .getValue(shape, isGroupShape, contentsRect)) + (params[1] instanceof Argument.FormulaIndex ? params[1]
                    .getValue(shape, isGroupShape, contentsRect, fcache)
                    : params[1].getValue(shape, isGroupShape, contentsRect))) / 2.0;
            if (d > 0) {
                return Math.floor(d);
            } else {
                return Math.ceil(d);
            }
        }
    }

    public static class Abs extends Equation {
        @Override
        public final double evaluate(AutoShape shape, boolean isGroupShape,
                Rectangle contentsRect) {
            return Math.abs(params[0].getValue(shape, isGroupShape,
                    contentsRect));
        }

        @Override
        public final double evaluate(AutoShape shape, boolean isGroupShape,
                final Rectangle contentsRect, HashMap<Integer, Double> fcache) {
            return Math.abs(params[0] instanceof Argument.FormulaIndex ? params[0]
                    .getValue(shape, isGroupShape, contentsRect, fcache)
                    : params[0].getValue(shape, isGroupShape, contentsRect));
        }
    }

    /**
     * Math.min returns NaN if either operand is NaN, and Max below behaves the same way.
     */
    public static class Min extends Equation {
        @Override
        public final double evaluate(AutoShape shape, boolean isGroupShape,
                Rectangle contentsRect) {
            return Math.min(params[0].getValue(shape, isGroupShape,
                    contentsRect), params[1].getValue(shape, isGroupShape,
                    contentsRect));
        }

        @Override
        public final double evaluate(AutoShape shape, boolean isGroupShape,
                final Rectangle contentsRect, HashMap<Integer, Double> fcache) {
            return Math.min(params[0] instanceof Argument.FormulaIndex ? params[0]
                    .getValue(shape, isGroupShape, contentsRect, fcache)
                    : params[0].getValue(shape, isGroupShape, contentsRect),
                    params[1] instanceof Argument.FormulaIndex ? params[1].getValue(
                            shape, isGroupShape, contentsRect, fcache)
                            : params[1].getValue(shape, isGroupShape,
                                    contentsRect));
        }
    }

    public static class Max extends Equation {
        @Override
        public final double evaluate(AutoShape shape, boolean isGroupShape,
                Rectangle contentsRect) {
            return Math.max(params[0].getValue(shape, isGroupShape,
                    contentsRect), params[1].getValue(shape, isGroupShape,
                    contentsRect));
        }

        @Override
        public final double evaluate(AutoShape shape, boolean isGroupShape,
                final Rectangle contentsRect, HashMap<Integer, Double> fcache) {
            return Math.max(params[0] instanceof Argument.FormulaIndex ? params[0]
                    .getValue(shape, isGroupShape, contentsRect, fcache)
                    : params[0].getValue(shape, isGroupShape, contentsRect),
                    params[1] instanceof Argument.FormulaIndex ? params[1].getValue(
                            shape, isGroupShape, contentsRect, fcache)
                            : params[1].getValue(shape, isGroupShape,
                                    contentsRect));
        }
    }

    /**
     * Evaluates all three operands before choosing, so every operand's getValue runs whichever
     * branch is taken.
     */
    public static class If extends Equation {
        @Override
        public final double evaluate(AutoShape shape, boolean isGroupShape,
                Rectangle contentsRect) {
            double d0 = params[0].getValue(shape, isGroupShape, contentsRect);
            double d1 = params[1].getValue(shape, isGroupShape, contentsRect);
            double d2 = params[2].getValue(shape, isGroupShape, contentsRect);
            // Only a strictly positive condition picks d1. Zero, negative values and NaN all pick
            // d2.
            return (d0 > 0.0) ? d1 : d2;
        }

        @Override
        public final double evaluate(AutoShape shape, boolean isGroupShape,
                final Rectangle contentsRect, HashMap<Integer, Double> fcache) {
            double d0 = params[0] instanceof Argument.FormulaIndex ? params[0].getValue(
                    shape, isGroupShape, contentsRect, fcache) : params[0]
                    .getValue(shape, isGroupShape, contentsRect);
            double d1 = params[1] instanceof Argument.FormulaIndex ? params[1].getValue(
                    shape, isGroupShape, contentsRect, fcache) : params[1]
                    .getValue(shape, isGroupShape, contentsRect);
            double d2 = params[2] instanceof Argument.FormulaIndex ? params[2].getValue(
                    shape, isGroupShape, contentsRect, fcache) : params[2]
                    .getValue(shape, isGroupShape, contentsRect);
            return (d0 > 0.0) ? d1 : d2;
        }
    }

    /**
     * Returns the length of the three-component vector, sqrt(d0² + d1² + d2²). For example, 3, 4
     * and 0 give 5.
     */
    public static class Mod extends Equation {
        @Override
        public final double evaluate(AutoShape shape, boolean isGroupShape,
                Rectangle contentsRect) {
            double d0 = params[0].getValue(shape, isGroupShape, contentsRect);
            double d1 = params[1].getValue(shape, isGroupShape, contentsRect);
            double d2 = params[2].getValue(shape, isGroupShape, contentsRect);
            return Math
                    .sqrt((Math.pow(d0, 2)) + (Math.pow(d1, 2))
                            + (Math.pow(d2, 2)));
        }

        @Override
        public final double evaluate(AutoShape shape, boolean isGroupShape,
                final Rectangle contentsRect, HashMap<Integer, Double> fcache) {
            double d0 = params[0] instanceof Argument.FormulaIndex ? params[0].getValue(
                    shape, isGroupShape, contentsRect, fcache) : params[0]
                    .getValue(shape, isGroupShape, contentsRect);
            double d1 = params[1] instanceof Argument.FormulaIndex ? params[1].getValue(
                    shape, isGroupShape, contentsRect, fcache) : params[1]
                    .getValue(shape, isGroupShape, contentsRect);
            double d2 = params[2] instanceof Argument.FormulaIndex ? params[2].getValue(
                    shape, isGroupShape, contentsRect, fcache) : params[2]
                    .getValue(shape, isGroupShape, contentsRect);
            return Math.sqrt((Math.pow(d0, 2)) + (Math.pow(d1, 2))
                    + (Math.pow(d2, 2)));
        }
    }

    /**
     * Treats params[0] as x and params[1] as y, because atan2 receives them as (d1, d0).
     */
    public static class Atan2 extends Equation {
        @Override
        public final double evaluate(AutoShape shape, boolean isGroupShape,
                Rectangle contentsRect) {
            double d0 = params[0].getValue(shape, isGroupShape, contentsRect);
            double d1 = params[1].getValue(shape, isGroupShape, contentsRect);
            // The angle is returned in degrees scaled by 65536. For example, x = 1 and y = 1 give
            // 45 degrees, which becomes 2949120.
            return (Math.toDegrees(Math.atan2(d1, d0))) * 65536;
        }

        @Override
        public final double evaluate(AutoShape shape, boolean isGroupShape,
                final Rectangle contentsRect, HashMap<Integer, Double> fcache) {
            double d0 = params[0] instanceof Argument.FormulaIndex ? params[0].getValue(
                    shape, isGroupShape, contentsRect, fcache) : params[0]
                    .getValue(shape, isGroupShape, contentsRect);
            double d1 = params[1] instanceof Argument.FormulaIndex ? params[1].getValue(
                    shape, isGroupShape, contentsRect, fcache) : params[1]
                    .getValue(shape, isGroupShape, contentsRect);
            return (Math.toDegrees(Math.atan2(d1, d0))) * 65536;
        }
    }

    /**
     * Scales params[0] by the sine of params[1], where params[1] is an angle in degrees times
     * 65536.
     */
    public static class Sin extends Equation {
        @Override
        public final double evaluate(AutoShape shape, boolean isGroupShape,
                Rectangle contentsRect) {
            double d0 = params[0].getValue(shape, isGroupShape, contentsRect);
            double d1 = params[1].getValue(shape, isGroupShape, contentsRect);
            // Dividing by 65536.0 recovers degrees before the radian conversion. For example,
            // 5898240 / 65536 is 90 degrees, so the result equals d0.
            return (d0 * Math.sin(Math.toRadians(d1 / 65536.0)));
        }

        @Override
        public final double evaluate(AutoShape shape, boolean isGroupShape,
                final Rectangle contentsRect, HashMap<Integer, Double> fcache) {
            double d0 = params[0] instanceof Argument.FormulaIndex ? params[0].getValue(
                    shape, isGroupShape, contentsRect, fcache) : params[0]
                    .getValue(shape, isGroupShape, contentsRect);
            double d1 = params[1] instanceof Argument.FormulaIndex ? params[1].getValue(
                    shape, isGroupShape, contentsRect, fcache) : params[1]
                    .getValue(shape, isGroupShape, contentsRect);
            return (d0 * Math.sin(Math.toRadians(d1 / 65536.0)));
        }
    }

    /**
     * Same as Sin but with cosine. An angle of 0 returns d0, and 90 degrees in 65536 units returns
     * a value at or very near 0.
     */
    public static class Cos extends Equation {
        @Override
        public final double evaluate(AutoShape shape, boolean isGroupShape,
                Rectangle contentsRect) {
            double d0 = params[0].getValue(shape, isGroupShape, contentsRect);
            double d1 = params[1].getValue(shape, isGroupShape, contentsRect);
            return (d0 * Math.cos(Math.toRadians(d1 / 65536.0)));
        }

        @Override
        public final double evaluate(AutoShape shape, boolean isGroupShape,
                final Rectangle contentsRect, HashMap<Integer, Double> fcache) {
            double d0 = params[0] instanceof Argument.FormulaIndex ? params[0].getValue(
                    shape, isGroupShape, contentsRect, fcache) : params[0]
                    .getValue(shape, isGroupShape, contentsRect);
            double d1 = params[1] instanceof Argument.FormulaIndex ? params[1].getValue(
                    shape, isGroupShape, contentsRect, fcache) : params[1]
                    .getValue(shape, isGroupShape, contentsRect);
            return (d0 * Math.cos(Math.toRadians(d1 / 65536.0)));
        }
    }

    /**
     * Returns d0 scaled by the cosine of the angle from the origin to point (d1, d2). No 65536
     * scaling is applied, because the angle never leaves this expression.
     */
    public static class Cosatan2 extends Equation {
        @Override
        public final double evaluate(AutoShape shape, boolean isGroupShape,
                Rectangle contentsRect) {
            double d0 = params[0].getValue(shape, isGroupShape, contentsRect);
            double d1 = params[1].getValue(shape, isGroupShape, contentsRect);
            double d2 = params[2].getValue(shape, isGroupShape, contentsRect);
            // For example, d0 = 10, d1 = 3 and d2 = 4 give a cosine of 3/5, so the result is 6.
            return d0 * Math.cos(Math.atan2(d2, d1));
        }

        @Override
        public final double evaluate(AutoShape shape, boolean isGroupShape,
                final Rectangle contentsRect, HashMap<Integer, Double> fcache) {
            double d0 = params[0] instanceof Argument.FormulaIndex ? params[0].getValue(
                    shape, isGroupShape, contentsRect, fcache) : params[0]
                    .getValue(shape, isGroupShape, contentsRect);
            double d1 = params[1] instanceof Argument.FormulaIndex ? params[1].getValue(
                    shape, isGroupShape, contentsRect, fcache) : params[1]
                    .getValue(shape, isGroupShape, contentsRect);
            double d2 = params[2] instanceof Argument.FormulaIndex ? params[2].getValue(
                    shape, isGroupShape, contentsRect, fcache) : params[2]
                    .getValue(shape, isGroupShape, contentsRect);
            return d0 * Math.cos(Math.atan2(d2, d1));
        }
    }

    /**
     * Companion to Cosatan2 that uses the sine of the same angle. With d0 = 10, d1 = 3 and d2 = 4,
     * the sine is 4/5 and the result is 8.
     */
    public static class Sinatan2 extends Equation {
        @Override
        public final double evaluate(AutoShape shape, boolean isGroupShape,
                Rectangle contentsRect) {
            double d0 = params[0].getValue(shape, isGroupShape, contentsRect);
            double d1 = params[1].getValue(shape, isGroupShape, contentsRect);
            double d2 = params[2].getValue(shape, isGroupShape, contentsRect);
            return d0 * Math.sin(Math.atan2(d2, d1));
        }

        @Override
        public final double evaluate(AutoShape shape, boolean isGroupShape,
                final Rectangle contentsRect, HashMap<Integer, Double> fcache) {
            double d0 = params[0] instanceof Argument.FormulaIndex ? params[0].getValue(
                    shape, isGroupShape, contentsRect, fcache) : params[0]
                    .getValue(shape, isGroupShape, contentsRect);
            double d1 = params[1] instanceof Argument.FormulaIndex ? params[1].getValue(
                    shape, isGroupShape, contentsRect, fcache) : params[1]
                    .getValue(shape, isGroupShape, contentsRect);
            double d2 = params[2] instanceof Argument.FormulaIndex ? params[2].getValue(
                    shape, isGroupShape, contentsRect, fcache) : params[2]
                    .getValue(shape, isGroupShape, contentsRect);
            return d0 * Math.sin(Math.atan2(d2, d1));
        }
    }

    /**
     * Math.sqrt returns NaN for a negative operand, and that NaN flows into any formula that uses
     * this result.
     */
    public static class Sqrt extends Equation {
        @Override
        public final double evaluate(AutoShape shape, boolean isGroupShape,
                Rectangle contentsRect) {
            double d0 = params[0].getValue(shape, isGroupShape, contentsRect);
            return Math.sqrt(d0);
        }

        @Override
        public final double evaluate(AutoShape shape, boolean isGroupShape,
                final Rectangle contentsRect, HashMap<Integer, Double> fcache) {
            double d0 = params[0] instanceof Argument.FormulaIndex ? params[0].getValue(
                    shape, isGroupShape, contentsRect, fcache) : params[0]
                    .getValue(shape, isGroupShape, contentsRect);
            return Math.sqrt(d0);
        }
    }

    /**
     * Adds to params[0], which is already in 65536 units, the difference of two whole-degree
     * operands converted to the same units.
     */
    public static class Sumangle extends Equation {
        @Override
        public final double evaluate(AutoShape shape, boolean isGroupShape,
                Rectangle contentsRect) {
            double d0 = params[0].getValue(shape, isGroupShape, contentsRect);
            double d1 = params[1].getValue(shape, isGroupShape, contentsRect);
            double d2 = params[2].getValue(shape, isGroupShape, contentsRect);
            // For example, d0 = 0, d1 = 90 and d2 = 45 give 45 * 65536 = 2949120.
            return d0 + (d1 * 65536) - (d2 * 65536);
        }

        @Override
        public final double evaluate(AutoShape shape, boolean isGroupShape,
                final Rectangle contentsRect, HashMap<Integer, Double> fcache) {
            double d0 = params[0] instanceof Argument.FormulaIndex ? params[0].getValue(
                    shape, isGroupShape, contentsRect, fcache) : params[0]
                    .getValue(shape, isGroupShape, contentsRect);
            double d1 = params[1] instanceof Argument.FormulaIndex ? params[1].getValue(
                    shape, isGroupShape, contentsRect, fcache) : params[1]
                    .getValue(shape, isGroupShape, contentsRect);
            double d2 = params[2] instanceof Argument.FormulaIndex ? params[2].getValue(
                    shape, isGroupShape, contentsRect, fcache) : params[2]
                    .getValue(shape, isGroupShape, contentsRect);
            return d0 + (d1 * 65536) - (d2 * 65536);
        }
    }

    /**
     * Scales params[0] by the tangent of params[1], where params[1] is in degrees times 65536. An
     * angle of 45 degrees, 2949120, gives about d0.
     */
    public static class Tan extends Equation {
        @Override
        public final double evaluate(AutoShape shape, boolean isGroupShape,
                Rectangle contentsRect) {
            double d0 = params[0].getValue(shape, isGroupShape, contentsRect);
            double d1 = params[1].getValue(shape, isGroupShape, contentsRect);
            return d0 * Math.tan(Math.toRadians(d1 / 65536.0));
        }

        @Override
        public final double evaluate(AutoShape shape, boolean isGroupShape,
                final Rectangle contentsRect, HashMap<Integer, Double> fcache) {
            double d0 = params[0] instanceof Argument.FormulaIndex ? params[0].getValue(
                    shape, isGroupShape, contentsRect, fcache) : params[0]
                    .getValue(shape, isGroupShape, contentsRect);
            double d1 = params[1] instanceof Argument.FormulaIndex ? params[1].getValue(
                    shape, isGroupShape, contentsRect, fcache) : params[1]
                    .getValue(shape, isGroupShape, contentsRect);
            return d0 * Math.tan(Math.toRadians(d1 / 65536.0));
        }
    }

    /**
     * Returns the coordinate at offset d0 on an ellipse with semi-axis d1 along that direction and
     * semi-axis d2 across it.
     */
    public static class Ellipse extends Equation {
        @Override
        public final double evaluate(AutoShape shape, boolean isGroupShape,
                Rectangle contentsRect) {
            double d0 = params[0].getValue(shape, isGroupShape, contentsRect);
            double d1 = params[1].getValue(shape, isGroupShape, contentsRect);
            double d2 = params[2].getValue(shape, isGroupShape, contentsRect);
            // For example, d0 = 3, d1 = 5 and d2 = 10 give sqrt(1 - 0.36) = 0.8, so the result is
            // 8. When |d0| exceeds |d1|, Math.sqrt gets a negative value and returns NaN.
            return d2 * Math.sqrt(1 - Math.pow(d0 / d1, 2));
        }

        @Override
        public final double evaluate(AutoShape shape, boolean isGroupShape,
                final Rectangle contentsRect, HashMap<Integer, Double> fcache) {
            double d0 = params[0] instanceof Argument.FormulaIndex ? params[0].getValue(
                    shape, isGroupShape, contentsRect, fcache) : params[0]
                    .getValue(shape, isGroupShape, contentsRect);
            double d1 = params[1] instanceof Argument.FormulaIndex ? params[1].getValue(
                    shape, isGroupShape, contentsRect, fcache) : params[1]
                    .getValue(shape, isGroupShape, contentsRect);
            double d2 = params[2] instanceof Argument.FormulaIndex ? params[2].getValue(
                    shape, isGroupShape, contentsRect, fcache) : params[2]
                    .getValue(shape, isGroupShape, contentsRect);
            return d2 * Math.sqrt(1 - Math.pow(d0 / d1, 2));
        }
    }
}
