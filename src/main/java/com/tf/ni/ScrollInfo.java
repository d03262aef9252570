/*
 * A vSizeRatio of 0.25 means a quarter of the document's height is in view.
 */
package com.tf.ni;

/**
 * Where the view stands in the laid-out document, as ratios of the whole (a size ratio of 1
 * means the whole document is in view).
 */
public class ScrollInfo {
    public float vPosRatio;
    public float hPosRatio;
    public float vSizeRatio = 1.0f;
    public float hSizeRatio = 1.0f;
}
