/*
 * Holds three public floats that callers change in place. The static helpers take the destination
 * first and set it once, so one instance can collect results frame after frame.
 */
package com.lordedor.pansy3d.engine.common;

/**
 * A mutable 3-component vector; the static helpers write into their first argument so callers can
 * reuse instances.
 */
public final class Vector3 {
    public float x;
    public float y;
    public float z;

    public Vector3() {
    }

    public Vector3(float x, float y, float z) {
        set(x, y, z);
    }

    public final void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public final float length() {
        return (float) Math.sqrt(x * x + y * y + z * z);
    }

    /**
     * A zero vector is left as it is.
     */
    public final void normalize() {
        float len = length();
        // Checking for a zero length keeps a zero vector from turning into NaN; any other length,
        // however tiny, is divided through.
        if (len != 0.0f) {
            x /= len;
            y /= len;
            z /= len;
        }
    }

    /** out = a - b */
    public static void subtract(Vector3 out, Vector3 a, Vector3 b) {
        out.set(a.x - b.x, a.y - b.y, a.z - b.z);
    }

    /** out = a x b; out may be a or b. */
    public static void cross(Vector3 out, Vector3 a, Vector3 b) {
        // All three parts go into locals before out is set, so cross(a, a, b) still reads the old
        // a. For example, (1,0,0) x (0,1,0) gives cz = 1*1 - 0*0 = 1.
        float cx = a.y * b.z - a.z * b.y;
        float cy = a.z * b.x - a.x * b.z;
        float cz = a.x * b.y - a.y * b.x;
        out.set(cx, cy, cz);
    }
}
