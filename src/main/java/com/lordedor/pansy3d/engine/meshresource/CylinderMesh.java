/*
 * Each slice is a quad from bottom i to top i+1, split by the index list 0,1,2 and 0,2,3 and
 * counter-clockwise seen from outside, 192 vertices in all.
 */
package com.lordedor.pansy3d.engine.meshresource;

import com.lordedor.pansy3d.engine.resourcemanager.MeshBuffer;

/**
 * The side of a cylinder of radius 1 about the y axis, y from -1 to 1, in 32 slices; the
 * texture wraps round it once.
 */
public class CylinderMesh extends MeshBuffer {
    public CylinderMesh() {
        Triangles t = new Triangles();
        int n = 32;
        for (int i = 0; i < n; i++) {
            double a0 = 2 * Math.PI * i / n, a1 = 2 * Math.PI * (i + 1) / n;
            float x0 = (float) Math.sin(a0), z0 = (float) Math.cos(a0);
            float x1 = (float) Math.sin(a1), z1 = (float) Math.cos(a1);
            float u0 = (float) i / n, u1 = (float) (i + 1) / n;
            float[][] q = {{x0, -1, z0, u0, 1}, {x1, -1, z1, u1, 1}, {x1, 1, z1, u1, 0}, {x0, 1, z0, u0, 0}};
            for (int k : new int[] {0, 1, 2, 0, 2, 3}) {
                // The normal is the point's own x and z with y 0, already unit length because the
                // point lies on the unit circle. v is 1 at the bottom and 0 at the top.
                t.vertex(q[k][0], q[k][1], q[k][2], q[k][3], q[k][4], q[k][0], 0, q[k][2]);
            }
        }
        this.vertexCount = t.count;
        setPositions(t.positions());
        setTexCoords(t.texCoords());
        setNormals(t.normals());
    }
}
