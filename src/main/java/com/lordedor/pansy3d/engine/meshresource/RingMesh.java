/*
 * Builds one quad per segment from inner i, outer i, outer i+1 and inner i+1, counter-clockwise
 * seen from +z, six vertices per segment.
 */
package com.lordedor.pansy3d.engine.meshresource;

import com.lordedor.pansy3d.engine.resourcemanager.MeshBuffer;

/**
 * A flat ring between radius 0.5 and 1 at z 0 in the given number of segments, the texture's
 * square laid over it.
 */
public class RingMesh extends MeshBuffer {
    public RingMesh(int segments) {
        Triangles t = new Triangles();
        // A segment count of 0 or less leaves the mesh empty; more segments make both round edges
        // smoother.
        for (int i = 0; i < segments; i++) {
            double a0 = 2 * Math.PI * i / segments, a1 = 2 * Math.PI * (i + 1) / segments;
            float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0);
            float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
            float[][] p = {{c0 * 0.5f, s0 * 0.5f}, {c0, s0}, {c1, s1}, {c1 * 0.5f, s1 * 0.5f}};
            float[][] q = new float[4][];
            for (int k = 0; k < 4; k++) {
                // Texture coordinates come from the position, so the hole samples nothing and the
                // ring shows a band cut from the image.
                q[k] = new float[] {p[k][0], p[k][1], 0, (p[k][0] + 1) / 2, (1 - p[k][1]) / 2};
            }
            t.quad(q[0], q[1], q[2], q[3], 0, 0, 1);
        }
        this.vertexCount = t.count;
        setPositions(t.positions());
        setTexCoords(t.texCoords());
        setNormals(t.normals());
    }
}
