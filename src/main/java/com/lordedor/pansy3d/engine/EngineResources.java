/*
 * Groups the three caches one renderer owns, each created with the holder. SceneRenderer gives all
 * three the application context when the GL surface is created.
 */
package com.lordedor.pansy3d.engine;

import com.lordedor.pansy3d.engine.resourcemanager.MeshManager;
import com.lordedor.pansy3d.engine.resourcemanager.ShaderManager;
import com.lordedor.pansy3d.engine.resourcemanager.TextureManager;

public final class EngineResources {
    public TextureManager shaderCache = new TextureManager();
    public ShaderManager programCache = new ShaderManager();
    public MeshManager resourceManager = new MeshManager();
}
