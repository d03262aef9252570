/*
 * Waits for a text-to-speech engine to start, then has its screen speak the text it was made with.
 */
package com.tf.thinkdroid.common.app;

import android.speech.tts.TextToSpeech;

final class TtsInitListener implements TextToSpeech.OnInitListener {
    final TFActivity activity;
    final String text;

    TtsInitListener(TFActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void onInit(int status) {
        // Any other status leaves ttsReady as it was and drops the text.
        if (status == TextToSpeech.SUCCESS) {
            activity.ttsReady = true;
            activity.speak(text);
        }
    }
}
