/*
 * Passes the vclockwise shader pair, the "solidshape" mesh and Flag 0 to ShaderTransitionModel;
 * the six o'clock wedge wipe uses the same pair with Flag 1.
 */
package com.lordedor.pansy3d.transitions.models.Etc;

import com.lordedor.pansy3d.engine.resourcemanager.ShaderProgram;
import com.lordedor.pansy3d.transitions.models.ShaderTransitionModel;

/**
 * A transition of ModelTransitionScene: the wedge wipe, from twelve o'clock (vclockwise shaders).
 */
public final class WedgeWipeFromTwelveTransition extends ShaderTransitionModel {
    public WedgeWipeFromTwelveTransition() {
        super(ShaderProgram.vclockwiseVs, ShaderProgram.vclockwiseFs, "solidshape", 0);
    }
}
