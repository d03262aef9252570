package com.tf.thinkdroid.write.ni;

/**
 * Told when the viewer's action mode changes (from the previous mode to the new one).
 */
public interface ActionModeChangeListener {
    void onActionModeChanged(int prevMode, int mode);
}
