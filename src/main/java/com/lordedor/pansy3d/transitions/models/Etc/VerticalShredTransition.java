/*
 * Passes the shred shader pair, the "solidshape" mesh and Flag 0 to ShaderTransitionModel; the
 * horizontal shred uses the same pair with Flag 1.
 */
package com.lordedor.pansy3d.transitions.models.Etc;

import com.lordedor.pansy3d.engine.resourcemanager.ShaderProgram;
import com.lordedor.pansy3d.transitions.models.ShaderTransitionModel;

/**
 * A transition of ModelTransitionScene: the shred, upright strips (shred shaders).
 */
public final class VerticalShredTransition extends ShaderTransitionModel {
    public VerticalShredTransition() {
        super(ShaderProgram.shredVs, ShaderProgram.shredFs, "solidshape", 0);
    }
}
