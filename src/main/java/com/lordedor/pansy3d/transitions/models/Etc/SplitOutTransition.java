/*
 * Sets Flag to the variant minus 1000, so 1000 gives 0 and 1001 gives 1; the split-in transition
 * uses the same divide pair with Flag 2.
 */
package com.lordedor.pansy3d.transitions.models.Etc;

import com.lordedor.pansy3d.engine.resourcemanager.ShaderProgram;
import com.lordedor.pansy3d.transitions.models.ShaderTransitionModel;

/**
 * A transition of ModelTransitionScene: the split (divide shaders); the variant 1000 opens from
 * the upright centre line, 1001 from the level one.
 */
public final class SplitOutTransition extends ShaderTransitionModel {
    public SplitOutTransition(int variant) {
        super(ShaderProgram.divideVs, ShaderProgram.divideFs, "solidshape", variant - 1000);
    }
}
