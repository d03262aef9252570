package com.lordedor.pansy3d.transitions.models.Etc;

import com.lordedor.pansy3d.engine.resourcemanager.ShaderProgram;
import com.lordedor.pansy3d.transitions.models.ShaderTransitionModel;

/**
 * A transition of ModelTransitionScene: the honeycomb, large cells (hive shaders).
 */
public final class EtcU extends ShaderTransitionModel {
    public EtcU() {
        super(ShaderProgram.hiveVs, ShaderProgram.hiveFs, "solidshape", 1);
    }
}
