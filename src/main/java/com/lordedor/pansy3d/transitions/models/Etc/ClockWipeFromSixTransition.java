/*
 * Passes the clockwise shader pair, the "solidshape" mesh and Flag 1 to ShaderTransitionModel; the
 * twelve o'clock clock wipe uses the same pair with Flag 0.
 */
package com.lordedor.pansy3d.transitions.models.Etc;

import com.lordedor.pansy3d.engine.resourcemanager.ShaderProgram;
import com.lordedor.pansy3d.transitions.models.ShaderTransitionModel;

/**
 * A transition of ModelTransitionScene: the clock wipe, from six o'clock (clockwise shaders).
 */
public final class ClockWipeFromSixTransition extends ShaderTransitionModel {
    public ClockWipeFromSixTransition() {
        super(ShaderProgram.clockwiseVs, ShaderProgram.clockwiseFs, "solidshape", 1);
    }
}
