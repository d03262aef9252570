/*
 * A single callback: the colour chooser's result, keyed by the id of the command that started it.
 */
package com.tf.thinkdroid.common.widget;

import android.content.Intent;

/**
 * Told the result of a colour chooser started for a command (its id, result code and data).
 */
public interface ColorChangeListener {
    void changeColor(int actionId, int resultCode, Intent data);
}
