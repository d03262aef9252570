/*
 * Passes the whirlpool shader pair, the "densedshape30x30" mesh also used by the ripple, and Flag
 * 0 to ShaderTransitionModel, drawn in one pass.
 */
package com.lordedor.pansy3d.transitions.models.SkinningModel;

import com.lordedor.pansy3d.engine.resourcemanager.ShaderProgram;
import com.lordedor.pansy3d.transitions.models.ShaderTransitionModel;

/**
 * A transition of ModelTransitionScene: the whirlpool (whirlpool shaders).
 */
public final class SkinningModelD extends ShaderTransitionModel {
    public SkinningModelD() {
        super(ShaderProgram.whirlpoolVs, ShaderProgram.whirlpoolFs, "densedshape30x30", 0);
    }
}
