/*
 * Describes one adjust handle of an AutoShape through its position arguments, ranges and
 * handleType. The static lookup scans a shape's handles to find which one drives a given adjust
 * value.
 */
package com.tf.drawing;

import java.io.Serializable;

/**
 * An adjust handle of a shape (VML "v:h"). handleType: 0 x range, 1 y range, 2 both or free,
 * 3 polar, 4 polar with a radius range.
 */
public class AdjustHandle implements Serializable {

    private static final long serialVersionUID = 1L;

    public Argument x;
    public Argument y;
    public Argument cx;
    public Argument cy;
    public Range xRange;
    public Range yRange;
    public boolean switching;
    /**
     * Defaults to 2 when the shape's data sets no type.
     */
    public int handleType = 2;

    /**
     * @return the type of the handle that moves the given adjust value of the shape, -1 when none
     */
    public static int getHandleType(AutoShape shape, int adjustIndex) {
        // A shape with no handle array reports -1, the same as a shape whose handles do not
        // reference the index.
        AdjustHandle[] handles = shape.getAdjustHandles();
        if (handles == null) {
            return -1;
        }
        // The first handle whose x or y references the adjust index wins. Null entries are
        // skipped, and cx, cy and the ranges are not consulted.
        for (AdjustHandle handle : handles) {
            if (handle == null) {
                continue;
            }
            if (isAdjust(handle.x, adjustIndex) || isAdjust(handle.y, adjustIndex)) {
                return handle.handleType;
            }
        }
        return -1;
    }

    private static boolean isAdjust(Argument arg, int adjustIndex) {
        // Only an argument of the adjust-index kind counts; a constant argument with the same
        // value does not match.
        return arg instanceof Argument.AdjustIndex && arg.value == adjustIndex;
    }
}
