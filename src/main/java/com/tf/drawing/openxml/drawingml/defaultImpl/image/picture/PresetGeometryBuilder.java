/*
 * Converts a DrawingML geometry description into indexed formulas and VML path segments: adjust
 * values, guide formulas, path lists, guide points, guide values and a text rectangle become
 * integer adjust values, a Formula list, a VmlPath, ArgumentPoints and a TextBoxRect. All the work
 * happens in the constructor, after which callers read the public fields and the two getters.
 * Adjust values load first and formulas second, so every later name lookup in toArgument and the
 * path converters can resolve against both maps. Formula and path conversion append unnamed helper
 * formulas to the shared formulas list, and arguments refer to entries of that list by index.
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.image.picture;

import com.tf.drawing.Argument;
import com.tf.drawing.Equation;
import com.tf.drawing.Formula;
import com.tf.drawing.ShapePath;
import com.tf.drawing.openxml.drawingml.defaultImpl.DrawingMLFormula;
import com.tf.drawing.openxml.drawingml.defaultImpl.FormulaArgument;
import com.tf.drawing.openxml.drawingml.defaultImpl.GeomGuide;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTAdjPoint2D;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTGeomRect;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTPath2D;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTPath2DArcTo;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTPath2DChoice;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTPath2DClose;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTPath2DCubicBezierTo;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTPath2DLineTo;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTPath2DMoveTo;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTPath2DQuadBezierTo;
import com.tf.drawing.openxml.drawingml.simpletypes.DrawingMLSTAdjAngle;
import com.tf.drawing.openxml.drawingml.simpletypes.DrawingMLSTAdjCoordinate;
import com.tf.drawing.vml.ArgumentPoint;
import com.tf.drawing.vml.PathSegment;
import com.tf.drawing.vml.TextBoxRect;
import com.tf.drawing.vml.VmlPath;
import com.tf.drawing.vml.VmlPathSegment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

public final class PresetGeometryBuilder
{
    /**
     * Constants of the accepted VAL adjust guides, in acceptance order; Argument.AdjustIndex
     * values index this list.
     */
    private ArrayList<Integer> adjustValues;
    /**
     * Maps an adjust guide's name to its position in adjustValues; skipped guides get no entry, so
     * the positions stay dense.
     */
    private Hashtable<String, Integer> adjustIndexByName;
    /**
     * Every generated formula: one per named guide plus the helpers that conversions append.
     * Argument.FormulaIndex values index this list, so entries may only be appended, never removed
     * or reordered.
     */
    private ArrayList<Formula> formulas;
    /**
     * Maps a named guide to its formula slot; helper formulas have no name and no entry here.
     */
    private Hashtable<String, Integer> formulaIndexByName;
    
    /**
     * Results of the constructor: points and guideValues stay null when their input collection is
     * null, and textBoxRect stays null when the text rectangle is absent or not fully resolvable.
     */
    public ShapePath shapePath = null;
    public ArgumentPoint[] points = null;
    public int[] guideValues = null;
    public TextBoxRect textBoxRect = null;
    
    public PresetGeometryBuilder(
            final Collection<GeomGuide> adjustValues,
            final Collection<GeomGuide> formulas,
            final Iterator<DrawingMLCTPath2D> paths,
            final Collection<PointPair> guidePoints,
            final Collection<FormulaArgument> guideValues,
            final DrawingMLCTGeomRect textRect) {
        this.adjustValues = new ArrayList<Integer>();
        this.adjustIndexByName = new Hashtable<String, Integer>();
        this.formulas = new ArrayList<Formula>();
        this.formulaIndexByName = new Hashtable<String, Integer>();
        this.shapePath = null;
        this.points = null;
        this.guideValues = null;
        this.textBoxRect = null;
        // Adjust values must load before formulas, and formulas before the path, guide points and
        // text rectangle, because each later step resolves names against both maps.
        this.loadAdjustValues(adjustValues);
        this.buildFormulas(formulas);
        // parsePath appends helper formulas for arcs, so the formula list is complete only after
        // this call.
        this.shapePath = new VmlPath(this.parsePath(paths));
        this.points = this.buildGuidePoints(guidePoints);
        this.guideValues = buildGuideValues(guideValues);
        // The text rectangle is set only when all four edges resolve; if any edge yields null,
        // textBoxRect stays null.
        if (textRect != null) {
            final Argument l = this.toArgument(textRect.l);
            final Argument r = this.toArgument(textRect.r);
            final Argument t = this.toArgument(textRect.t);
            final Argument b = this.toArgument(textRect.b);
            if (l != null && r != null && t != null && b != null) {
                this.textBoxRect = TextBoxRect.DEFAULT;
                // TextBoxBounds takes left, top, right, bottom, which differs from the order in
                // which the edges were read.
                final TextBoxRect.TextBoxBounds bounds = new TextBoxRect.TextBoxBounds(l, t, r, b);
                (this.textBoxRect = new TextBoxRect()).textBoxBounds = new TextBoxRect.TextBoxBounds[] { bounds };
            }
        }
    }
    
    /**
     * Unboxes the adjust values into a new int array in index order, matching the AdjustIndex
     * values handed out.
     */
    public final int[] getAdjustValues() {
        final int[] array = new int[this.adjustValues.size()];
        for (int i = 0; i < this.adjustValues.size(); ++i) {
            array[i] = this.adjustValues.get(i);
        }
        return array;
    }
    
    /**
     * Returns named and helper formulas together in slot order, so every FormulaIndex stays valid
     * against the returned array.
     */
    public final Formula[] getFormulas() {
        return this.formulas.toArray(new Formula[0]);
    }
    
    /**
     * Keeps only VAL guides whose first argument is a constant; all other guides are skipped and
     * take no index. For example, guides a (val 50000), b (val of a reference) and c (val 25000)
     * give a→0 and c→1 with values [50000, 25000]. A duplicate name maps to its last entry, but
     * both values stay in the list.
     */
    private void loadAdjustValues(final Collection<GeomGuide> formulaList) {
        if (formulaList != null && formulaList.size() > 0) {
            for (final GeomGuide guide : formulaList) {
                if (guide.formula.type == DrawingMLFormula.Type.VAL) {
                    final Iterator<FormulaArgument> arguments = guide.formula.arguments.iterator();
                    if (!arguments.hasNext()) {
                        continue;
                    }
                    final FormulaArgument argument = arguments.next();
                    if (!(argument instanceof FormulaArgument.Constant)) {
                        continue;
                    }
                    // The index is the list size taken before the add, so it points at the value
                    // appended next.
                    this.adjustIndexByName.put(guide.name, this.adjustValues.size());
                    final FormulaArgument.Constant constant = (FormulaArgument.Constant)argument;
                    // The int cast narrows the constant, dropping whatever does not fit an int.
                    this.adjustValues.add((int)constant.value);
                }
            }
        }
    }
    
    /**
     * Converts the guides in order, so a guide can refer only to adjust values and to guides
     * listed before it; later names are not yet in formulaIndexByName.
     */
    private void buildFormulas(final Collection<GeomGuide> line) {
        if (line == null) {
            return;
        }
        for (final GeomGuide guide : line) {
            // createFormula may append helper formulas first, which is why the slot is read from
            // the list size only after it returns.
            final Formula formula = this.createFormula(guide.formula);
            this.formulaIndexByName.put(guide.name, this.formulas.size());
            this.formulas.add(formula);
        }
    }
    
    /**
     * Types with a one-to-one equation receive the guide's arguments unchanged as parameters,
     * while ADD_DIV, ATAN, PIN, COS, SIN and TAN are rebuilt from several equations and append
     * helpers. Any other type gives a Formula with a null equation, which still takes a slot so
     * that later names keep their indices.
     */
    private Formula createFormula(final DrawingMLFormula drawingMLFormula) {
        final DrawingMLFormula.Type type = drawingMLFormula.type;
        Equation equation = null;
        final Equation simpleEquation;
        if (type == DrawingMLFormula.Type.MUL_DIV) {
            simpleEquation = this.createEquation(2);
        }
        else if (type == DrawingMLFormula.Type.ADD_SUB) {
            simpleEquation = this.createEquation(1);
        }
        else if (type == DrawingMLFormula.Type.IF_ELSE) {
            simpleEquation = this.createEquation(7);
        }
        else if (type == DrawingMLFormula.Type.ABS) {
            simpleEquation = this.createEquation(4);
        }
        else if (type == DrawingMLFormula.Type.COS_ATAN) {
            simpleEquation = this.createEquation(12);
        }
        else if (type == DrawingMLFormula.Type.MAX) {
            simpleEquation = this.createEquation(6);
        }
        else if (type == DrawingMLFormula.Type.MIN) {
            simpleEquation = this.createEquation(5);
        }
        else if (type == DrawingMLFormula.Type.MOD) {
            simpleEquation = this.createEquation(8);
        }
        else if (type == DrawingMLFormula.Type.SIN_ATAN) {
            simpleEquation = this.createEquation(13);
        }
        else if (type == DrawingMLFormula.Type.SQRT) {
            simpleEquation = this.createEquation(14);
        }
        else if (type == DrawingMLFormula.Type.VAL) {
            simpleEquation = this.createEquation(0);
        }
        else {
            simpleEquation = null;
        }
        if (simpleEquation != null) {
            // Equations that map directly take the formula's arguments as parameters
            final Iterator<FormulaArgument> iterator = drawingMLFormula.arguments.iterator();
            final ArrayList<Argument> list = new ArrayList<Argument>();
            while (iterator.hasNext()) {
                // An argument that cannot be resolved is stored as a null parameter.
                list.add(this.toArgument(iterator.next()));
            }
            simpleEquation.params = list.toArray(new Argument[0]);
            equation = simpleEquation;
        }
        else if (type == DrawingMLFormula.Type.ADD_DIV) {
            final Iterator<FormulaArgument> iterator = drawingMLFormula.arguments.iterator();
            final Argument[] params = { this.addTernaryFormula(1, this.toArgument(iterator.next()), this.toArgument(iterator.next()), new Argument(0)), new Argument(1), this.toArgument(iterator.next()) };
            equation = this.createEquation(2);
            equation.params = params;
        }
        else if (type == DrawingMLFormula.Type.ATAN) {
            final Iterator<FormulaArgument> iterator = drawingMLFormula.arguments.iterator();
            final Argument[] params = { this.addBinaryFormula(9, this.toArgument(iterator.next()), this.toArgument(iterator.next())), new Argument(60000), new Argument(65536) };
            equation = this.createEquation(2);
            equation.params = params;
        }
        else if (type == DrawingMLFormula.Type.PIN) {
            final Iterator<FormulaArgument> iterator = drawingMLFormula.arguments.iterator();
            final FormulaArgument lowerBound = iterator.next();
            final FormulaArgument value = iterator.next();
            final FormulaArgument upperBound = iterator.next();
            final Argument.FormulaIndex lowerDifference = this.addTernaryFormula(1, this.toArgument(lowerBound), new Argument(0), this.toArgument(value));
            final Argument.FormulaIndex upperBounded = this.addTernaryFormula(7, this.addTernaryFormula(1, this.toArgument(value), new Argument(0), this.toArgument(upperBound)), this.toArgument(upperBound), this.toArgument(value));
            equation = this.createEquationWithParams(7, lowerDifference, this.toArgument(lowerBound), upperBounded);
        }
        else if (type == DrawingMLFormula.Type.COS) {
            equation = this.buildFormulaEquation(11, drawingMLFormula);
        }
        else if (type == DrawingMLFormula.Type.SIN) {
            equation = this.buildFormulaEquation(10, drawingMLFormula);
        }
        else if (type == DrawingMLFormula.Type.TAN) {
            equation = this.buildFormulaEquation(17, drawingMLFormula);
        }
        return new Formula(equation);
    }
    
    /**
     * Builds the equation of type n with params (x, angle × 65536 / 60000). The scaling is
     * appended as a helper, so it lands in the list before the formula that uses it.
     */
    private Equation buildFormulaEquation(final int n, final DrawingMLFormula drawingMLFormula) {
        final Iterator<FormulaArgument> iterator = drawingMLFormula.arguments.iterator();
        final Argument[] params = { this.toArgument(iterator.next()), this.addTernaryFormula(2, this.toArgument(iterator.next()), new Argument(65536), new Argument(60000)) };
        final Equation equation = this.createEquation(n);
        equation.params = params;
        return equation;
    }
    
    /**
     * Appends a two-parameter equation as a new formula and returns a FormulaIndex to the slot it
     * took, the last one.
     */
    private Argument.FormulaIndex addBinaryFormula(final int type, final Argument first, final Argument second) {
        final ArrayList<Formula> formulas = this.formulas;
        final Argument[] params = { first, second };
        final Equation equation = this.createEquation(type);
        equation.params = params;
        formulas.add(new Formula(equation));
        return this.createArgument(this.formulas.size() - 1);
    }
    
    /**
     * Three-parameter counterpart of addBinaryFormula. Java evaluates nested call arguments first,
     * so inner helpers always get lower slots than the formulas that use them.
     */
    private Argument.FormulaIndex addTernaryFormula(final int type, final Argument first, final Argument second, final Argument third) {
        this.formulas.add(new Formula(this.createEquationWithParams(type, first, second, third)));
        return this.createArgument(this.formulas.size() - 1);
    }
    
    private Argument.FormulaIndex createArgument(final int value) {
        final Argument.FormulaIndex formulaIndex = new Argument.FormulaIndex();
        formulaIndex.value = value;
        return formulaIndex;
    }
    
    /**
     * Equation.create chooses the instance for the type, and the type field is then set to the
     * same value.
     */
    private static Equation createEquation(final int type) {
        final Equation create = Equation.create(type);
        create.type = type;
        return create;
    }
    
    private Equation createEquationWithParams(final int type, final Argument first, final Argument second, final Argument third) {
        final Argument[] params = { first, second, third };
        final Equation equation = this.createEquation(type);
        equation.params = params;
        return equation;
    }
    
    /**
     * Each DrawingML path becomes a run of segments: optional no-stroke and no-fill markers, one
     * segment per drawing command, then a type-4 closing segment. The current point is tracked per
     * path in argumentPoint, which starts at (0, 0) and is updated in place by each command.
     */
    private DrawingMLPathParser parsePath(final Iterator<DrawingMLCTPath2D> iterator) {
        final DrawingMLPathParser path = new DrawingMLPathParser();
        while (iterator.hasNext()) {
            final DrawingMLCTPath2D drawingMLCTPath2D = iterator.next();
            final Iterator<DrawingMLCTPath2DChoice> choices = drawingMLCTPath2D._CT_Path2DChoices.iterator();
            final Argument startX = Argument.create(21);
            startX.value = 0;
            final Argument startY = Argument.create(21);
            startY.value = 0;
            final ArgumentPoint argumentPoint = new ArgumentPoint(startX, startY);
            // A null stroke flag adds no marker; only an explicit false does.
            if (drawingMLCTPath2D.stroke != null && !drawingMLCTPath2D.stroke) {
                final PathSegment noStrokeSegment = new VmlPathSegment();
                noStrokeSegment.setType(9);
                path.addSegment(noStrokeSegment);
            }
            // Only the exact fill value "none" adds the no-fill marker, and comparing from the
            // literal side tolerates a null fill.
            if ("none".equals(drawingMLCTPath2D.fill)) {
                final PathSegment noFillSegment = new VmlPathSegment();
                noFillSegment.setType(8);
                path.addSegment(noFillSegment);
            }
            PathSegment segment = null;
            while (choices.hasNext()) {
                final Object o = choices.next().object;
                if (o instanceof DrawingMLCTPath2DMoveTo) {
                    segment = this.createPathSegment(0, ((DrawingMLCTPath2DMoveTo)o).pt, argumentPoint);
                }
                else if (o instanceof DrawingMLCTPath2DLineTo) {
                    segment = this.createPathSegment(1, ((DrawingMLCTPath2DLineTo)o).pt, argumentPoint);
                }
                else if (o instanceof DrawingMLCTPath2DArcTo) {
                    final DrawingMLCTPath2DArcTo drawingMLCTPath2DArcTo = (DrawingMLCTPath2DArcTo)o;
                    final VmlPathSegment arcSegment = new VmlPathSegment();
                    segment = arcSegment;
                    arcSegment.type = 10;
                    final Argument radiusX = this.toCoordinateArgument(drawingMLCTPath2DArcTo.wR);
                    final Argument radiusY = this.toCoordinateArgument(drawingMLCTPath2DArcTo.hR);
                    final Argument startAngle = this.toAngleArgument(drawingMLCTPath2DArcTo.stAng);
                    final Argument sweepAngle = this.toAngleArgument(drawingMLCTPath2DArcTo.swAng);
                    // Angles in 60000ths of a degree are scaled to 65536ths of a degree
                    final Argument.FormulaIndex startAngleFixed = this.addTernaryFormula(2, startAngle, new Argument(65536), new Argument(60000));
                    // The end angle is the scaled start plus the scaled sweep, with 0 subtracted
                    // through the ADD_SUB-mapped equation.
                    final Argument.FormulaIndex endAngleFixed = this.addTernaryFormula(1, startAngleFixed, this.addTernaryFormula(2, sweepAngle, new Argument(65536), new Argument(60000)), new Argument(0));
                    // computeDistance gives the ellipse radius at that angle, and its cosine and
                    // sine components give the start point relative to the centre.
                    final ArgumentPoint startPoint = this.computeCosSinPoint(this.computeDistance(startAngleFixed, radiusX, radiusY), startAngleFixed);
                    final Argument startOffset = this.computeScaledOffset(startPoint, radiusX, radiusY);
                    final ArgumentPoint endPoint = this.computeCosSinPoint(this.computeDistance(endAngleFixed, radiusX, radiusY), endAngleFixed);
                    final Argument endOffset = this.computeScaledOffset(endPoint, radiusX, radiusY);
                    // The difference end − start is forced into a sweep with swAng's sign. A
                    // positive difference has a full turn taken off, leaving a value in (−360°,
                    // 0], and a positive swAng adds the turn back, giving [0, 360°). Only the sign
                    // of swAng is tested, so its 60000ths units need no scaling. Example: offsets
                    // 0 and 90° give 5898240, which wraps to −17694720 and, with a positive sweep,
                    // returns to 5898240.
                    final Argument.FormulaIndex angleDelta = this.addTernaryFormula(1, new Argument(0), endOffset, startOffset);
                    // 23592960 is 360 * 65536
                    final Argument.FormulaIndex wrappedDelta = this.addTernaryFormula(7, angleDelta, this.addTernaryFormula(1, new Argument(0), angleDelta, new Argument(23592960)), angleDelta);
                    final Argument.FormulaIndex arcSweep = this.addTernaryFormula(7, sweepAngle, wrappedDelta, this.addTernaryFormula(1, new Argument(23592960), wrappedDelta, new Argument(0)));
                    // addPoints computes a + b − c, so the centre is 0 + current point − start
                    // point. This must run before argumentPoint is overwritten below.
                    final ArgumentPoint center = this.addPoints(new ArgumentPoint(new Argument(0), new Argument(0)), argumentPoint, startPoint);
                    // The arc's end, the centre plus the end offset, becomes the current point.
                    final ArgumentPoint arcEnd = this.addPoints(endPoint, argumentPoint, startPoint);
                    argumentPoint.x = arcEnd.x;
                    argumentPoint.y = arcEnd.y;
                    // The segment stores the centre, both radii, the start offset and the signed
                    // sweep.
                    arcSegment.params = new Argument[] { center.x, center.y, radiusX, radiusY, startOffset, arcSweep };
                }
                else if (o instanceof DrawingMLCTPath2DCubicBezierTo) {
                    // Reads two control points and then the end point. The end point replaces the
                    // current point, and the same Argument objects serve as the last two params.
                    final Iterator<DrawingMLCTAdjPoint2D> points = ((DrawingMLCTPath2DCubicBezierTo)o).pts.iterator();
                    final VmlPathSegment cubicSegment = new VmlPathSegment();
                    segment = cubicSegment;
                    cubicSegment.type = 2;
                    final Argument[] params = new Argument[6];
                    final DrawingMLCTAdjPoint2D control1 = points.next();
                    params[0] = this.toCoordinateArgument(control1.x);
                    params[1] = this.toCoordinateArgument(control1.y);
                    final DrawingMLCTAdjPoint2D control2 = points.next();
                    params[2] = this.toCoordinateArgument(control2.x);
                    params[3] = this.toCoordinateArgument(control2.y);
                    final DrawingMLCTAdjPoint2D end = points.next();
                    argumentPoint.x = this.toCoordinateArgument(end.x);
                    argumentPoint.y = this.toCoordinateArgument(end.y);
                    params[4] = argumentPoint.x;
                    params[5] = argumentPoint.y;
                    cubicSegment.params = params;
                }
                else if (o instanceof DrawingMLCTPath2DQuadBezierTo) {
                    // Reads one control point and then the end point, which becomes the current
                    // point and the last two params.
                    final Iterator<DrawingMLCTAdjPoint2D> points = ((DrawingMLCTPath2DQuadBezierTo)o).pts.iterator();
                    final VmlPathSegment quadSegment = new VmlPathSegment();
                    segment = quadSegment;
                    quadSegment.type = 18;
                    final Argument[] params = new Argument[4];
                    final DrawingMLCTAdjPoint2D control = points.next();
                    params[0] = this.toCoordinateArgument(control.x);
                    params[1] = this.toCoordinateArgument(control.y);
                    final DrawingMLCTAdjPoint2D end = points.next();
                    argumentPoint.x = this.toCoordinateArgument(end.x);
                    argumentPoint.y = this.toCoordinateArgument(end.y);
                    params[2] = argumentPoint.x;
                    params[3] = argumentPoint.y;
                    quadSegment.params = params;
                }
                else if (o instanceof DrawingMLCTPath2DClose) {
                    segment = new VmlPathSegment();
                    segment.setType(3);
                }
                path.addSegment(segment);
            }
            // Every path ends with this segment, including a path with no commands.
            final PathSegment endSegment = new VmlPathSegment();
            endSegment.setType(4);
            path.addSegment(endSegment);
        }
        return path;
    }
    
    /**
     * Sets the shared current point to the command's point and returns a segment of the given type
     * whose two params are those same Argument objects.
     */
    private PathSegment createPathSegment(final int type, final DrawingMLCTAdjPoint2D drawingMLCTAdjPoint2D, final ArgumentPoint argumentPoint) {
        argumentPoint.x = this.toCoordinateArgument(drawingMLCTAdjPoint2D.x);
        argumentPoint.y = this.toCoordinateArgument(drawingMLCTAdjPoint2D.y);
        final VmlPathSegment vmlPathSegment = new VmlPathSegment();
        vmlPathSegment.type = type;
        vmlPathSegment.params = new Argument[] { argumentPoint.x, argumentPoint.y };
        return vmlPathSegment;
    }
    
    // Polar radius of an ellipse with the given radii at the given angle
    private Argument computeDistance(final Argument angle, final Argument radiusX, final Argument radiusY) {
        // Follows r = rx·ry / √((ry² − rx²)·cos² + rx²), which equals rx·ry / √(ry²·cos² +
        // rx²·sin²). With rx = ry = 100, the root is √10000 = 100 and r = 100 × 100 / 100 = 100.
        // The squares use the MUL_DIV-mapped equation with divisor 1.
        final Argument.FormulaIndex radiusXSquared = this.addTernaryFormula(2, radiusX, radiusX, new Argument(1));
        final Argument.FormulaIndex radiusYSquared = this.addTernaryFormula(2, radiusY, radiusY, new Argument(1));
        // Uses the COS-mapped equation type with factor 1 and an angle already in 65536ths.
        final Argument.FormulaIndex cosine = this.addBinaryFormula(11, new Argument(1), angle);
        final Argument.FormulaIndex cosineSquared = this.addTernaryFormula(2, cosine, cosine, new Argument(1));
        final Argument.FormulaIndex denominatorSquared = this.addTernaryFormula(1, this.addTernaryFormula(2, this.addTernaryFormula(1, new Argument(0), radiusYSquared, radiusXSquared), cosineSquared, new Argument(1)), radiusXSquared, new Argument(0));
        final ArrayList<Formula> formulas = this.formulas;
        final Argument[] params = { denominatorSquared };
        // Type 14 is the one SQRT maps to; it is appended here directly, so the denominator gets
        // its own slot.
        final Equation equation = this.createEquation(14);
        equation.params = params;
        formulas.add(new Formula(equation));
        final Argument.FormulaIndex denominator = this.createArgument(this.formulas.size() - 1);
        return this.addTernaryFormula(2, radiusX, radiusY, denominator);
    }
    
    /**
     * Returns (r·cos a, r·sin a), using the equation types that COS and SIN map to.
     */
    private ArgumentPoint computeCosSinPoint(final Argument radius, final Argument angle) {
        return new ArgumentPoint(this.addBinaryFormula(11, radius, angle), this.addBinaryFormula(10, radius, angle));
    }
    
    /**
     * Passes (ry·x, −rx·y) to the equation the ATAN type maps to. Dividing by −1 negates the y
     * term.
     */
    private Argument computeScaledOffset(final ArgumentPoint point, final Argument radiusX, final Argument radiusY) {
        return this.addBinaryFormula(9, this.addTernaryFormula(2, radiusY, point.x, new Argument(1)), this.addTernaryFormula(2, radiusX, point.y, new Argument(-1)));
    }
    
    /**
     * Computes a + b − c per component through the ADD_SUB-mapped equation.
     */
    private ArgumentPoint addPoints(final ArgumentPoint a, final ArgumentPoint b, final ArgumentPoint c) {
        final Argument.FormulaIndex x = this.addTernaryFormula(1, a.x, b.x, c.x);
        final Argument.FormulaIndex y = this.addTernaryFormula(1, a.y, b.y, c.y);
        return new ArgumentPoint(x, y);
    }
    
    /**
     * A null collection gives a null array. Each pair becomes a point through toArgument, so an
     * unresolved coordinate stays null inside its point.
     */
    private ArgumentPoint[] buildGuidePoints(final Collection<PointPair> collection) {
        ArgumentPoint[] array = null;
        if (collection != null) {
            final ArrayList<ArgumentPoint> list = new ArrayList<ArgumentPoint>();
            final Iterator<PointPair> iterator = collection.iterator();
            while (iterator.hasNext()) {
                final PointPair pointPair = iterator.next();
                list.add(new ArgumentPoint(this.toArgument(pointPair.first), this.toArgument(pointPair.second)));
            }
            array = list.toArray(new ArgumentPoint[list.size()]);
        }
        return array;
    }
    
    /**
     * Constants are narrowed to int, and any other argument, such as a guide reference, is stored
     * as 0, so the array has one entry per input.
     */
    private static int[] buildGuideValues(final Collection<FormulaArgument> collection) {
        int[] array = null;
        if (collection != null) {
            final ArrayList<Integer> list = new ArrayList<Integer>();
            for (final FormulaArgument argument : collection) {
                if (argument instanceof FormulaArgument.Constant) {
                    list.add((int)((FormulaArgument.Constant)argument).value);
                }
                else {
                    list.add(0);
                }
            }
            array = new int[list.size()];
            for (int i = 0; i < list.size(); ++i) {
                array[i] = list.get(i);
            }
        }
        return array;
    }
    
    /**
     * Resolution order is named formula, then adjust value, then built-in names compared ignoring
     * case, then custom types. A name used by both a formula and an adjust value resolves to the
     * formula. l and t share one argument type, as do r and b, and hc and vc. Unresolved
     * references, and arguments that are neither references nor constants, give null.
     */
    public final Argument toArgument(final FormulaArgument obj) {
        if (obj instanceof FormulaArgument.Reference) {
            final String name = ((FormulaArgument.Reference)obj).name;
            final Integer formulaNumber = this.formulaIndexByName.get(name);
            if (formulaNumber != null) {
                final Argument.FormulaIndex formulaIndex = new Argument.FormulaIndex();
                formulaIndex.value = formulaNumber;
                return formulaIndex;
            }
            final Integer adjustNumber = this.adjustIndexByName.get(name);
            if (adjustNumber != null) {
                final Argument.AdjustIndex adjustIndex = new Argument.AdjustIndex();
                adjustIndex.value = adjustNumber;
                return adjustIndex;
            }
            if (name.equalsIgnoreCase("w")) {
                return new Argument.Width();
            }
            if (name.equalsIgnoreCase("h")) {
                return new Argument.Height();
            }
            if (name.equalsIgnoreCase("l") || name.equalsIgnoreCase("t")) {
                return new Argument.TopLeft();
            }
            if (name.equalsIgnoreCase("r") || name.equalsIgnoreCase("b")) {
                return new Argument.BottomRight();
            }
            if (name.equalsIgnoreCase("hc") || name.equalsIgnoreCase("vc")) {
                return new Argument.Center();
            }
            if (Argument.isCustomType(name)) {
                return new Argument.CustomType(name);
            }
            return null;
        }
        else {
            if (obj instanceof FormulaArgument.Constant) {
                final FormulaArgument.Constant constant = (FormulaArgument.Constant)obj;
                final Argument argument = new Argument();
                argument.value = (int)constant.value;
                return argument;
            }
            return null;
        }
    }
    
    /**
     * A literal coordinate wins over a guide name. Names resolve only against formulas and then
     * adjust values; built-in names such as w or h are not matched here and give null.
     */
    private Argument toCoordinateArgument(final DrawingMLSTAdjCoordinate drawingMLSTAdjCoordinate) {
        if (drawingMLSTAdjCoordinate.coordinate != null) {
            // The value is converted to long and then narrowed to int.
            final int n = (int)(long)drawingMLSTAdjCoordinate.coordinate.value;
            return new Argument(n);
        }
        if (drawingMLSTAdjCoordinate.geomGuideName != null) {
            if (this.formulaIndexByName.containsKey(drawingMLSTAdjCoordinate.geomGuideName)) {
                final Argument.FormulaIndex formulaIndex = new Argument.FormulaIndex();
                formulaIndex.value = this.formulaIndexByName.get(drawingMLSTAdjCoordinate.geomGuideName);
                return formulaIndex;
            }
            if (this.adjustIndexByName.containsKey(drawingMLSTAdjCoordinate.geomGuideName)) {
                final Argument.AdjustIndex adjustIndex = new Argument.AdjustIndex();
                adjustIndex.value = this.adjustIndexByName.get(drawingMLSTAdjCoordinate.geomGuideName);
                return adjustIndex;
            }
            return null;
        }
        else {
            return null;
        }
    }
    
    /**
     * Same lookup as toCoordinateArgument, but for angles; a literal angle is kept in DrawingML's
     * 60000ths of a degree and scaled later by its callers.
     */
    private Argument toAngleArgument(final DrawingMLSTAdjAngle drawingMLSTAdjAngle) {
        if (drawingMLSTAdjAngle.angle != null) {
            final int intValue = drawingMLSTAdjAngle.angle.value;
            return new Argument(intValue);
        }
        if (drawingMLSTAdjAngle.geomGuideName != null) {
            if (this.formulaIndexByName.containsKey(drawingMLSTAdjAngle.geomGuideName)) {
                final Argument.FormulaIndex formulaIndex = new Argument.FormulaIndex();
                formulaIndex.value = this.formulaIndexByName.get(drawingMLSTAdjAngle.geomGuideName);
                return formulaIndex;
            }
            if (this.adjustIndexByName.containsKey(drawingMLSTAdjAngle.geomGuideName)) {
                final Argument.AdjustIndex adjustIndex = new Argument.AdjustIndex();
                adjustIndex.value = this.adjustIndexByName.get(drawingMLSTAdjAngle.geomGuideName);
                return adjustIndex;
            }
            return null;
        }
        else {
            return null;
        }
    }
}
