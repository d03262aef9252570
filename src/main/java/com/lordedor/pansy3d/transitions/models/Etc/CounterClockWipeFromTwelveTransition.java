/*
 * Passes the counterclockwise shader pair, the "solidshape" mesh and Flag 0 to
 * ShaderTransitionModel; the six o'clock counter-clock wipe uses the same pair and mesh with Flag
 * 1.
 */
package com.lordedor.pansy3d.transitions.models.Etc;

import com.lordedor.pansy3d.engine.resourcemanager.ShaderProgram;
import com.lordedor.pansy3d.transitions.models.ShaderTransitionModel;

/**
 * A transition of ModelTransitionScene: the counter-clock wipe, from twelve o'clock
 * (counterclockwise shaders).
 */
public final class CounterClockWipeFromTwelveTransition extends ShaderTransitionModel {
    public CounterClockWipeFromTwelveTransition() {
        super(ShaderProgram.counterclockwiseVs, ShaderProgram.counterclockwiseFs,
                "solidshape", 0);
    }
}
