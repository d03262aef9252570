/*
 * Creates a TriangleMesh for MeshManager.getMesh, which builds it once and returns the cached
 * instance afterwards.
 */
package com.lordedor.pansy3d.engine.resourcemanager;

import com.lordedor.pansy3d.engine.meshresource.TriangleMesh;

public final class TriangleMeshFactory extends MeshManager.MeshFactory {
    public TriangleMeshFactory(MeshManager manager) {
        manager.super();
        this.manager = manager;
    }

    final MeshManager manager;

    @Override
    final MeshBuffer create() {
        return new TriangleMesh();
    }
}
