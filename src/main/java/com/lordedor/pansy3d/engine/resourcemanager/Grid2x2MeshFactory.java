/*
 * Builds a GridMesh with arguments 2 and 2 on first lookup; MeshManager.getMesh then returns the
 * cached instance on later lookups.
 */
package com.lordedor.pansy3d.engine.resourcemanager;

import com.lordedor.pansy3d.engine.meshresource.GridMesh;

public final class Grid2x2MeshFactory extends MeshManager.MeshFactory {
    public Grid2x2MeshFactory(MeshManager manager) {
        manager.super();
        this.manager = manager;
    }

    final MeshManager manager;

    @Override
    final MeshBuffer create() {
        return new GridMesh(2, 2);
    }
}
