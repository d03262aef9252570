/*
 * Helps connector rules find and follow shapes. Rule lookups climb to the outermost group and read
 * the rules from that shape's container. flatten walks groups depth-first into one range, and
 * remapShapeIds rewrites the rule ids in place after shapes are renumbered. getAngle and
 * fixedToDouble convert geometry values for the rules.
 */
package com.tf.drawing.util;

import com.tf.drawing.DrawingObject;
import com.tf.drawing.GroupShape;
import com.tf.drawing.IShape;
import com.tf.drawing.Rule;
import com.tf.drawing.ShapeContainer;
import com.tf.drawing.ShapeRange;
import com.tf.drawing.SolverContainer;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Connector rules and walks over the shape tree.
 */
public final class ConnectorRules {

    private ConnectorRules() {
    }

    /**
     * @return the 16.16 fixed-point value as a double
     */
    public static double fixedToDouble(int fixed) {
        // 16.16 fixed point keeps the fraction in the low 16 bits: 65536 gives 1.0, 98304 gives
        // 1.5, and negative values keep their sign.
        return fixed / 65536.0;
    }

    /**
     * @return the angle, in degrees as {@link java.awt.geom.Arc2D} counts them, at which the point
     *         lies on the ellipse inscribed in the rectangle
     */
    public static double getAngle(Point2D point, Rectangle2D rect) {
        double rx = rect.getWidth() / 2;
        double ry = rect.getHeight() / 2;
        // A flat rectangle has no ellipse to measure against, so the angle is 0 rather than the
        // result of a division by zero.
        if (rx == 0 || ry == 0) {
            return 0;
        }
        // Dividing by the radii maps the ellipse onto a unit circle, so the result is the
        // ellipse's parametric angle, not the direct angle to the point.
        double dx = (point.getX() - rect.getCenterX()) / rx;
        // y is flipped so that angles grow counter-clockwise on screen: in a 100 by 50 rectangle
        // at the origin, (100,25) gives 0 and (50,0) gives 90.
        double dy = (rect.getCenterY() - point.getY()) / ry;
        // atan2 keeps the quadrant and gives values from -180 to 180.
        return Math.toDegrees(Math.atan2(dy, dx));
    }

    /**
     * @return the shape itself, or the outermost group holding it
     */
    public static IShape getTopShape(IShape shape) {
        IShape top = shape;
        // Climbs while the container is a group; the first container that is not a group ends the
        // walk, and a shape with no container is its own top shape.
        while (top.getContainer() instanceof GroupShape) {
            top = (GroupShape) top.getContainer();
        }
        return top;
    }

    /**
     * @return the connector rules that join the shape to another
     */
    public static Rule.ConnectorRule[] findConnectorRules(IShape shape) {
        List<Rule.ConnectorRule> found = new ArrayList<Rule.ConnectorRule>();
        // Rules are read from the container of the outermost group, so a shape inside a group is
        // still found by its own id.
        ShapeContainer container = getTopShape(shape).getContainer();
        // No container or no solver set gives an empty array, never null.
        SolverContainer solvers = container == null ? null : container.getSolvers();
        if (solvers != null) {
            long id = shape.getShapeID();
            for (Rule rule : solvers.getRules()) {
                if (rule instanceof Rule.ConnectorRule) {
                    Rule.ConnectorRule cr = (Rule.ConnectorRule) rule;
                    // Either end may match; a rule that joins the shape to itself is still listed
                    // only once.
                    if (cr.shapeIDA == id || cr.shapeIDB == id) {
                        found.add(cr);
                    }
                }
            }
        }
        // The order follows the solver's rule list.
        return found.toArray(new Rule.ConnectorRule[found.size()]);
    }

    /**
     * @param includeGroups whether the groups themselves are listed too, before their children
     * @return the shapes of the list with the children of groups in place of the groups
     */
    public static ShapeRange flatten(DrawingObject shapes, boolean includeGroups) {
        ShapeRange result = new ShapeRange();
        flatten(shapes, includeGroups, result);
        return result;
    }

    private static void flatten(DrawingObject shapes, boolean includeGroups, ShapeRange result) {
        for (int i = 0, n = shapes.size(); i < n; i++) {
            IShape shape = shapes.getShapeAt(i);
            // Pre-order: a group, when it is listed, comes before its children, and nested groups
            // are opened recursively; an empty list gives an empty range.
            if (shape instanceof GroupShape) {
                if (includeGroups) {
                    result.append(shape);
                }
                flatten(((GroupShape) shape).getChildren(), includeGroups, result);
            } else {
                result.append(shape);
            }
        }
    }

    /**
     * Points the rules at the new ids of renumbered shapes.
     *
     * @param idMap old id to new id
     */
    public static void remapShapeIds(List<Rule> rules, Map<Long, Long> idMap) {
        // Changes the rules in place; rules other than connector rules are left alone.
        for (Rule rule : rules) {
            if (rule instanceof Rule.ConnectorRule) {
                Rule.ConnectorRule cr = (Rule.ConnectorRule) rule;
                // The connector's own id is remapped too, so a renumbered connector keeps its
                // rules.
                cr.connectorID = remap(cr.connectorID, idMap);
                cr.shapeIDA = remap(cr.shapeIDA, idMap);
                cr.shapeIDB = remap(cr.shapeIDB, idMap);
            }
        }
    }

    private static long remap(long id, Map<Long, Long> idMap) {
        // Ids missing from the map are kept: with {5=12}, a rule from 5 to 7 becomes 12 to 7.
        Long to = idMap.get(id);
        return to == null ? id : to.longValue();
    }
}
