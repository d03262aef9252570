/*
 * Supplies a GridMesh constructed with 30 and 30, created by MeshManager.getMesh once and cached
 * in the mesh field.
 */
package com.lordedor.pansy3d.engine.resourcemanager;

import com.lordedor.pansy3d.engine.meshresource.GridMesh;

public final class Grid30x30MeshFactory extends MeshManager.MeshFactory {
    public Grid30x30MeshFactory(MeshManager manager) {
        manager.super();
        this.manager = manager;
    }

    final MeshManager manager;

    @Override
    final MeshBuffer create() {
        return new GridMesh(30, 30);
    }
}
