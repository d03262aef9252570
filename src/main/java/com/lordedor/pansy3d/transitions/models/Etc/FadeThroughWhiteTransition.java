/*
 * Passes the colorchange shader pair and Flag 1 to ShaderTransitionModel; the black variant uses
 * the same pair and mesh with Flag 0, so Flag alone sets the colour.
 */
package com.lordedor.pansy3d.transitions.models.Etc;

import com.lordedor.pansy3d.engine.resourcemanager.ShaderProgram;
import com.lordedor.pansy3d.transitions.models.ShaderTransitionModel;

/**
 * A transition of ModelTransitionScene: the fade through a colour, through white (colorchange
 * shaders).
 */
public final class FadeThroughWhiteTransition extends ShaderTransitionModel {
    public FadeThroughWhiteTransition() {
        super(ShaderProgram.colorchangeVs, ShaderProgram.colorchangeFs, "solidshape", 1);
    }
}
