/*
 * Builds GL shader programs from vertex and fragment resource ids and caches them, so each pair is
 * built only once. On the first build, getProgram reads the attribute and uniform locations into
 * the program's fields. context is passed to the program's init, so it should be set before the
 * first program is built.
 */
package com.lordedor.pansy3d.engine.resourcemanager;

import android.content.Context;
import android.opengl.GLES20;

import java.util.HashMap;

public final class ShaderManager {
    public HashMap<String, ShaderProgram> programs;
    public Context context;

    public ShaderManager() {
        this.programs = new HashMap<String, ShaderProgram>();
    }

    /**
     * Programs are cached by the pair of vertex and fragment resource ids. A later call with the
     * same pair returns the cached program.
     */
    public final ShaderProgram getProgram(int vertex, int fragment) {
        try {
            // The key joins both ids with an underscore: vertex 12 and fragment 34 give "12_34".
            ShaderProgram prog = this.programs.get(String.valueOf(vertex) + "_" + fragment);
            if(prog == null) {
                prog = new ShaderProgram();
                this.programs.put(String.valueOf(vertex) + "_" + fragment, prog);
                prog.init(this.context, vertex, fragment);

                // Attribute and uniform locations are looked up once, when the program is first
                // built. A name the shader lacks yields -1.
                prog.positionLocation = GLES20.glGetAttribLocation(prog.programId, "Position");
                // In OpenGL ES, a bound location takes effect only when the program is next
                // linked, so these calls leave the locations just read unchanged.
                GLES20.glBindAttribLocation(prog.programId, prog.positionLocation, "Position");
                prog.position2Location = GLES20.glGetAttribLocation(prog.programId, "Position2");
                GLES20.glBindAttribLocation(prog.programId, prog.position2Location, "Position2");
                prog.normalLocation = GLES20.glGetAttribLocation(prog.programId, "Normal");
                GLES20.glBindAttribLocation(prog.programId, prog.normalLocation, "Normal");
                prog.texCoordLocation = GLES20.glGetAttribLocation(prog.programId, "TextureCoord");
                GLES20.glBindAttribLocation(prog.programId, prog.texCoordLocation,  "TextureCoord");

                prog.worldMatrixLocation = GLES20.glGetUniformLocation(prog.programId, "WorldMatrix");
                prog.modelviewLocation = GLES20.glGetUniformLocation(prog.programId, "Modelview");
                prog.samplerLocation = GLES20.glGetUniformLocation(prog.programId, "Sampler");
                prog.vertexAlphaLocation = GLES20.glGetAttribLocation(prog.programId, "VertexAlpha");
                GLES20.glBindAttribLocation(prog.programId, prog.vertexAlphaLocation, "VertexAlpha");
            }
            return prog;
        }
        catch(Exception ex) {
            // Any exception in the lookup or the build returns null rather than propagating, so
            // callers must check for null.
            return null;
        }
    }
}
