/*
 * Sets Flag to the variant minus 25, so 25 gives 0 and 26 gives 1; the top and bottom wipes use
 * the same wipeout pair with Flag 2 and 3.
 */
package com.lordedor.pansy3d.transitions.models.Etc;

import com.lordedor.pansy3d.engine.resourcemanager.ShaderProgram;
import com.lordedor.pansy3d.transitions.models.ShaderTransitionModel;

/**
 * A transition of ModelTransitionScene: the wipe (wipeout shaders); the variant 25 wipes from the
 * left, 26 from the right.
 */
public final class SideWipeTransition extends ShaderTransitionModel {
    public SideWipeTransition(int variant) {
        super(ShaderProgram.wipeoutVs, ShaderProgram.wipeoutFs, "solidshape", variant - 25);
    }
}
