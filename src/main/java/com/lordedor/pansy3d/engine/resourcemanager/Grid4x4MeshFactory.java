/*
 * Creates a GridMesh with arguments 4 and 4 the first time MeshManager.getMesh asks, then the
 * manager reuses it.
 */
package com.lordedor.pansy3d.engine.resourcemanager;

import com.lordedor.pansy3d.engine.meshresource.GridMesh;

public final class Grid4x4MeshFactory extends MeshManager.MeshFactory {
    public Grid4x4MeshFactory(MeshManager manager) {
        manager.super();
        this.manager = manager;
    }

    final MeshManager manager;

    @Override
    final MeshBuffer create() {
        return new GridMesh(4, 4);
    }
}
