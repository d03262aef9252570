/*
 * Holds a mesh's vertex data in direct, native-order NIO buffers that GLES20 reads, and draws it
 * as triangles. Subclasses must set vertexCount and indexCount before calling the setters, because
 * each setter sizes its buffer from those counts. bindPositions and bindTexCoords point shader
 * attributes at the data, and draw then issues the draw call.
 */
package com.lordedor.pansy3d.engine.resourcemanager;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class MeshBuffer {
    protected int 		vertexCount = 0;
    protected int 		indexCount = 0;

    protected FloatBuffer positions;
    protected FloatBuffer normals;
    protected FloatBuffer texCoords;
    protected ShortBuffer indices;

    public MeshBuffer() {}

    public final void setIndices(short[] data) {
        try {
            // Makes room for indexCount*3 shorts of 2 bytes each, so indexCount 4 gives 24 bytes,
            // or 12 indices.
            ByteBuffer b = ByteBuffer.allocateDirect(this.indexCount * 3 * 2);
            b.order(ByteOrder.nativeOrder());
            this.indices = b.asShortBuffer();
            this.indices.put(data);
            // Rewinding to 0 makes GL read from the first element, since put leaves the position
            // at the end.
            this.indices.position(0);
        }
        catch(Exception ex) {
            ex.toString();
        }
    }

    public final void setTexCoords(float[] data) {
        try {
            // Two floats of 4 bytes per vertex, so vertexCount 4 gives 32 bytes; positions and
            // normals take three floats, giving 48 bytes.
            ByteBuffer b = ByteBuffer.allocateDirect(this.vertexCount * 2 * 4);
            b.order(ByteOrder.nativeOrder());
            this.texCoords = b.asFloatBuffer();
            this.texCoords.put(data);
            this.texCoords.position(0);
        }
        catch(Exception ex) {
            ex.toString();
        }
    }

    public final void setNormals(float[] data) {
        try {
            ByteBuffer b = ByteBuffer.allocateDirect(this.vertexCount * 3 * 4);
            b.order(ByteOrder.nativeOrder());
            this.normals = b.asFloatBuffer();
            this.normals.put(data);
            this.normals.position(0);
        }
        catch(Exception ex) {
            ex.toString();
        }
    }

    public final void setPositions(float[] data) {
        try {
            ByteBuffer b = ByteBuffer.allocateDirect(this.vertexCount * 3 * 4);
            b.order(ByteOrder.nativeOrder());
            this.positions = b.asFloatBuffer();
            this.positions.put(data);
            this.positions.position(0);
        }
        catch(Exception ex) {
            ex.toString();
        }
    }

    /**
     * count is in floats, not bytes; returns null if allocation or copying fails.
     */
    public static FloatBuffer createFloatBuffer(float[] data, int count) {
        FloatBuffer ret = null;
        try {
            ByteBuffer b = ByteBuffer.allocateDirect(count * 4);
            b.order(ByteOrder.nativeOrder());
            ret = b.asFloatBuffer();
            ret.put(data);
            ret.position(0);
        }
        catch(Exception ex) {
            ex.toString();
            ret = null;
        }
        return ret;
    }

    public void onContextReady(Context context) {}

    public final void bindPositions(int positionLoc) {
        // Each vertex is three tightly packed floats (stride 0); enabling the attribute array is
        // left to the caller.
        GLES20.glVertexAttribPointer(positionLoc, 3, GLES20.GL_FLOAT, false, 0, this.positions);
    }

    public final void bindTexCoords(int texCoordLoc) {
        GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 0, this.texCoords);
    }

    public void onBind(int effect) {}

    public void onShaderBind(ShaderProgram prog) {}

    public void onShaderUnbind(ShaderProgram prog) {}

    public final void draw() {
        // Mode 4 is GL_TRIANGLES; vertexCount vertices are drawn in order, without the index
        // buffer.
        GLES20.glDrawArrays(4, 0, this.vertexCount);
    }

    /**
     * Buffer.clear only resets position and limit; the contents and native memory stay.
     */
    public final void clear2() {
        if(this.positions != null) this.positions.clear();
        if(this.normals != null) this.normals.clear();
        if(this.texCoords != null) this.texCoords.clear();
        if(this.indices != null) this.indices.clear();
    }
}
