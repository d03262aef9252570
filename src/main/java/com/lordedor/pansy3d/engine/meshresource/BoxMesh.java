/*
 * Builds each of the six faces from its normal. It picks two in-plane axes, places the four
 * corners at the normal ± right ± up, and lets Triangles split each face in two, 36 vertices in
 * all, before handing positions, texture coordinates and normals to the MeshBuffer.
 */
package com.lordedor.pansy3d.engine.meshresource;

import com.lordedor.pansy3d.engine.resourcemanager.MeshBuffer;

/**
 * The cube -1..1, each of its six faces carrying the whole texture, with the faces' normals.
 */
public class BoxMesh extends MeshBuffer {
    public BoxMesh() {
        Triangles t = new Triangles();
        float[][] normals = {{0, 0, 1}, {0, 0, -1}, {1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}};
        for (float[] n : normals) {
            // Two axes across the face, so that (right x up) is the normal.
            float[] up = n[1] == 0 ? new float[] {0, 1, 0} : new float[] {0, 0, -n[1]};
            // Top and bottom take up along z because +y would be parallel to their normal. right =
            // up x n, so n (0,0,1) with up (0,1,0) gives (1,0,0).
            float[] right = {up[1] * n[2] - up[2] * n[1], up[2] * n[0] - up[0] * n[2], up[0] * n[1] - up[1] * n[0]};
            float[][] q = new float[4][];
            float[][] st = {{-1, -1}, {1, -1}, {1, 1}, {-1, 1}};
            for (int k = 0; k < 4; k++) {
                float a = st[k][0], b = st[k][1];
                // Corner a=-1, b=-1 lands at n - right - up with u 0 and v 1, so the texture's
                // bottom row meets the face's bottom edge.
                q[k] = new float[] {n[0] + a * right[0] + b * up[0], n[1] + a * right[1] + b * up[1],
                        n[2] + a * right[2] + b * up[2], (a + 1) / 2, (1 - b) / 2};
            }
            t.quad(q[0], q[1], q[2], q[3], n[0], n[1], n[2]);
        }
        this.vertexCount = t.count;
        setPositions(t.positions());
        setTexCoords(t.texCoords());
        setNormals(t.normals());
    }
}
