/*
 * Opens TtsActivity with text, language and country extras, presses play, and then does the
 * platform's part by hand. It answers the voice-data check that play starts for a result, reports
 * the engine ready, and checks the speech. The text must be spoken with the queue flushed, play
 * must be disabled while speaking, and stop must enable play again.
 */
package com.tf.thinkdroid.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.speech.tts.TextToSpeech;

import com.tf.thinkdroid.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;

/** A17: the text handed to TtsActivity is read aloud once the voice data check passes. */
@RunWith(RobolectricTestRunner.class)
public class TtsActivityTest {

    @Test
    public void readsTheTextAloud() {
        Intent i = new Intent().setClassName("com.tf.thinkdroid.manager.viewer", TtsActivity.class.getName())
                .putExtra("text", "Quarterly results").putExtra("language", "en").putExtra("country", "GB");
        TtsActivity a = Robolectric.buildActivity(TtsActivity.class, i).setup().get();
        a.findViewById(R.id.tts_play).performClick();
        ShadowActivity sa = shadowOf(a);
        Intent check = sa.getNextStartedActivityForResult().intent;
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
        // Answering with CHECK_VOICE_DATA_PASS is what lets the activity go on and create its
        // speech engine.
        sa.receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());

        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow engine doesn't report that it is ready by itself, so onInit is called here;
        // speaking only starts after it.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Quarterly results", shadowOf(tts).getLastSpokenText());
        assertEquals(TextToSpeech.QUEUE_FLUSH, shadowOf(tts).getQueueMode());
        assertFalse(a.findViewById(R.id.tts_play).isEnabled());

        a.findViewById(R.id.tts_stop).performClick();
        assertEquals(true, shadowOf(tts).isStopped());
        assertEquals(true, a.findViewById(R.id.tts_play).isEnabled());
    }
}
