/*
 * Classifies shape types and property keys against fixed tables of type numbers and keys, to
 * decide text support, undo, flip handling and text bounds. Every method is a pure lookup with no
 * state. Several of them use isConnectorType, so the connector range also controls text support,
 * flip handling and effect extents.
 */
package com.tf.drawing.util;

import com.tf.drawing.IShape;
import com.tf.drawing.IShape.Key;

/**
 * What a shape type or a property key is.
 */
public final class ShapeKeyUtils {

    /**
     * Keys whose values are whole format objects; isFormatKey scans this array linearly, so a new
     * format key is recognised only once it is added here.
     */
    private static final Key[] FORMAT_KEYS = { IShape.FILL_FORMAT, IShape.LINE_FORMAT, IShape.BLIP_FORMAT,
        IShape.TEXT_FORMAT, IShape.GEOTEXT_FORMAT, IShape.OUTER_SHADOW_FORMAT, IShape.INNER_SHADOW_FORMAT,
        IShape.GLOW_FORMAT, IShape.REFLECTION_FORMAT, IShape.SOFT_EDGES_FORMAT, IShape.SCENE3D_FORMAT,
        IShape.SHAPE3D_FORMAT };

    private ShapeKeyUtils() {
    }

    /**
     * @return whether the key holds one of the shape's formats (fill, line, text …)
     */
    public static boolean isFormatKey(Key key) {
        for (Key k : FORMAT_KEYS) {
            // equals is called on the listed key, so a null argument just gives false.
            if (k.equals(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return whether a change of the key is an edit the user can undo (selection is not)
     */
    public static boolean isUndoableKey(Key key) {
        // Only the selection key is excluded; every other key, null included, counts as undoable.
        return !IShape.SELECTED.equals(key);
    }

    /**
     * @return whether the type is a connector: straight (32), bent (33-36) or curved (37-40)
     */
    public static boolean isConnectorType(int shapeType) {
        // The range is inclusive, so 32 and 40 both count.
        return shapeType >= 32 && shapeType <= 40;
    }

    /**
     * @return whether a shape of the type can hold text (lines, connectors, arcs, pictures and
     *         host controls cannot)
     */
    public static boolean supportsText(int shapeType) {
        // Connector types are excluded through isConnectorType, so widening that range also
        // changes which types take text.
        return !(shapeType == 20 || shapeType == 19 || isConnectorType(shapeType) || shapeType == 75
            || shapeType == 100 || shapeType == 201);
    }

    /**
     * @return whether the type has a text of its own rather than a text box: WordArt (136 to
     *         175) and the text box (202)
     */
    public static boolean isSpecialType(int shapeType) {
        // Both ends of the range are inclusive.
        return (shapeType >= 136 && shapeType <= 175) || shapeType == 202;
    }

    /**
     * @return whether the shape's text can be edited in place
     */
    public static boolean isTextEditable(IShape shape) {
        // Null gives false instead of failing, and a hidden shape is never editable, even when its
        // type takes text.
        return shape != null && supportsText(shape.getShapeType()) && !shape.isHidden();
    }

    /**
     * @return whether flipping a shape of the type leaves its drawn angle alone (lines and
     *         connectors, whose flip is their direction)
     */
    public static boolean isFlipIndependent(int shapeType) {
        // Builds on isConnectorType, so a change to the connector range also changes which types
        // this treats as independent of flipping.
        return shapeType == 20 || isConnectorType(shapeType);
    }

    /**
     * @return whether the type lays its text over the whole shape rather than over its type's
     *         text rectangle (rectangles, text boxes and pictures)
     */
    public static boolean excludesShapeTypeTextBounds(int shapeType) {
        // Checked against exact type numbers; no range is involved.
        return shapeType == 1 || shapeType == 202 || shapeType == 75;
    }

    /**
     * @return whether a shape of the type takes no effect extent from the defaults (lines and
     *         connectors)
     */
    public static boolean excludesEffectExtent(int shapeType) {
        // Its body is the same test as isFlipIndependent; a change to one does not change the
        // other.
        return shapeType == 20 || isConnectorType(shapeType);
    }
}
