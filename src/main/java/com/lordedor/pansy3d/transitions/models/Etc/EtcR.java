package com.lordedor.pansy3d.transitions.models.Etc;

import com.lordedor.pansy3d.engine.resourcemanager.ShaderProgram;
import com.lordedor.pansy3d.transitions.models.ShaderTransitionModel;

/**
 * A transition of ModelTransitionScene: the wedge wipe, from twelve o'clock (vclockwise shaders).
 */
public final class EtcR extends ShaderTransitionModel {
    public EtcR() {
        super(ShaderProgram.vclockwiseVs, ShaderProgram.vclockwiseFs, "solidshape", 0);
    }
}
