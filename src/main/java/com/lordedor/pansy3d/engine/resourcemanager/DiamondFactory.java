/*
 * Produces a new DiamondMesh whenever create is called and keeps the manager it was built for.
 */
package com.lordedor.pansy3d.engine.resourcemanager;

import com.lordedor.pansy3d.engine.meshresource.DiamondMesh;

/**
 * Builds a DiamondMesh (the "diamond" mesh), created once and then cached by MeshManager.getMesh.
 */
public final class DiamondFactory extends MeshManager.MeshFactory {
    public DiamondFactory(MeshManager manager) {
        // MeshFactory is an inner class of MeshManager, so this qualified super call supplies
        // manager as the enclosing instance.
        manager.super();
        this.manager = manager;
    }

    final MeshManager manager;

    @Override
    final MeshBuffer create() {
        return new DiamondMesh();
    }
}
