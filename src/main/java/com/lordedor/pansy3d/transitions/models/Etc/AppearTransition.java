/*
 * Passes the appear pair and the appear back pair to ShaderTransitionModel, making it two-pass:
 * the back pair draws the outgoing slide, then the appear pair blends the incoming slide over it,
 * with Flag 0.
 */
package com.lordedor.pansy3d.transitions.models.Etc;

import com.lordedor.pansy3d.engine.resourcemanager.ShaderProgram;
import com.lordedor.pansy3d.transitions.models.ShaderTransitionModel;

/**
 * A transition of ModelTransitionScene: the fade in over the outgoing slide (appear shaders).
 */
public final class AppearTransition extends ShaderTransitionModel {
    public AppearTransition() {
        super(ShaderProgram.appearVs, ShaderProgram.appearFs, ShaderProgram.appearBackVs,
                 ShaderProgram.appearBackFs, "solidshape", 0);
    }
}
