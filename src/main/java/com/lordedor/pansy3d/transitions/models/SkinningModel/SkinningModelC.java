/*
 * Passes the ripple shader pair, the "densedshape30x30" mesh and Flag 0 to ShaderTransitionModel,
 * which draws it in a single pass.
 */
package com.lordedor.pansy3d.transitions.models.SkinningModel;

import com.lordedor.pansy3d.engine.resourcemanager.ShaderProgram;
import com.lordedor.pansy3d.transitions.models.ShaderTransitionModel;

/**
 * A transition of ModelTransitionScene: the ripple (ripple shaders).
 */
public final class SkinningModelC extends ShaderTransitionModel {
    public SkinningModelC() {
        super(ShaderProgram.rippleVs, ShaderProgram.rippleFs, "densedshape30x30", 0);
    }
}
