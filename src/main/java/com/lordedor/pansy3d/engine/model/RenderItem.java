/*
 * Plain holder pairing a sprite with one or two textures and an index range given by startIndex
 * and count; visible starts true.
 */
package com.lordedor.pansy3d.engine.model;

import com.lordedor.pansy3d.engine.resourcemanager.TextureInfo;

public final class RenderItem {
    public RenderItem() {
        this.visible = true;
    }

    public Sprite model;
    public TextureInfo texture;
    public TextureInfo secondTexture;
    public int startIndex;
    public int count;
    public boolean visible;

    public final void setTextures(TextureInfo first, TextureInfo second) {
        this.texture = first;
        this.secondTexture = second;
    }
}
