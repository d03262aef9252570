package com.lordedor.pansy3d.transitions.models.Etc;

import com.lordedor.pansy3d.engine.resourcemanager.ShaderProgram;
import com.lordedor.pansy3d.transitions.models.ShaderTransitionModel;

/**
 * A transition of ModelTransitionScene: the clock wipe, from six o'clock (clockwise shaders).
 */
public final class EtcO extends ShaderTransitionModel {
    public EtcO() {
        super(ShaderProgram.clockwiseVs, ShaderProgram.clockwiseFs, "solidshape", 1);
    }
}
