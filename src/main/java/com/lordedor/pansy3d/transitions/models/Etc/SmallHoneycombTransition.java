/*
 * Passes the hive shader pair, the "solidshape" mesh and Flag 0 to ShaderTransitionModel; the
 * large honeycomb uses the same pair with Flag 1.
 */
package com.lordedor.pansy3d.transitions.models.Etc;

import com.lordedor.pansy3d.engine.resourcemanager.ShaderProgram;
import com.lordedor.pansy3d.transitions.models.ShaderTransitionModel;

/**
 * A transition of ModelTransitionScene: the honeycomb, small cells (hive shaders).
 */
public final class SmallHoneycombTransition extends ShaderTransitionModel {
    public SmallHoneycombTransition() {
        super(ShaderProgram.hiveVs, ShaderProgram.hiveFs, "solidshape", 0);
    }
}
