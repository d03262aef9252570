package com.lordedor.pansy3d.engine.resourcemanager;

import com.lordedor.pansy3d.engine.meshresource.PlaneMesh;

/**
 * Builds a PlaneMesh (the quad -1..1), created once and then cached by MeshManager.getMesh.
 */
public final class QuadMeshFactory extends MeshManager.MeshFactory {
    public QuadMeshFactory(MeshManager manager) {
        manager.super();
        this.manager = manager;
    }

    final MeshManager manager;

    @Override
    final MeshBuffer create() {
        return new PlaneMesh();
    }
}
