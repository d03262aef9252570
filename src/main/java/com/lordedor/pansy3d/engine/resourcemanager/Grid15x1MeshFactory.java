/*
 * Supplies a GridMesh constructed with 15 and 1; MeshManager.getMesh calls create only while no
 * mesh is cached yet.
 */
package com.lordedor.pansy3d.engine.resourcemanager;

import com.lordedor.pansy3d.engine.meshresource.GridMesh;

public final class Grid15x1MeshFactory extends MeshManager.MeshFactory {
    public Grid15x1MeshFactory(MeshManager manager) {
        manager.super();
        this.manager = manager;
    }

    final MeshManager manager;

    @Override
    final MeshBuffer create() {
        return new GridMesh(15, 1);
    }
}
