/*
 * One quad through Triangles gives six vertices with normal +z. v runs from 1 at the bottom edge
 * to 0 at the top, so the image stands upright.
 */
package com.lordedor.pansy3d.engine.meshresource;

import com.lordedor.pansy3d.engine.resourcemanager.MeshBuffer;

/**
 * The square -1..1 in x and y at z 0 as two triangles, the texture over it once.
 */
public class PlaneMesh extends MeshBuffer {
    public PlaneMesh() {
        Triangles t = new Triangles();
        t.quad(new float[] {-1, -1, 0, 0, 1}, new float[] {1, -1, 0, 1, 1},
                new float[] {1, 1, 0, 1, 0}, new float[] {-1, 1, 0, 0, 0}, 0, 0, 1);
        this.vertexCount = t.count;
        setPositions(t.positions());
        setTexCoords(t.texCoords());
        setNormals(t.normals());
    }
}
