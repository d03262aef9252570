/*
 * Creates a GridMesh with arguments 10 and 10, made once by MeshManager.getMesh and cached in the
 * inherited mesh field.
 */
package com.lordedor.pansy3d.engine.resourcemanager;

import com.lordedor.pansy3d.engine.meshresource.GridMesh;

public final class Grid10x10MeshFactory extends MeshManager.MeshFactory {
    public Grid10x10MeshFactory(MeshManager manager) {
        manager.super();
        this.manager = manager;
    }

    final MeshManager manager;

    @Override
    final MeshBuffer create() {
        return new GridMesh(10, 10);
    }
}
