/*
 * Reads the document's text aloud with the platform TextToSpeech engine and shows a stop button
 * while speaking. speak builds the engine lazily; its init callback starts speakImpl, and later
 * calls go straight to speakImpl once the engine is available. speakImpl stops current speech,
 * takes audio focus and keeps the screen on, then queues the selected text, or the text from the
 * range start to the story end, in chunks. mCallSpeakCnt counts queued chunks; each completion
 * decrements it and at zero releases keep-screen-on, while stop and audio focus loss reset it.
 */
package com.tf.thinkdroid.write.ni.action;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.EngineInfo;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.speech.tts.TextToSpeech.OnUtteranceCompletedListener;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.tf.ni.Range;
import com.tf.thinkdroid.common.util.DisplayUtils;
import com.tf.thinkdroid.write.ni.R;
import com.tf.thinkdroid.write.ni.WriteInterface;
import com.tf.thinkdroid.write.ni.viewer.AbstractWriteActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class TtsHelper {
	
	/**
	 * Largest number of characters passed to one speak call.
	 */
	private static final int BUF_SIZE = 3999;
	
	/**
	 * Utterance id passed with every chunk; the completion listener is only called for utterances
	 * that carry an id.
	 */
	private static final HashMap<String, String> PARAMS = new HashMap<String, String>(1); 
	static {
		PARAMS.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "tfo.write.tts.id");
	}
	
	
	/**
	 * Set only once engine init reports SUCCESS; if init fails, mTts stays non-null and later
	 * speak calls do nothing.
	 */
	private boolean mIsTtsAvailable = false;
	private TextToSpeech mTts;
	private View mTtsButton;
	
	private AbstractWriteActivity mActivity;
	private WriteInterface mNi;
	
	private Range mRange;
	private int mCallSpeakCnt;
	private AudioManager mAudioManager;
	private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener;
	
	public TtsHelper(AbstractWriteActivity activity, WriteInterface ni) {
		mActivity = activity;
		mNi = ni;
		mAudioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
		mAudioFocusChangeListener = new OnAudioFocusChangeListener() {
			
			@Override
			public void onAudioFocusChange(int focusChange) {
				switch(focusChange) {
					case AudioManager.AUDIOFOCUS_LOSS:
					case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {
						// Any kind of focus loss, including duckable loss, stops speech outright
						// and drops the pending chunk count.
						if( isSpeaking() ) {
							mCallSpeakCnt = 0;
							mTts.stop();
							Log.d("TtsHelper", "TtsHelper.onAudioFocusChange() Audiofocus Loss. tts Stop." );
						}
						break;
					}
				}
			}
		};
	}
	
	public void initUI() {
		View stopView = mActivity.findViewById(R.id.write_text_to_speech_stop_button);
		if (stopView == null) {
			// Layouts without the stop button skip all setup.
			return;
		}

		ImageButton button = (ImageButton)stopView;
		button.setContentDescription(mActivity.getResources().getString(R.string.texttospeech_stop));
		
		if (DisplayUtils.isTablet(mActivity)) {
			int width = DisplayUtils.dipToPixel(mActivity, 38);
			int height = DisplayUtils.dipToPixel(mActivity, 38);
			int rightMargin = DisplayUtils.dipToPixel(mActivity, 20);
			
			FrameLayout.LayoutParams containerParam = new FrameLayout.LayoutParams(width, height);
			containerParam.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			containerParam.rightMargin = rightMargin;
			containerParam.bottomMargin = rightMargin;
			button.setLayoutParams(containerParam);
		}
		
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				stop();
			}
		});
	}
	
	public boolean isSpeaking() {
		if (!mIsTtsAvailable || mTts == null) {
			return false;
		}
		return mTts.isSpeaking();
	}
	
	public void speak() {
		if (mTts == null) {			
			mTts = new TextToSpeech(mActivity, new OnInitListener() {
				@Override
				public void onInit(int status) {
					if (status == TextToSpeech.SUCCESS) {
						mIsTtsAvailable = true;
						speakImpl();
					}
				}
			});
			mTts.setOnUtteranceCompletedListener(new OnUtteranceCompletedListener() {
				@Override
				public void onUtteranceCompleted(final String utteranceId) {
					// Checked after a short delay on the activity handler; while later chunks are
					// still queued the engine reports speaking, so focus and the button are kept
					// until the last chunk ends.
					mActivity.getHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if( !isSpeaking() ) {
								mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
								setStopButtonVisible(false);
							}
							
							mCallSpeakCnt--;
							if(mCallSpeakCnt <= 0) {
								mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
							}
						}
					}, 100);
				}
				
			});
		} else {
			if (mIsTtsAvailable) {				
				speakImpl();
			}
		}
	}
	
	public boolean stop() {
		// Focus is released even when nothing is speaking; true is returned only when speech was
		// actually stopped.
		mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
		if (isSpeaking()) {
			mCallSpeakCnt = 0;
			mTts.stop();
			
			setStopButtonVisible(false);
			return true;
		}
		return false;
	}
	
	public void destroy() {
		if (mIsTtsAvailable && mTts != null) {
			mTts.shutdown(); // release the engine's resources
			mIsTtsAvailable = false;
			mTts = null;
		}
	}
	
	private void speakImpl() {
		// Stopping first resets the count and hides the button before a new run; QUEUE_FLUSH on
		// the first chunk also drops anything still queued.
		stop();
		
		mCallSpeakCnt = 0;
		mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
			mAudioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);
		}
		else {
			mAudioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		}
		
		int docId = mActivity.getDocId();
		
		if (mRange == null) {
			mRange = new Range();
		}
		mNi.getRange(mActivity.getDocId(), mRange);
		
		setStopButtonVisible(true);
		
		// speech synthesis..
		Locale defaultLocale = Locale.getDefault();
		int availability = mTts.isLanguageAvailable(defaultLocale);
		// Falls back to US English when the default locale has no data or is unsupported.
		if (availability == TextToSpeech.LANG_MISSING_DATA || availability == TextToSpeech.LANG_NOT_SUPPORTED) {
			defaultLocale = Locale.US;
		}
		mTts.setLanguage(defaultLocale);
		
		int end = mNi.getStoryLength(docId);
		int start = 0;
		
		
		// A valid range starts speech at its start; the end is the range end only for a non-empty
		// selection, otherwise the story end. For example, a caret at 50 in a 200-character story
		// speaks 50 to 200; an invalid range speaks the whole story.
		if (mRange != null && mRange.mValid) {
			start = mRange.mStart;
			if (mRange.mStart != mRange.mEnd) {
				end = mRange.mEnd;
			}
		}
		
		// Example: start 0, end 10000 gives chunks at 0 (3999 chars), 3999 (3999) and 7998 (2002),
		// so three speak calls and a count of 3.
		for (int index = start; index < end; index += Math.min(BUF_SIZE, end - index)) {
			int charCnt = Math.min(BUF_SIZE, end - index);
			String chunk = mNi.getText(docId, index, charCnt);
			// Empty chunks are neither spoken nor counted, so they expect no completion.
			if (chunk.length() > 0) {
				mCallSpeakCnt++;
				mTts.speak(chunk, (index == start) ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, PARAMS);
			}
		}
		
		// Nothing was queued, so no completion will arrive to release these.
		if (mCallSpeakCnt == 0) {
			mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
			setStopButtonVisible(false);
			mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
	
	private void setStopButtonVisible(boolean visible) {
		if (mTtsButton == null) {
			mTtsButton = mActivity.findViewById(R.id.write_text_to_speech_stop_button);
		}
		
		// Hover is cleared on the calling thread; the visibility change is posted to the UI thread
		// because this also runs from engine callbacks.
		if (mTtsButton.isHovered()) {
			mTtsButton.setHovered(false);
		}
		
		final boolean show = visible;
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mTtsButton.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		});
	}
	
	public List<EngineInfo> getEngines() {
		if (mTts == null) {			
			// Builds the engine with the same completion handling as speak, but init success only
			// marks it available and does not start speaking.
			mTts = new TextToSpeech(mActivity, new OnInitListener() {
				@Override
				public void onInit(int status) {
					if (status == TextToSpeech.SUCCESS) {
						mIsTtsAvailable = true;
					}
				}
			});
			mTts.setOnUtteranceCompletedListener(new OnUtteranceCompletedListener() {
				@Override
				public void onUtteranceCompleted(final String utteranceId) {
					mActivity.getHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if( !isSpeaking() ) {
								mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
								setStopButtonVisible(false);
							}
							
							mCallSpeakCnt--;
							if(mCallSpeakCnt <= 0) {
								mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
							}
						}
					}, 100);
				}
				
			});
		}
		
		return mTts.getEngines();
	}
}
