/*
 * Passes the counterclockwise shader pair, the "solidshape" mesh and Flag 1 to
 * ShaderTransitionModel; the twelve o'clock counter-clock wipe uses the same pair and mesh with
 * Flag 0.
 */
package com.lordedor.pansy3d.transitions.models.Etc;

import com.lordedor.pansy3d.engine.resourcemanager.ShaderProgram;
import com.lordedor.pansy3d.transitions.models.ShaderTransitionModel;

/**
 * A transition of ModelTransitionScene: the counter-clock wipe, from six o'clock
 * (counterclockwise shaders).
 */
public final class CounterClockWipeFromSixTransition extends ShaderTransitionModel {
    public CounterClockWipeFromSixTransition() {
        super(ShaderProgram.counterclockwiseVs, ShaderProgram.counterclockwiseFs,
                "solidshape", 1);
    }
}
