/*
 * Passes the divide shader pair, the "solidshape" mesh and Flag 2 to ShaderTransitionModel; the
 * split-out variants use the same pair with Flag 0 and 1.
 */
package com.lordedor.pansy3d.transitions.models.Etc;

import com.lordedor.pansy3d.engine.resourcemanager.ShaderProgram;
import com.lordedor.pansy3d.transitions.models.ShaderTransitionModel;

/**
 * A transition of ModelTransitionScene: the split, closing in from the sides (divide shaders).
 */
public final class SplitInTransition extends ShaderTransitionModel {
    public SplitInTransition() {
        super(ShaderProgram.divideVs, ShaderProgram.divideFs, "solidshape", 2);
    }
}
