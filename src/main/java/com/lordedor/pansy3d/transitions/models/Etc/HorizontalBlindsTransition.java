/*
 * Passes the linepattern shader pair, the "solidshape" mesh and Flag 0 to ShaderTransitionModel;
 * the vertical blinds use the same pair with Flag 1.
 */
package com.lordedor.pansy3d.transitions.models.Etc;

import com.lordedor.pansy3d.engine.resourcemanager.ShaderProgram;
import com.lordedor.pansy3d.transitions.models.ShaderTransitionModel;

/**
 * A transition of ModelTransitionScene: the blinds, horizontal slats (linepattern shaders).
 */
public final class HorizontalBlindsTransition extends ShaderTransitionModel {
    public HorizontalBlindsTransition() {
        super(ShaderProgram.linepatternVs, ShaderProgram.linepatternFs, "solidshape", 0);
    }
}
