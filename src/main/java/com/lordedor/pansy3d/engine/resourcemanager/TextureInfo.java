/*
 * Names one GL texture and its pixel size; uploadBitmap overwrites width and height with the
 * uploaded bitmap's size.
 */
package com.lordedor.pansy3d.engine.resourcemanager;

public final class TextureInfo {
    public TextureInfo(int textureId, int initialFlags, int width, int height) {
        this.textureId = textureId;
        this.flags = 0;
        this.width = width;
        this.height = height;
    }

    public int textureId;
    int flags;
    public int width;
    public int height;
}
