/*
 * Passes the cross shader pair, the "solidshape" mesh and Flag 0 to ShaderTransitionModel; the
 * plus-in transition uses the same pair with Flag 1.
 */
package com.lordedor.pansy3d.transitions.models.Etc;

import com.lordedor.pansy3d.engine.resourcemanager.ShaderProgram;
import com.lordedor.pansy3d.transitions.models.ShaderTransitionModel;

/**
 * A transition of ModelTransitionScene: the plus, growing from the centre (cross shaders).
 */
public final class PlusOutTransition extends ShaderTransitionModel {
    public PlusOutTransition() {
        super(ShaderProgram.crossVs, ShaderProgram.crossFs, "solidshape", 0);
    }
}
