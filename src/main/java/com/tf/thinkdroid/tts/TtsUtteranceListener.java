/*
 * Handles the engine's end-of-utterance callback for TtsActivity: it clears isSpeaking at once,
 * then re-enables the controls through runOnUiThread, since the callback can arrive off the UI
 * thread.
 */
package com.tf.thinkdroid.tts;

import android.speech.tts.TextToSpeech;

/**
 * Listens to TTS engine utterance completion event.
 */
final class TtsUtteranceListener implements TextToSpeech.OnUtteranceCompletedListener {

	private final TtsActivity activity;

	TtsUtteranceListener(final TtsActivity activity) {
		this.activity = activity;
	}

	/* (non-Javadoc)
	 * @see android.speech.tts.TextToSpeech.OnUtteranceCompletedListener#onUtteranceCompleted(java.lang.String)
	 */
	@Override
	public final void onUtteranceCompleted(String utteranceId) {
		activity.isSpeaking = false;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.setControlsEnabled(true);
			}
		});
	}
}
