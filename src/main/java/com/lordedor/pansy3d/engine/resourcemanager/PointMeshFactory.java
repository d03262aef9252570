/*
 * Supplies a PointMesh, built only when MeshManager.getMesh finds no mesh cached in this factory
 * yet.
 */
package com.lordedor.pansy3d.engine.resourcemanager;

import com.lordedor.pansy3d.engine.meshresource.PointMesh;

public final class PointMeshFactory extends MeshManager.MeshFactory {
    public PointMeshFactory(MeshManager manager) {
        manager.super();
        this.manager = manager;
    }

    final MeshManager manager;

    @Override
    final MeshBuffer create() {
        return new PointMesh();
    }
}
