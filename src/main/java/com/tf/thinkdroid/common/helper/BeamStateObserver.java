/*
 * Content observer of the "sbeam" system setting that asks its screen to refresh its beam URIs on
 * every change.
 */
package com.tf.thinkdroid.common.helper;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

/**
 * Watches the S Beam setting while its screen is in front ({@link #register()} to
 * {@link #unregister()}); on a change the screen sets its beam URIs again.
 */
public class BeamStateObserver extends ContentObserver {
    static final Uri SBEAM_SETTING = Settings.System.getUriFor("sbeam");

    private final HelperCallbacks callbacks;

    public BeamStateObserver(Handler handler, HelperCallbacks callbacks) {
        super(handler);
        this.callbacks = callbacks;
    }

    /**
     * callbacks must also be a Context, such as the activity, or this cast fails. false means only
     * this exact setting URI is watched, not URIs below it.
     */
    public void register() {
        ((Context) callbacks).getContentResolver().registerContentObserver(SBEAM_SETTING, false, this);
    }

    public void unregister() {
        ((Context) callbacks).getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        // Runs on the given handler's thread; selfChange is not read, so every change refreshes.
        callbacks.setSBeamUris();
    }
}
