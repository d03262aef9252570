/*
 * Lets the host learn whether the transition engine came up, with one callback for each outcome.
 */
package com.lordedor.sidetransition;

/**
 * Host callbacks of the 3-D transition engine: SceneRenderer calls them on the GL thread once the
 * surface and its scene are made.
 */
public interface SideTransitionListener {
    void onEngineReady();

    void onEngineFailed();
}
