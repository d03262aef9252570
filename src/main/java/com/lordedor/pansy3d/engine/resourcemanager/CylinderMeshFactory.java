/*
 * Creates a CylinderMesh for MeshManager, whose getMesh calls create once and keeps the result in
 * this factory's mesh field.
 */
package com.lordedor.pansy3d.engine.resourcemanager;

import com.lordedor.pansy3d.engine.meshresource.CylinderMesh;

public final class CylinderMeshFactory extends MeshManager.MeshFactory {
    public CylinderMeshFactory(MeshManager manager) {
        manager.super();
        this.manager = manager;
    }

    final MeshManager manager;

    @Override
    final MeshBuffer create() {
        return new CylinderMesh();
    }
}
