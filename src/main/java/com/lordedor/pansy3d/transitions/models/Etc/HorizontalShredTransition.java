/*
 * Passes the shred shader pair, the "solidshape" mesh and Flag 1 to ShaderTransitionModel; the
 * vertical shred uses the same pair with Flag 0.
 */
package com.lordedor.pansy3d.transitions.models.Etc;

import com.lordedor.pansy3d.engine.resourcemanager.ShaderProgram;
import com.lordedor.pansy3d.transitions.models.ShaderTransitionModel;

/**
 * A transition of ModelTransitionScene: the shred, strips across (shred shaders).
 */
public final class HorizontalShredTransition extends ShaderTransitionModel {
    public HorizontalShredTransition() {
        super(ShaderProgram.shredVs, ShaderProgram.shredFs, "solidshape", 1);
    }
}
