/*
 * Builds a SphereMesh on demand; MeshManager.getMesh caches it in the mesh field and returns it on
 * later lookups.
 */
package com.lordedor.pansy3d.engine.resourcemanager;

import com.lordedor.pansy3d.engine.meshresource.SphereMesh;

public final class SphereMeshFactory extends MeshManager.MeshFactory {
    public SphereMeshFactory(MeshManager manager) {
        manager.super();
        this.manager = manager;
    }

    final MeshManager manager;

    @Override
    final MeshBuffer create() {
        return new SphereMesh();
    }
}
