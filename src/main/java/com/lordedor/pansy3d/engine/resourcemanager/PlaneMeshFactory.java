/*
 * Creates a PlaneMesh for MeshManager.getMesh, which builds it once and keeps it in this factory's
 * mesh field.
 */
package com.lordedor.pansy3d.engine.resourcemanager;

import com.lordedor.pansy3d.engine.meshresource.PlaneMesh;

public final class PlaneMeshFactory extends MeshManager.MeshFactory {
    public PlaneMeshFactory(MeshManager manager) {
        manager.super();
        this.manager = manager;
    }

    final MeshManager manager;

    @Override
    final MeshBuffer create() {
        return new PlaneMesh();
    }
}
