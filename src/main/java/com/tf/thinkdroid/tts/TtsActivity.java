/*
 * Reads the intent's "text" extra aloud through the platform TextToSpeech engine, in a locale
 * built from its "language" and "country" extras. The engine is created lazily. The first play
 * press launches the TTS data check, and onActivityResult then either builds the engine or shows
 * dialog 0 offering to install voice data. Later presses call speak(), which sets isSpeaking and
 * disables the play button. TtsUtteranceListener clears that flag and re-enables the controls when
 * speech ends, and the stop button either halts speech or closes the screen.
 */
package com.tf.thinkdroid.tts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.tf.thinkdroid.common.R;
import com.tf.thinkdroid.common.app.LordedorActivity;
import com.tf.thinkdroid.common.util.IntentUtils;

import java.util.HashMap;
import java.util.Locale;

public class TtsActivity extends LordedorActivity  {
	
	/*
	 * MAIN CALLS
	 */
	
	/**
	 * Text-to-speech engine.
	 */
	private TextToSpeech tts;
	
	/** If in speaking utterance */
	boolean isSpeaking = false;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tts);
        
        // Set up button click handlers
        final ImageButton play = (ImageButton) findViewById(R.id.tts_play);
        
        play.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {

				// If there's no TTS engine yet, check the TTS data first
				if (tts == null) {
					// Request code 0 is the value onActivityResult matches; the check activity's
					// result code reports whether voice data is installed.
					Intent i = new Intent();
					i.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
					IntentUtils.startActivityForResult(TtsActivity.this, i, 0);

				} else {
					// Ask TTS engine to speak
					speak();

				}
			}
		});
        
        final ImageButton stop = (ImageButton) findViewById(R.id.tts_stop);
        stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				 // Only an active utterance is stopped; with no engine yet or nothing playing, the
				 // same button closes the activity instead.
				 if (tts != null && isSpeaking) {
					 tts.stop();
					 isSpeaking = false;
					 setControlsEnabled(true);
				 } else {
					 // Finish activity
					 finish();
				 }
			}
		});
        
    }
	
	/*
	 * EVENTS AND CALLBACKS 
	 */
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// On back key, stop and release the TTS engine
		if (keyCode == KeyEvent.KEYCODE_BACK && tts != null) {
			// Stopping before shutdown ends any utterance in progress, and the back event still
			// goes on to the default handling.
			tts.stop();
			tts.shutdown();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Releases the engine when the activity goes away; tts stays null if the data check never
		// passed, so nothing is released then.
		if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Callback after having checked if TTS engine exists
		if (requestCode == 0) {
			// CHECK_VOICE_DATA_PASS means voice data is present, so the engine can be built; any
			// other result, a cancelled check included, leads to the install prompt with dialog id
			// 0.
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				// Create TTS engine
				tts = new TextToSpeech(this, new TtsInitListener(this));
            } else {
                showDialog(0);
            }
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 0 builds a dialog: Yes opens the platform installer for TTS data, and No just
		// dismisses it. Any other id returns null.
		if (0 == id) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle(R.string.tts_install_title);
                dialogBuilder.setMessage(R.string.tts_install_message);
                dialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        Intent installIntent = new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                        IntentUtils.startActivity(TtsActivity.this, installIntent);
                    }
                });
                dialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                return dialogBuilder.create();
            } 
		return null;
	}
	
	
	/**
	 * Speaks text from intent on button click.
	 */
	final void speak() {
		// Controls stay disabled until the utterance listener or the stop button re-enables them.
		setControlsEnabled(false);
		Intent i = getIntent();
        String language = i.getStringExtra("language");
        String country = i.getStringExtra("country");
        String text = i.getStringExtra("text");
        
        // Missing extras become empty strings because Locale rejects null arguments; with both
        // empty, the root locale is what the availability check judges.
        if (language == null)
        	language = "";
        if (country == null)
        	country = "";
        
        Locale loc = new Locale(language, country);
        
        int result = tts.isLanguageAvailable(loc);
        // Both failure codes fall back to Locale.US; any other result, such as LANG_AVAILABLE or
        // LANG_COUNTRY_AVAILABLE, keeps the requested locale.
        if (result == TextToSpeech.LANG_MISSING_DATA
                || result == TextToSpeech.LANG_NOT_SUPPORTED) {
            // Default to US English if Language is not available.
            tts.setLanguage(Locale.US);
        } else {
        	tts.setLanguage(loc);   
        }
        
        HashMap<String, String> params = new HashMap<String, String>(1);
        // The engine reports completion to an OnUtteranceCompletedListener only for utterances
        // carrying an id, so without it the controls would never be re-enabled after speech ends.
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "myID");
        
        // Speak
        isSpeaking = true;
        // QUEUE_FLUSH drops anything still queued or playing before this text starts.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, params);
        tts.setOnUtteranceCompletedListener(new TtsUtteranceListener(this));
	}

	private static final PorterDuffColorFilter enabledFilter = new PorterDuffColorFilter(0xFF00FFFF, PorterDuff.Mode.MULTIPLY);

	private static final PorterDuffColorFilter disabledFilter = new PorterDuffColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
	
    /**
     * When disabled, play ignores clicks and gets disabledFilter while the progress image gets
     * enabledFilter; enabling clears both filters. Views are looked up on every call, so it must
     * run on the UI thread after setContentView.
     */
    final void setControlsEnabled(boolean enabled) {
    	ImageButton play = (ImageButton) findViewById(R.id.tts_play);
    	play.setEnabled(enabled);
    	if (enabled) {
    		play.clearColorFilter();
    	} else {
    		play.setColorFilter(disabledFilter);
    	}
    	final ImageView progressBar = (ImageView) findViewById(R.id.tts_progress);
    	if (enabled) {
    		progressBar.clearColorFilter();
    	} else {
			 progressBar.setColorFilter(enabledFilter);
		}
	}
}
