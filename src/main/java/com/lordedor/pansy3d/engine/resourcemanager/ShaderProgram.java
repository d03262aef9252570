/*
 * Wraps one linked program. init compiles and links it, use makes it current, bindGeometry and
 * bindTexture feed a mesh and a texture, a draw overload uploads WorldMatrix and Modelview, and
 * end disables the arrays again. Uniform calls act on whichever program GL has current, so use
 * must come first. Every location defaults to -1 and each setter skips a negative one, so a shader
 * may leave out any shared input. Matrices are composed in preallocated arrays, so drawing
 * allocates nothing.
 */
package com.lordedor.pansy3d.engine.resourcemanager;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLES20;

import com.lordedor.pansy3d.engine.common.Matrix2;
import com.lordedor.pansy3d.engine.model.Transform;
import com.lordedor.pansy3d.engine.scene.Camera;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.FloatBuffer;

/**
 * A GLES 2.0 program built from a vertex and a fragment shader held as raw resources. ShaderManager
 * makes one for each pair of them and looks up the locations of the attributes and uniforms that
 * every shader of the engine shares; SceneRenderer sets the raw ids below.
 */
public final class ShaderProgram {
    /**
     * Raw resource ids in Vs/Fs pairs. They are static and 0 until assigned, so every
     * ShaderProgram reads the same set.
     */
    public static int transitionVs;
    public static int transitionFs;
    public static int panelVs;
    public static int panelFs;
    public static int twistVs;
    public static int twistFs;
    public static int basicVs;
    public static int basicFs;
    public static int wipeoutVs;
    public static int wipeoutFs;
    public static int rollingVs;
    public static int rollingFs;
    public static int divideVs;
    public static int divideFs;
    public static int colorchangeVs;
    public static int colorchangeFs;
    public static int appearVs;
    public static int appearFs;
    public static int appearBackVs;
    public static int appearBackFs;
    public static int rippleVs;
    public static int rippleFs;
    public static int diagramVs;
    public static int diagramFs;
    public static int crossVs;
    public static int crossFs;
    public static int clockwiseVs;
    public static int clockwiseFs;
    public static int vclockwiseVs;
    public static int vclockwiseFs;
    public static int counterclockwiseVs;
    public static int counterclockwiseFs;
    public static int hiveVs;
    public static int hiveFs;
    public static int shredVs;
    public static int shredFs;
    public static int whirlpoolVs;
    public static int whirlpoolFs;
    public static int linepatternVs;
    public static int linepatternFs;

    /**
     * 0 until init links successfully; a failed init leaves it unchanged.
     */
    public int programId;
    /**
     * -1 means the input is absent, and each method here checks for a negative location before
     * using it.
     */
    public int positionLocation = -1;
    public int position2Location = -1;
    public int normalLocation = -1;
    public int texCoordLocation = -1;
    public int worldMatrixLocation = -1;
    public int modelviewLocation = -1;
    public int samplerLocation = -1;
    public int vertexAlphaLocation = -1;

    /**
     * The mesh from the last bindGeometry, kept so end can pass this program to its
     * onShaderUnbind; set back to null by end.
     */
    MeshBuffer mesh;
    /**
     * Scratch for upload, reused every draw: worldMatrix holds parent x model, cameraMatrix holds
     * projection x view, and placement holds the model's own matrix.
     */
    private final float[] worldMatrix = new float[16];
    private final float[] cameraMatrix = new float[16];
    private final float[] placement = new float[16];

    /**
     * Reads both sources through the context's resources, compiles and links them. A shader that
     * does not compile or a program that does not link throws with the driver's log.
     */
    public final void init(Context context, int vertexId, int fragmentId) throws IOException {
        Resources res = context.getResources();
        // The vertex source is compiled first, and a failed compile throws before any program is
        // created.
        int vertex = compile(GLES20.GL_VERTEX_SHADER, loadSource(res, vertexId));
        int fragment = compile(GLES20.GL_FRAGMENT_SHADER, loadSource(res, fragmentId));
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // A status of 0 means the link failed. The log is read before the program is deleted,
        // since deleting it discards the log.
        if (status[0] == 0) {
            String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            throw new IllegalStateException("ShaderProgram - link failed: " + log);
        }
        // Set only after a successful link.
        this.programId = program;
    }

