/*
 * One quad through Triangles gives six vertices facing +z, squeezing the whole texture into the
 * tiny square.
 */
package com.lordedor.pansy3d.engine.meshresource;

import com.lordedor.pansy3d.engine.resourcemanager.MeshBuffer;

/**
 * A point at the origin, drawn as a square 0.02 wide.
 */
public class PointMesh extends MeshBuffer {
    public PointMesh() {
        Triangles t = new Triangles();
        t.quad(new float[] {-0.01f, -0.01f, 0, 0, 1}, new float[] {0.01f, -0.01f, 0, 1, 1},
                new float[] {0.01f, 0.01f, 0, 1, 0}, new float[] {-0.01f, 0.01f, 0, 0, 0}, 0, 0, 1);
        this.vertexCount = t.count;
        setPositions(t.positions());
        setTexCoords(t.texCoords());
        setNormals(t.normals());
    }
}
