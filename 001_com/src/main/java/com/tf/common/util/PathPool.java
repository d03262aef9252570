package com.tf.common.util;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

/**
 * Paths for short-lived geometry work: {@link #obtain(Shape)} gives a path holding the shape's
 * outline, {@link #release(GeneralPath)} hands it back when done.
 */
public final class PathPool {

    private static final int MAX_POOLED = 16;

    private static final GeneralPath[] pool = new GeneralPath[MAX_POOLED];
    private static int count;

    private PathPool() {
    }

    public static synchronized GeneralPath obtain() {
        if (count > 0) {
            GeneralPath path = pool[--count];
            pool[count] = null;
            return path;
        }
        return new GeneralPath();
    }

    public static GeneralPath obtain(Shape shape) {
        GeneralPath path = obtain();
        path.append(shape, false);
        return path;
    }

    public static synchronized void release(GeneralPath path) {
        if (path == null || count >= MAX_POOLED) {
            return;
        }
        for (int i = 0; i < count; i++) {
            if (pool[i] == path) {
                return;
            }
        }
        path.reset();
        path.setWindingRule(GeneralPath.WIND_NON_ZERO);
        pool[count++] = path;
    }
}
