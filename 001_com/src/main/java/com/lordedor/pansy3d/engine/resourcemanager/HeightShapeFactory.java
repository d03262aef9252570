package com.lordedor.pansy3d.engine.resourcemanager;

import com.lordedor.pansy3d.engine.meshresource.GridMesh;

/**
 * Builds the "heightshape" mesh, a GridMesh(30, 30) whose vertices a shader can raise, created once and then cached by MeshManager.getMesh.
 */
public final class HeightShapeFactory extends MeshManager.MeshFactory {
    public HeightShapeFactory(MeshManager manager) {
        manager.super();
        this.manager = manager;
    }

    final MeshManager manager;

    @Override
    final MeshBuffer create() {
        return new GridMesh(30, 30);
    }
}
