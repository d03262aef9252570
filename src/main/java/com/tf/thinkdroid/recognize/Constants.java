/*
 * Holds the recognizers' two result enums: a shape type for a stroke read as a drawing, and a
 * gesture type for a stroke read as an edit command. Each starts with an UNKNOWN constant.
 */
package com.tf.thinkdroid.recognize;

/**
 * What the recognizers report: the kinds of shapes drawn by hand, and the editing gestures.
 */
public final class Constants {

    private Constants() {
    }

    /** The shape a stroke was recognized as. */
    public enum _ShapeType {
        /**
         * Ordinals follow declaration order, so inserting a constant shifts every later one for
         * any code that relies on ordinals.
         */
        S_UNKNOWN, S_TRIANGLE, S_CIRCLE, S_ELLIPSE, S_RECTANGLE, S_LINE, S_ARROW, S_POLYGON, S_ARC, S_POLYLINE
    }

    /** The editing gesture a stroke was recognized as. */
    public enum GestureType {
        GESTURE_UNKNOWN, GESTURE_SPACE, GESTURE_DELETE, GESTURE_CHARS_DELETE, GESTURE_LINEFEED, GESTURE_MERGE,
        GESTURE_LINEMERGE_LEFT, GESTURE_LINEMERGE_RIGHT, GESTURE_LINESPACE_LEFT, GESTURE_LINESPACE_RIGHT,
        GESTURE_SAM_CHARS_DELETE, GESTURE_SAM_LINEFEED, GESTURE_SAM_SPACE_H, GESTURE_SAM_SPACE_V
    }
}
