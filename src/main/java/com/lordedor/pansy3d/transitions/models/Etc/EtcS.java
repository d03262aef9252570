package com.lordedor.pansy3d.transitions.models.Etc;

import com.lordedor.pansy3d.engine.resourcemanager.ShaderProgram;
import com.lordedor.pansy3d.transitions.models.ShaderTransitionModel;

/**
 * A transition of ModelTransitionScene: the wedge wipe, from six o'clock (vclockwise shaders).
 */
public final class EtcS extends ShaderTransitionModel {
    public EtcS() {
        super(ShaderProgram.vclockwiseVs, ShaderProgram.vclockwiseFs, "solidshape", 1);
    }
}
