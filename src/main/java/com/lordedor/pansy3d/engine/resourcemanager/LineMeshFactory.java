/*
 * Supplies a LineMesh to MeshManager.getMesh, which calls create only while this factory has no
 * cached mesh yet.
 */
package com.lordedor.pansy3d.engine.resourcemanager;

import com.lordedor.pansy3d.engine.meshresource.LineMesh;

public final class LineMeshFactory extends MeshManager.MeshFactory {
    public LineMeshFactory(MeshManager manager) {
        manager.super();
        this.manager = manager;
    }

    final MeshManager manager;

    @Override
    final MeshBuffer create() {
        return new LineMesh();
    }
}
