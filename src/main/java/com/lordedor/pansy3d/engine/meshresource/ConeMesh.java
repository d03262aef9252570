/*
 * Builds one triangle per slice from base point i, base point i+1 and the tip, counter-clockwise
 * seen from outside, 96 vertices with no base cap.
 */
package com.lordedor.pansy3d.engine.meshresource;

import com.lordedor.pansy3d.engine.resourcemanager.MeshBuffer;

/**
 * The side of a cone about the y axis, its base of radius 1 at y -1 and its tip at y 1, in 32
 * slices; the texture wraps round it once.
 */
public final class ConeMesh extends MeshBuffer {
    public ConeMesh() {
        Triangles t = new Triangles();
        int n = 32;
        // The side rises 2 while the radius shrinks 1, so the outward normal is (2x, 1,
        // 2z)/sqrt(5). slope is its y part and norm = 2*slope scales x and z; the result is unit
        // length since x²+z² = 1.
        float slope = (float) (1.0 / Math.sqrt(5.0));
        for (int i = 0; i < n; i++) {
            double a0 = 2 * Math.PI * i / n, a1 = 2 * Math.PI * (i + 1) / n;
            float x0 = (float) Math.sin(a0), z0 = (float) Math.cos(a0);
            float x1 = (float) Math.sin(a1), z1 = (float) Math.cos(a1);
            float u0 = (float) i / n, u1 = (float) (i + 1) / n;
            float norm = 2.0f * slope;
            t.vertex(x0, -1, z0, u0, 1, x0 * norm, slope, z0 * norm);
            t.vertex(x1, -1, z1, u1, 1, x1 * norm, slope, z1 * norm);
            // The tip takes the average of the two base normals' x and z, ((2x0+2x1)/2)*slope, and
            // a u halfway between the slice's edges.
            t.vertex(0, 1, 0, (u0 + u1) / 2, 0, (x0 + x1) * slope, slope, (z0 + z1) * slope);
        }
        this.vertexCount = t.count;
        setPositions(t.positions());
        setTexCoords(t.texCoords());
        setNormals(t.normals());
    }
}