    /**
     * The text of a raw resource, read as UTF-8.
     */
    public static String loadSource(Resources res, int id) throws IOException {
        InputStream in = res.openRawResource(id);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 4 KB chunks; read returns -1 at the end of the stream, which stops the
            // loop.
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // Decoding once, after all bytes are gathered, keeps a multi-byte character split
            // across two reads intact.
            return out.toString("UTF-8");
        } finally {
            // Runs even when a read throws, so the stream is closed on every path.
            in.close();
        }
    }

    static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            // The log is fetched before glDeleteShader so the message reaches the exception.
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new IllegalStateException("ShaderProgram - compile failed: " + log);
        }
        return shader;
    }

    public final void use() {
        // glUniform calls act on the current program, so this must come before bindTexture's
        // sampler call, upload and the static setters.
        GLES20.glUseProgram(this.programId);
    }

    /**
     * Feeds the mesh's positions and texture coordinates to Position and TextureCoord.
     */
    public final void bindGeometry(MeshBuffer mesh) {
        // Recorded even when null, so end never passes this program to a mesh from an earlier
        // bind.
        this.mesh = mesh;
        if (mesh == null) return;
        // Each array is enabled only when the shader has the input and the mesh has the data;
        // otherwise that attribute is left as it was.
        if (this.positionLocation >= 0 && mesh.positions != null) {
            GLES20.glEnableVertexAttribArray(this.positionLocation);
            mesh.bindPositions(this.positionLocation);
        }
        if (this.texCoordLocation >= 0 && mesh.texCoords != null) {
            GLES20.glEnableVertexAttribArray(this.texCoordLocation);
            mesh.bindTexCoords(this.texCoordLocation);
        }
        // The mesh receives this program after both standard arrays are set, and end calls the
        // matching onShaderUnbind.
        mesh.onShaderBind(this);
    }

    public final void bindTexture(TextureInfo texture) {
        bindTexture(texture, 0);
    }

    /**
     * Binds the texture to the given unit; unit 0 is the one Sampler reads. A null texture binds
     * nothing.
     */
    public final void bindTexture(TextureInfo texture, int unit) {
        if (texture == null) return;
        // Selects the unit before binding, since glBindTexture binds to the active unit; that unit
        // stays active after the call.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.textureId);
        // Only unit 0 sets the sampler uniform; a texture on another unit needs its own uniform
        // set through setInt.
        if (unit == 0 && this.samplerLocation >= 0) {
            GLES20.glUniform1i(this.samplerLocation, 0);
        }
    }

    /**
     * Sets WorldMatrix to the model's placement (inside parent when one is given) and Modelview to
     * the camera's projection times its view.
     */
    public final void draw(Transform transform, Camera camera, Matrix2 parent) {
        // The model's own matrix goes into placement, and upload then combines it with parent and
        // camera.
        transform.getWorldMatrix(this.placement);
        upload(this.placement, camera, parent);
    }

    /**
     * The same for a piece placed by a model.Matrix2.
     */
    public final void draw(com.lordedor.pansy3d.engine.model.Matrix2 piece, Camera camera, Matrix2 parent) {
        piece.getWorldMatrix(this.placement);
        upload(this.placement, camera, parent);
    }

    /**
     * The same for a model placed by a bare matrix.
     */
    public final void draw(Matrix2 matrix, Camera camera, Matrix2 parent) {
        System.arraycopy(matrix.data, 0, this.placement, 0, 16);
        upload(this.placement, camera, parent);
    }

    private void upload(float[] model, Camera camera, Matrix2 parent) {
        if (parent == null) {
            System.arraycopy(model, 0, this.worldMatrix, 0, 16);
        } else {
            // parent x model, so the parent's transform acts after the model's own; a parent
            // translation moves the whole placed model.
            Matrix2.multiply(parent.data, model, this.worldMatrix, 0);
        }
        // Recomputed on every draw from the camera's current matrices, so a camera change shows on
        // the next draw with no extra call.
        Matrix2.multiply(camera.projectionMatrix.data, camera.viewMatrix.data, this.cameraMatrix, 0);
        if (this.worldMatrixLocation >= 0) {
            // transpose is false because the arrays are already column-major, the layout GL
            // expects.
            GLES20.glUniformMatrix4fv(this.worldMatrixLocation, 1, false, this.worldMatrix, 0);
        }
        if (this.modelviewLocation >= 0) {
            GLES20.glUniformMatrix4fv(this.modelviewLocation, 1, false, this.cameraMatrix, 0);
        }
    }

    /**
     * Stops feeding the arrays bindGeometry enabled.
     */
    public final void end() {
        // Both standard arrays are disabled whenever the shader has them, whether or not
        // bindGeometry enabled them; arrays enabled through setAttribPointer stay enabled.
        if (this.positionLocation >= 0) GLES20.glDisableVertexAttribArray(this.positionLocation);
        if (this.texCoordLocation >= 0) GLES20.glDisableVertexAttribArray(this.texCoordLocation);
        if (this.mesh != null) this.mesh.onShaderUnbind(this);
        this.mesh = null;
    }

    public final int getUniformLocation(String name) {
        // Needs a linked program. A name that is not an active uniform yields -1, which the
        // setters skip.
        return GLES20.glGetUniformLocation(this.programId, name);
    }

    public final int getAttribLocation(String name) {
        return GLES20.glGetAttribLocation(this.programId, name);
    }

    /**
     * Feeds an attribute from a buffer of size floats a vertex (e.g. TextureCoord from a piece's own
     * coordinates); a location of -1 is skipped.
     */
    public static void setAttribPointer(int location, int size, FloatBuffer buffer) {
        if (location < 0 || buffer == null) return;
        // glVertexAttribPointer reads from the buffer's current position, so it is rewound to 0.
        // Stride 0 means size floats packed per vertex, for example size 2 for u, v pairs.
        buffer.position(0);
        GLES20.glEnableVertexAttribArray(location);
        GLES20.glVertexAttribPointer(location, size, GLES20.GL_FLOAT, false, 0, buffer);
    }

    /** A location of -1 (a name the shader lacks) is skipped. */
    public static void setFloat(int location, float value) {
        // Static, so it acts on whatever program GL has current; call use first.
        if (location >= 0) GLES20.glUniform1f(location, value);
    }

    public static void setInt(int location, int value) {
        if (location >= 0) GLES20.glUniform1i(location, value);
    }
}
