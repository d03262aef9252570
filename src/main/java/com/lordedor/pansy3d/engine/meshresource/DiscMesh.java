/*
 * Builds a fan of 32 triangles round the centre, 96 vertices, all with normal +z.
 */
package com.lordedor.pansy3d.engine.meshresource;

import com.lordedor.pansy3d.engine.resourcemanager.MeshBuffer;

/**
 * A disc of radius 1 at z 0 in 32 slices, the texture's square laid over it.
 */
public class DiscMesh extends MeshBuffer {
    public DiscMesh() {
        Triangles t = new Triangles();
        int n = 32;
        for (int i = 0; i < n; i++) {
            double a0 = 2 * Math.PI * i / n, a1 = 2 * Math.PI * (i + 1) / n;
            // cos for x and sin for y run the rim counter-clockwise seen from +z, so centre, rim
            // i, rim i+1 faces the front before Triangles flips it.
            float x0 = (float) Math.cos(a0), y0 = (float) Math.sin(a0);
            float x1 = (float) Math.cos(a1), y1 = (float) Math.sin(a1);
            t.vertex(0, 0, 0, 0.5f, 0.5f, 0, 0, 1);
            // With u = (x+1)/2 and v = (1-y)/2, the rim point at angle 0, (1,0), samples the
            // middle of the texture's right edge, (1, 0.5).
            t.vertex(x0, y0, 0, (x0 + 1) / 2, (1 - y0) / 2, 0, 0, 1);
            t.vertex(x1, y1, 0, (x1 + 1) / 2, (1 - y1) / 2, 0, 0, 1);
        }
        this.vertexCount = t.count;
        setPositions(t.positions());
        setTexCoords(t.texCoords());
        setNormals(t.normals());
    }
}
