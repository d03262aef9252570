/*
 * Passes the wipeout shader pair, the "solidshape" mesh and Flag 3 to ShaderTransitionModel; the
 * top wipe uses Flag 2, the side wipes 0 and 1.
 */
package com.lordedor.pansy3d.transitions.models.Etc;

import com.lordedor.pansy3d.engine.resourcemanager.ShaderProgram;
import com.lordedor.pansy3d.transitions.models.ShaderTransitionModel;

/**
 * A transition of ModelTransitionScene: the wipe, from the bottom (wipeout shaders).
 */
public final class WipeFromBottomTransition extends ShaderTransitionModel {
    public WipeFromBottomTransition() {
        super(ShaderProgram.wipeoutVs, ShaderProgram.wipeoutFs, "solidshape", 3);
    }
}
