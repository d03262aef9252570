/*
 * Appends vertices into three growable arrays kept in step (3, 2 and 3 floats per vertex). On
 * request it copies the first count vertices into new, right-sized arrays, reversing each
 * triangle's winding. Meshes call vertex or quad, then read count and the three arrays once.
 */
package com.lordedor.pansy3d.engine.meshresource;

import com.lordedor.pansy3d.engine.resourcemanager.MeshBuffer;

/**
 * Collects a mesh's vertices as a list of triangles (position, texture coordinate, normal) and
 * hands them to the MeshBuffer, which draws them as GL_TRIANGLES. The meshes give each triangle
 * counter-clockwise as seen from its front; the arrays handed out wind it clockwise, the front
 * face the engine sets (glFrontFace(GL_CW)).
 */
final class Triangles {
    /**
     * Room for 32 vertices at first; vertex doubles all three arrays together.
     */
    private float[] positions = new float[96];
    private float[] texCoords = new float[64];
    private float[] normals = new float[96];
    /**
     * Vertices added so far. Meshes only add whole triangles, so count is a multiple of 3 whenever
     * the arrays are read.
     */
    int count;

    final void vertex(float x, float y, float z, float u, float v, float nx, float ny, float nz) {
        // Only positions is checked because all three arrays grow by the same factor and so always
        // hold the same number of vertices. For example, the 33rd vertex needs 99 floats, more
        // than 96, so each array doubles.
        if ((count + 1) * 3 > positions.length) {
            positions = java.util.Arrays.copyOf(positions, positions.length * 2);
            normals = java.util.Arrays.copyOf(normals, normals.length * 2);
            texCoords = java.util.Arrays.copyOf(texCoords, texCoords.length * 2);
        }
        positions[count * 3] = x;
        positions[count * 3 + 1] = y;
        positions[count * 3 + 2] = z;
        texCoords[count * 2] = u;
        texCoords[count * 2 + 1] = v;
        normals[count * 3] = nx;
        normals[count * 3 + 1] = ny;
        normals[count * 3 + 2] = nz;
        count++;
    }

    /**
     * Two triangles over the corners a, b, c, d (bottom left, bottom right, top right, top left seen
     * from the normal's side); each corner is x, y, z, u, v. They come out as top left, top right,
     * bottom left and top right, bottom right, bottom left: the order in which the models that feed
     * their own texture coordinates to the engine's planes give them.
     */
    final void quad(float[] a, float[] b, float[] c, float[] d, float nx, float ny, float nz) {
        // Before clockwise swaps them, d, a, c and c, a, b run counter-clockwise from the front,
        // and both share the diagonal a–c.
        for (float[] p : new float[][] {d, a, c, c, a, b}) {
            vertex(p[0], p[1], p[2], p[3], p[4], nx, ny, nz);
        }
    }

    final float[] positions() {
        return clockwise(positions, 3);
    }

    final float[] texCoords() {
        return clockwise(texCoords, 2);
    }

    final float[] normals() {
        return clockwise(normals, 3);
    }

    /** The values of the count vertices, the second and third vertex of each triangle swapped. */
    private float[] clockwise(float[] values, int size) {
        // A fresh array sized to count, so what a mesh receives has no spare room and is not
        // changed by later vertex calls.
        float[] out = new float[count * size];
        for (int v = 0; v < count; v++) {
            int corner = v % 3;
            // In each triple, corner 1 reads v+1 and corner 2 reads v-1, so vertices 0, 1, 2 come
            // out as 0, 2, 1, turning counter-clockwise into clockwise.
            int from = corner == 1 ? v + 1 : corner == 2 ? v - 1 : v;
            System.arraycopy(values, from * size, out, v * size, size);
        }
        return out;
    }
}
