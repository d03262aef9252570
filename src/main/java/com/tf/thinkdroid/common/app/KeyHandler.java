/*
 * Base key handler that narrows events down to presses and leaves the decision to onKeyDown.
 */
package com.tf.thinkdroid.common.app;

import android.view.KeyEvent;

/**
 * A screen's handler of key presses: TFActivity hands it each key event before the views get it;
 * a press is handled by onKeyDown.
 */
public class KeyHandler {

    protected final TFActivity activity;

    public KeyHandler(TFActivity activity) {
        this.activity = activity;
    }

    /** Whether the event was handled. */
    public boolean handleKeyEvent(KeyEvent event) {
        // Key-up and multiple-key events report unhandled without reaching onKeyDown.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            return onKeyDown(event.getKeyCode(), event);
        }
        return false;
    }

    protected boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles nothing; subclasses override it to take keys.
        return false;
    }
}
