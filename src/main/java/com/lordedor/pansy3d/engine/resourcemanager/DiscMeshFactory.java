/*
 * Builds a DiscMesh on demand; MeshManager.getMesh stores it in the inherited mesh field and
 * reuses it on later lookups.
 */
package com.lordedor.pansy3d.engine.resourcemanager;

import com.lordedor.pansy3d.engine.meshresource.DiscMesh;

public final class DiscMeshFactory extends MeshManager.MeshFactory {
    public DiscMeshFactory(MeshManager manager) {
        manager.super();
        this.manager = manager;
    }

    final MeshManager manager;

    @Override
    final MeshBuffer create() {
        return new DiscMesh();
    }
}
