/*
 * Passes the hive shader pair, the "solidshape" mesh and Flag 1 to ShaderTransitionModel; the
 * small honeycomb uses the same pair with Flag 0.
 */
package com.lordedor.pansy3d.transitions.models.Etc;

import com.lordedor.pansy3d.engine.resourcemanager.ShaderProgram;
import com.lordedor.pansy3d.transitions.models.ShaderTransitionModel;

/**
 * A transition of ModelTransitionScene: the honeycomb, large cells (hive shaders).
 */
public final class LargeHoneycombTransition extends ShaderTransitionModel {
    public LargeHoneycombTransition() {
        super(ShaderProgram.hiveVs, ShaderProgram.hiveFs, "solidshape", 1);
    }
}
