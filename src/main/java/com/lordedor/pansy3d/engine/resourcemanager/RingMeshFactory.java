/*
 * Creates a RingMesh with argument 20, made once by MeshManager.getMesh and reused from the
 * inherited mesh field.
 */
package com.lordedor.pansy3d.engine.resourcemanager;

import com.lordedor.pansy3d.engine.meshresource.RingMesh;

public final class RingMeshFactory extends MeshManager.MeshFactory {
    public RingMeshFactory(MeshManager manager) {
        manager.super();
        this.manager = manager;
    }

    final MeshManager manager;

    @Override
    final MeshBuffer create() {
        return new RingMesh(20);
    }
}
