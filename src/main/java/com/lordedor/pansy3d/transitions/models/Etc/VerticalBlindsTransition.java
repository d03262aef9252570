/*
 * Passes the linepattern shader pair, the "solidshape" mesh and Flag 1 to ShaderTransitionModel;
 * the horizontal blinds use the same pair with Flag 0.
 */
package com.lordedor.pansy3d.transitions.models.Etc;

import com.lordedor.pansy3d.engine.resourcemanager.ShaderProgram;
import com.lordedor.pansy3d.transitions.models.ShaderTransitionModel;

/**
 * A transition of ModelTransitionScene: the blinds, vertical slats (linepattern shaders).
 */
public final class VerticalBlindsTransition extends ShaderTransitionModel {
    public VerticalBlindsTransition() {
        super(ShaderProgram.linepatternVs, ShaderProgram.linepatternFs, "solidshape", 1);
    }
}
