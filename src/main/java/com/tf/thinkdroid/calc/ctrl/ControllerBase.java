/*
 * Base for the conditions behind menu actions. Subclasses answer isControlEnabled from the
 * activity. Listeners registered with addListener are told by fireEnabledChanged to re-read
 * isEnabled.
 */
package com.tf.thinkdroid.calc.ctrl;

import com.tf.thinkdroid.calc.CalcViewerActivity;

import java.util.ArrayList;

/**
 * A condition that menu actions depend on. isEnabled asks isControlEnabled; fireEnabledChanged
 * tells the listening actions to update their menu items.
 */
public abstract class ControllerBase {

    protected final CalcViewerActivity activity;

    private final ArrayList<EnabledStateListener> listeners = new ArrayList<EnabledStateListener>();

    public ControllerBase(CalcViewerActivity activity) {
        this.activity = activity;
    }

    protected abstract boolean isControlEnabled();

    public boolean isEnabled() {
        return isControlEnabled();
    }

    public final void addListener(EnabledStateListener listener) {
        // Duplicates are ignored, so each listener is called once per fire.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public final void fireEnabledChanged() {
        // Index loop over the live list: a listener added during a fire is also called in that
        // pass.
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).updateEnabled();
        }
    }
}
