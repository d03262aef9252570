/*
 * Passes the cross shader pair, the "solidshape" mesh and Flag 1 to ShaderTransitionModel; the
 * plus-out uses the same pair with Flag 0.
 */
package com.lordedor.pansy3d.transitions.models.Etc;

import com.lordedor.pansy3d.engine.resourcemanager.ShaderProgram;
import com.lordedor.pansy3d.transitions.models.ShaderTransitionModel;

/**
 * A transition of ModelTransitionScene: the plus, thinning to nothing (cross shaders).
 */
public final class PlusInTransition extends ShaderTransitionModel {
    public PlusInTransition() {
        super(ShaderProgram.crossVs, ShaderProgram.crossFs, "solidshape", 1);
    }
}
