package com.lordedor.pansy3d.engine.meshresource;

import com.lordedor.pansy3d.engine.resourcemanager.MeshBuffer;

/**
 * One triangle: the bottom corners of the square -1..1 and the middle of its top edge.
 */
public class TriangleMesh extends MeshBuffer {
    public TriangleMesh() {
        Triangles t = new Triangles();
        t.vertex(-1, -1, 0, 0, 1, 0, 0, 1);
        t.vertex(1, -1, 0, 1, 1, 0, 0, 1);
        t.vertex(0, 1, 0, 0.5f, 0, 0, 0, 1);
        this.vertexCount = t.count;
        setPositions(t.positions());
        setTexCoords(t.texCoords());
        setNormals(t.normals());
    }
}
