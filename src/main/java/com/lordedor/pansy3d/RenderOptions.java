/*
 * Options read by SceneRenderer.initialize; translucent asks for a translucent surface pixel
 * format.
 */
package com.lordedor.pansy3d;

public final class RenderOptions {
    public boolean translucent = false;
}
