/*
 * Holds a replay loaded for a fixed size and exposes its picture.
 */
package com.tf.thinkdroid.show.view;

import android.graphics.Picture;

import com.seltatec.android.replay2d.ReplayLoader;
import com.seltatec.android.replay2d.ReplayResult;

import java.awt.Dimension;

public final class SlideReplayHolder {
    protected Dimension size;
    public ReplayResult replay;

    /**
     * This constructor leaves size null, so load needs an instance built with a Dimension.
     */
    public SlideReplayHolder() {}

    public SlideReplayHolder(Dimension size) {
        this.size = size;
        replay = null;
    }

    /**
     * Each call replaces any earlier replay.
     */
    public final void load(String pack) {
        replay = ReplayLoader.load(pack, size.width, size.height);
    }
    
    public final android.graphics.Picture getPicture() {
        // Returns null until load has produced a replay.
        if (replay != null) {
            return replay.picture;
        } else {
            return null;
        }
    }
}
