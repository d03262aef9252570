/*
 * Builds columns x rows quads, six vertices each, row by row from the top. u and v come from the
 * cell index, and positions follow from them as x = 2u-1 and y = 1-2v.
 */
package com.lordedor.pansy3d.engine.meshresource;

import com.lordedor.pansy3d.engine.resourcemanager.MeshBuffer;

/**
 * The square -1..1 in x and y at z 0, cut into columns x rows cells; the texture spans it
 * once, its top row (v 0) at y 1.
 */
public class GridMesh extends MeshBuffer {
    public GridMesh(int columns, int rows) {
        Triangles t = new Triangles();
        // Zero or negative columns or rows skip the loops and leave an empty mesh with vertexCount
        // 0, so nothing is divided by zero.
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                float u0 = (float) c / columns, u1 = (float) (c + 1) / columns;
                float v0 = (float) r / rows, v1 = (float) (r + 1) / rows;
                // With columns 2, c 0 gives u 0..0.5 and x -1..0.
                float x0 = u0 * 2 - 1, x1 = u1 * 2 - 1;
                float y0 = 1 - v0 * 2, y1 = 1 - v1 * 2;
                t.quad(new float[] {x0, y1, 0, u0, v1}, new float[] {x1, y1, 0, u1, v1},
                        new float[] {x1, y0, 0, u1, v0}, new float[] {x0, y0, 0, u0, v0}, 0, 0, 1);
            }
        }
        this.vertexCount = t.count;
        setPositions(t.positions());
        setTexCoords(t.texCoords());
        setNormals(t.normals());
    }
}
