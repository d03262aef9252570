/*
 * Passes the vclockwise shader pair, the "solidshape" mesh and Flag 1 to ShaderTransitionModel;
 * the twelve o'clock wedge wipe uses the same pair with Flag 0.
 */
package com.lordedor.pansy3d.transitions.models.Etc;

import com.lordedor.pansy3d.engine.resourcemanager.ShaderProgram;
import com.lordedor.pansy3d.transitions.models.ShaderTransitionModel;

/**
 * A transition of ModelTransitionScene: the wedge wipe, from six o'clock (vclockwise shaders).
 */
public final class WedgeWipeFromSixTransition extends ShaderTransitionModel {
    public WedgeWipeFromSixTransition() {
        super(ShaderProgram.vclockwiseVs, ShaderProgram.vclockwiseFs, "solidshape", 1);
    }
}
