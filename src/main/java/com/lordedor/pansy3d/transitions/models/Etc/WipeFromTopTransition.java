/*
 * Passes the wipeout shader pair, the "solidshape" mesh and Flag 2 to ShaderTransitionModel; the
 * bottom wipe uses Flag 3, the side wipes 0 and 1.
 */
package com.lordedor.pansy3d.transitions.models.Etc;

import com.lordedor.pansy3d.engine.resourcemanager.ShaderProgram;
import com.lordedor.pansy3d.transitions.models.ShaderTransitionModel;

/**
 * A transition of ModelTransitionScene: the wipe, from the top (wipeout shaders).
 */
public final class WipeFromTopTransition extends ShaderTransitionModel {
    public WipeFromTopTransition() {
        super(ShaderProgram.wipeoutVs, ShaderProgram.wipeoutFs, "solidshape", 2);
    }
}
