/*
 * Builds the sphere cell by cell. Each corner comes from a polar angle theta (band) and an azimuth
 * phi (slice), and the index list 0,1,2 and 0,2,3 adds six vertices per cell, 3072 in all.
 */
package com.lordedor.pansy3d.engine.meshresource;

import com.lordedor.pansy3d.engine.resourcemanager.MeshBuffer;

/**
 * A sphere of radius 1 in 16 bands of 32 slices; the texture wraps round it once, its top
 * row at the north pole.
 */
public class SphereMesh extends MeshBuffer {
    public SphereMesh() {
        Triangles t = new Triangles();
        int bands = 16, slices = 32;
        for (int b = 0; b < bands; b++) {
            for (int s = 0; s < slices; s++) {
                float[][] q = new float[4][];
                int[][] corner = {{b + 1, s}, {b + 1, s + 1}, {b, s + 1}, {b, s}};
                for (int k = 0; k < 4; k++) {
                    // theta runs from 0 at the top (y 1) to pi at the bottom, and phi 0 points
                    // along +z. In the top and bottom bands two corners meet at the pole, so one
                    // triangle of each cell there has no area.
                    double theta = Math.PI * corner[k][0] / bands;
                    double phi = 2 * Math.PI * corner[k][1] / slices;
                    float y = (float) Math.cos(theta);
                    float x = (float) (Math.sin(theta) * Math.sin(phi));
                    float z = (float) (Math.sin(theta) * Math.cos(phi));
                    // u = s/slices reaches 1 at s = 32, where the position repeats phi 0, so the
                    // seam gets its own column and the texture does not jump back.
                    q[k] = new float[] {x, y, z, (float) corner[k][1] / slices, (float) corner[k][0] / bands};
                }
                for (int k : new int[] {0, 1, 2, 0, 2, 3}) {
                    // On a unit sphere the position is also the normal, so it is passed twice.
                    t.vertex(q[k][0], q[k][1], q[k][2], q[k][3], q[k][4], q[k][0], q[k][1], q[k][2]);
                }
            }
        }
        this.vertexCount = t.count;
        setPositions(t.positions());
        setTexCoords(t.texCoords());
        setNormals(t.normals());
    }
}
