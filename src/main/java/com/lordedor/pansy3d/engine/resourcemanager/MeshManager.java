/*
 * Maps names to mesh factories and hands out one shared mesh per factory. getMesh creates it on
 * the first request and calls onContextReady on every request; it returns null for an unregistered
 * name or any exception.
 */
package com.lordedor.pansy3d.engine.resourcemanager;

import android.content.Context;

import java.util.HashMap;

public final class MeshManager {
    public Context context;

    public MeshManager() {
        this.factories = new HashMap<String, MeshFactory>();
    }

    public HashMap<String, MeshFactory> factories;

    public final MeshBuffer getMesh(String name) {
        try {
            MeshFactory factory = this.factories.get(name);
            if(factory.mesh == null) factory.mesh = factory.create();
            MeshBuffer mesh = factory.mesh;
            mesh.onContextReady(this.context);
            return mesh;
        }
        catch(Exception ex) {
            return null;
        }
    }

    /**
     * This is an inner class, so each subclass needs an enclosing manager, hence manager.super().
     */
    public abstract class MeshFactory {
        public MeshBuffer mesh;

        MeshFactory() {}

        abstract MeshBuffer create();
    }
}
