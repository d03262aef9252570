/*
 * Holds the beam callback type that screens implement; setCallbacks takes the callbacks and does
 * nothing with them.
 */
package com.tf.thinkdroid.common.nfc;

import android.app.Activity;
import android.net.Uri;

/**
 * Android Beam for a screen: the callback that gives what the screen beams. Android Beam is gone
 * from the platform since Android 14, so the callbacks stay with the screen and nothing is
 * handed to the NFC adapter.
 */
public class NfcHelper {

    /** What a screen gives to the beam. */
    public abstract static class BeamCallback {
        private final Activity activity;

        /**
         * The screen is fixed at construction and getActivity returns it as is.
         */
        public BeamCallback(Activity activity) {
            this.activity = activity;
        }

        public Activity getActivity() {
            return activity;
        }

        public abstract Uri[] createBeamUris();

        public abstract byte[] createId();

        public abstract byte[] createMessage();

        public abstract void onNdefPushComplete();
    }

    public void setCallbacks(Object messageCallback, BeamCallback beamCallback, Object completeCallback,
            Activity activity) {
    }
}
