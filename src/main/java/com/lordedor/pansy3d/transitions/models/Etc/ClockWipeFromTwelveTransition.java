/*
 * Passes the clockwise shader pair, the "solidshape" mesh and Flag 0 to ShaderTransitionModel; the
 * six o'clock clock wipe uses the same pair with Flag 1.
 */
package com.lordedor.pansy3d.transitions.models.Etc;

import com.lordedor.pansy3d.engine.resourcemanager.ShaderProgram;
import com.lordedor.pansy3d.transitions.models.ShaderTransitionModel;

/**
 * A transition of ModelTransitionScene: the clock wipe, from twelve o'clock (clockwise shaders).
 */
public final class ClockWipeFromTwelveTransition extends ShaderTransitionModel {
    public ClockWipeFromTwelveTransition() {
        super(ShaderProgram.clockwiseVs, ShaderProgram.clockwiseFs, "solidshape", 0);
    }
}
