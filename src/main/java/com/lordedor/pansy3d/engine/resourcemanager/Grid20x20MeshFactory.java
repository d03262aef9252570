/*
 * Creates a GridMesh with arguments 20 and 20 when MeshManager.getMesh finds this factory's mesh
 * field still null.
 */
package com.lordedor.pansy3d.engine.resourcemanager;

import com.lordedor.pansy3d.engine.meshresource.GridMesh;

public final class Grid20x20MeshFactory extends MeshManager.MeshFactory {
    public Grid20x20MeshFactory(MeshManager manager) {
        manager.super();
        this.manager = manager;
    }

    final MeshManager manager;

    @Override
    final MeshBuffer create() {
        return new GridMesh(20, 20);
    }
}
