/*
 * Produces a new ConeMesh whenever create is called and keeps the manager it was built for.
 */
package com.lordedor.pansy3d.engine.resourcemanager;

import com.lordedor.pansy3d.engine.meshresource.ConeMesh;

/**
 * Builds a ConeMesh (the "cone" mesh), created once and then cached by MeshManager.getMesh.
 */
public final class ConeFactory extends MeshManager.MeshFactory {
    public ConeFactory(MeshManager manager) {
        // MeshFactory is an inner class of MeshManager, so this qualified super call supplies
        // manager as the enclosing instance.
        manager.super();
        this.manager = manager;
    }

    final MeshManager manager;

    @Override
    final MeshBuffer create() {
        return new ConeMesh();
    }
}
