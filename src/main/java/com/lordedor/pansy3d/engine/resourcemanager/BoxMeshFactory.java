/*
 * Supplies MeshManager.getMesh with a new BoxMesh, built only while the factory's cached mesh
 * field is still null.
 */
package com.lordedor.pansy3d.engine.resourcemanager;

import com.lordedor.pansy3d.engine.meshresource.BoxMesh;

public final class BoxMeshFactory extends MeshManager.MeshFactory {
    public BoxMeshFactory(MeshManager manager) {
        manager.super();
        this.manager = manager;
    }

    final MeshManager manager;

    @Override
    final MeshBuffer create() {
        return new BoxMesh();
    }
}
