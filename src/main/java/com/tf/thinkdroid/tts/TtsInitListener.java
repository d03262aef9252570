/*
 * Bridges the engine's init callback to the one activity it was made for.
 */
package com.tf.thinkdroid.tts;

import android.speech.tts.TextToSpeech;

/**
 * Starts TtsActivity's speech once the engine is ready.
 */
final class TtsInitListener implements TextToSpeech.OnInitListener {

    private final TtsActivity activity;

    TtsInitListener(TtsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInit(int status) {
        // Any other status is ignored: the activity is not told, so nothing is spoken.
        if (status == TextToSpeech.SUCCESS) {
            activity.speak();
        }
    }
}
