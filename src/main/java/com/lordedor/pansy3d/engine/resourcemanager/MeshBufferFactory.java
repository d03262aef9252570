/*
 * Supplies a plain MeshBuffer with zero counts and no vertex data, created once by
 * MeshManager.getMesh.
 */
package com.lordedor.pansy3d.engine.resourcemanager;

public final class MeshBufferFactory extends MeshManager.MeshFactory {
    public MeshBufferFactory(MeshManager manager) {
        manager.super();
        this.manager = manager;
    }

    final MeshManager manager;

    @Override
    final MeshBuffer create() {
        return new MeshBuffer();
    }
}
