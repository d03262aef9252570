/*
 * Passes the diagram shader pair, the "solidshape" mesh and Flag 1 to ShaderTransitionModel; the
 * diamond-out transition uses the same pair with Flag 0.
 */
package com.lordedor.pansy3d.transitions.models.Etc;

import com.lordedor.pansy3d.engine.resourcemanager.ShaderProgram;
import com.lordedor.pansy3d.transitions.models.ShaderTransitionModel;

/**
 * A transition of ModelTransitionScene: the diamond, shrinking to the centre (diagram shaders).
 */
public final class DiamondInTransition extends ShaderTransitionModel {
    public DiamondInTransition() {
        super(ShaderProgram.diagramVs, ShaderProgram.diagramFs, "solidshape", 1);
    }
}
