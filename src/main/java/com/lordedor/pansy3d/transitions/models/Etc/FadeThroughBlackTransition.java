/*
 * Passes the colorchange shader pair and Flag 0 to ShaderTransitionModel; the white variant uses
 * the same pair and mesh with Flag 1, so Flag alone sets the colour.
 */
package com.lordedor.pansy3d.transitions.models.Etc;

import com.lordedor.pansy3d.engine.resourcemanager.ShaderProgram;
import com.lordedor.pansy3d.transitions.models.ShaderTransitionModel;

/**
 * A transition of ModelTransitionScene: the fade through a colour, through black (colorchange
 * shaders).
 */
public final class FadeThroughBlackTransition extends ShaderTransitionModel {
    public FadeThroughBlackTransition() {
        super(ShaderProgram.colorchangeVs, ShaderProgram.colorchangeFs, "solidshape", 0);
    }
}
