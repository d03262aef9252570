/*
 * Passes the diagram shader pair, the "solidshape" mesh and Flag 0 to ShaderTransitionModel; the
 * diamond-in transition uses the same pair with Flag 1.
 */
package com.lordedor.pansy3d.transitions.models.Etc;

import com.lordedor.pansy3d.engine.resourcemanager.ShaderProgram;
import com.lordedor.pansy3d.transitions.models.ShaderTransitionModel;

/**
 * A transition of ModelTransitionScene: the diamond, growing from the centre (diagram shaders).
 */
public final class DiamondOutTransition extends ShaderTransitionModel {
    public DiamondOutTransition() {
        super(ShaderProgram.diagramVs, ShaderProgram.diagramFs, "solidshape", 0);
    }
}
