/*
 * Passes the transition shader pair, the "solidshape" mesh and Flag 0 to ShaderTransitionModel,
 * which draws both slides in a single pass.
 */
package com.lordedor.pansy3d.transitions.models.Etc;

import com.lordedor.pansy3d.engine.resourcemanager.ShaderProgram;
import com.lordedor.pansy3d.transitions.models.ShaderTransitionModel;

/**
 * A transition of ModelTransitionScene: the cross-fade (transition shaders).
 */
public final class CrossFadeTransition extends ShaderTransitionModel {
    public CrossFadeTransition() {
        super(ShaderProgram.transitionVs, ShaderProgram.transitionFs, "solidshape", 0);
    }
}
