/*
 * One quad through Triangles gives six vertices facing +z, with the texture stretched once along
 * the length and once across the thin height.
 */
package com.lordedor.pansy3d.engine.meshresource;

import com.lordedor.pansy3d.engine.resourcemanager.MeshBuffer;

/**
 * A line along x from -1 to 1, drawn as a strip 0.02 high.
 */
public class LineMesh extends MeshBuffer {
    public LineMesh() {
        Triangles t = new Triangles();
        t.quad(new float[] {-1, -0.01f, 0, 0, 1}, new float[] {1, -0.01f, 0, 1, 1},
                new float[] {1, 0.01f, 0, 1, 0}, new float[] {-1, 0.01f, 0, 0, 0}, 0, 0, 1);
        this.vertexCount = t.count;
        setPositions(t.positions());
        setTexCoords(t.texCoords());
        setNormals(t.normals());
    }
}
