/*
 * Passes the twist shader pair, the "densedshape20x20" mesh instead of "solidshape", and Flag 1 to
 * ShaderTransitionModel; SkinningModelA differs only by Flag 0.
 */
package com.lordedor.pansy3d.transitions.models.SkinningModel;

import com.lordedor.pansy3d.engine.resourcemanager.ShaderProgram;
import com.lordedor.pansy3d.transitions.models.ShaderTransitionModel;

/**
 * A transition of ModelTransitionScene: the twist, bottom row first (twist shaders).
 */
public final class SkinningModelB extends ShaderTransitionModel {
    public SkinningModelB() {
        super(ShaderProgram.twistVs, ShaderProgram.twistFs, "densedshape20x20", 1);
    }
}
