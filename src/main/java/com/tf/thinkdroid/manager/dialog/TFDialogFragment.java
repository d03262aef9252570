/*
 * Base dialog fragment that shows and hides the soft keyboard for the text field a subclass
 * returns from getFocusableEditText. When that method returns null, the keyboard handling and the
 * unlock receiver are skipped. mShowKeyboardOnResume is a one-shot flag: showSoftKeyboard consumes
 * it, onPause clears it, and checkAndShowKeyboard or the hide result re-arm it. The keyboard is
 * shown on start, or on resume when BridgeHelper reports a special keyboard. It is shown again on
 * screen unlock through a receiver registered in onResume and removed in onPause.
 */
package com.tf.thinkdroid.manager.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.tf.thinkdroid.bridge.wrapper.BridgeHelper;
import com.tf.thinkdroid.common.util.InputMethodUtil;

public class TFDialogFragment extends DialogFragment {
	protected boolean mShowKeyboardOnResume;
	private int mOldOrientation;
	// BroadcastReceiver for screen unlocking
	protected LockScreenReceiver mLockScreenReceiver;

	/**
	 * Removes the dismiss message from retained dialogs.
	 */
	@Override
	public void onDestroyView() {
		// Without this, destroying the view of a retained fragment sends the dialog's dismiss
		// message, and the dialog closes across a configuration change.
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

	@Override
	public void onStart() {
		super.onStart();
		if (getFocusableEditText() != null && !BridgeHelper.isSpecialKeyboard()) {
			checkAndShowKeyboard();
		}		
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getFocusableEditText() != null) {
			if (BridgeHelper.isSpecialKeyboard()) {
				checkAndShowKeyboard();
			}
			mLockScreenReceiver = new LockScreenReceiver();
			IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
			getActivity().registerReceiver(mLockScreenReceiver, filter);
		}
	}

	/**
	 * Check whether the keyboard needs to be shown and shows it if necessary
	 */
	private void checkAndShowKeyboard() {
		int orientation = getActivity().getResources().getConfiguration().orientation;
		// The flag is re-armed only when the orientation matches the previous check. The first
		// check compares against 0, which differs from portrait (1) and landscape (2), so the flag
		// keeps its value, as it also does right after a rotation.
		if (mOldOrientation == orientation) {
			mShowKeyboardOnResume = true;
		}
		mOldOrientation = orientation;
		showSoftKeyboard(true);
	}

	@Override
	public void onPause() {
		if (mLockScreenReceiver != null) {
			getActivity().unregisterReceiver(mLockScreenReceiver);
			mLockScreenReceiver = null;
		}
		
		final Activity activity = getActivity();
		final EditText editText = getFocusableEditText();

		if (activity != null && editText != null) {
			// If the hide request reports the keyboard was hidden while the fragment is still
			// resumed, the keyboard is shown again at once. Any other result leaves the flag
			// cleared.
			mShowKeyboardOnResume = false;
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0, new ResultReceiver(new Handler()){
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					switch (resultCode) {
					case InputMethodManager.RESULT_HIDDEN:
						mShowKeyboardOnResume = true;
						if(isResumed()){
							showSoftKeyboard(false);
						}
						break;
					default:
						mShowKeyboardOnResume = false;
						break;
					}

				}
			});
		}
		super.onPause();
	}

	/* Method should be overrode */
	public EditText getFocusableEditText(){
		return null;
	}

	public void showSoftKeyboard(final boolean withDelay){
		if (mShowKeyboardOnResume && getFocusableEditText() != null) {
			// The task waits 500 ms when withDelay is true. It fetches the activity and field
			// again because the fragment may have detached in the meantime.
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public final void run() {
					Activity activity = getActivity();
					EditText editText = getFocusableEditText();
					if (activity != null && editText != null) {
						editText.requestFocus();
						InputMethodUtil.showSoftInput((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE), editText, 0, null);
					}
				}
			}, withDelay ? 500 : 0);
			// Cleared right after posting, so later calls do nothing until something re-arms the
			// flag.
			mShowKeyboardOnResume = false;
		}
	}

	// lock screen receiver
	private final class LockScreenReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			// Broadcasts are ignored once the fragment is no longer added.
			if (isAdded() && intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
				checkAndShowKeyboard();
			}
		}
	}
}
