package com.tf.thinkdroid.write.ni.view;

import com.tf.ni.Position;

/**
 * What a double tap to the fitted zoom keeps to go back: whether it is active, whether the view
 * moved since, and the zoom and position before.
 */
public class FittedZoomContext {
    public boolean active;
    public boolean moved;
    public float prevZoom;
    public Position prevPos = new Position();
    public Position currentPos = new Position();
}
