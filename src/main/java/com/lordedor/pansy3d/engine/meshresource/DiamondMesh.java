package com.lordedor.pansy3d.engine.meshresource;

import com.lordedor.pansy3d.engine.resourcemanager.MeshBuffer;

/**
 * A diamond at z 0 with its corners at the middles of the square -1..1's edges, as four triangles
 * round the centre; the texture's square laid over it.
 */
public final class DiamondMesh extends MeshBuffer {
    /**
     * Builds a fan of four triangles, each running from the centre to two neighbouring corners, 12
     * vertices facing +z.
     */
    public DiamondMesh() {
        Triangles t = new Triangles();
        // The first corner repeats at the end, so corners[i + 1] closes the loop at i = 3; the
        // order runs counter-clockwise seen from +z.
        float[][] corners = {{0, -1}, {1, 0}, {0, 1}, {-1, 0}, {0, -1}};
        for (int i = 0; i < 4; i++) {
            float[] p = corners[i], q = corners[i + 1];
            t.vertex(0, 0, 0, 0.5f, 0.5f, 0, 0, 1);
            // u = (x+1)/2, v = (1-y)/2, so the corner (0,-1) samples (0.5, 1).
            t.vertex(p[0], p[1], 0, (p[0] + 1) / 2, (1 - p[1]) / 2, 0, 0, 1);
            t.vertex(q[0], q[1], 0, (q[0] + 1) / 2, (1 - q[1]) / 2, 0, 0, 1);
        }
        this.vertexCount = t.count;
        setPositions(t.positions());
        setTexCoords(t.texCoords());
        setNormals(t.normals());
    }
}
