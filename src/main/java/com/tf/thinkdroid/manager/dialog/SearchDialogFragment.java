/*
 * Shows a single search prompt whose text field takes filtered input and whose OK button is
 * enabled only while the trimmed text is non-empty. showSearchDialogFragment reuses a fragment
 * already registered under TAG, so repeated calls only swap the listener. The fragment is
 * retained, and mQuery carries the typed text from onDestroyView into the next onCreateDialog,
 * which inflates a fresh view whenever mDialogView was cleared. Edits flow through
 * afterTextChanged into checkValidation, which updates mQuery and the button. OK strips line
 * breaks and tabs and hands mQuery to the listener, while Cancel clears it.
 */
package com.tf.thinkdroid.manager.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.tf.thinkdroid.bridge.wrapper.BridgeHelper;
import com.tf.thinkdroid.manager.R;
import com.tf.thinkdroid.manager.util.FileNameFilter;
import com.tf.thinkdroid.manager.util.MaxLengthFilter;

public class SearchDialogFragment extends TFDialogFragment implements DialogInterface.OnClickListener, TextWatcher {

	public static final String TAG = "SearchDialogFragment";

	private String mQuery;
	private EditText mEditText;
	private View mDialogView;
	private OnDismissSearchDialogListener mListener;
	private transient Button mOkBtn;
	// If it is restoring state, ignore text change event on afterTextChanged.
	private boolean mIsRestoringState;

	public static final void  showSearchDialogFragment(Activity activity, OnDismissSearchDialogListener listener) {
		FragmentManager fm = activity.getFragmentManager();
		// A fragment already registered under TAG only gets the new listener, and no second
		// instance is shown.
		SearchDialogFragment searchDialogFragment = (SearchDialogFragment)fm.findFragmentByTag(TAG);
		if (searchDialogFragment == null) {
			searchDialogFragment = new SearchDialogFragment();
		} else {
			searchDialogFragment.setOnDismissSearchDialogListener(listener);
			return;
		}
		searchDialogFragment.setOnDismissSearchDialogListener(listener);

		// Any exception thrown by show is printed and swallowed, which leaves the dialog unshown.
		try {
			searchDialogFragment.show(fm, TAG);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public SearchDialogFragment() {
		// Arms the base class flag so the keyboard may be shown the first time the dialog starts.
		mShowKeyboardOnResume = true;
	}

	public void setOnDismissSearchDialogListener(OnDismissSearchDialogListener listener) {
		mListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The retained instance keeps mQuery across recreation. onDestroyView stores the current
		// text in it, so onCreateDialog can build a new view with that text.
		setRetainInstance(true);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Context context;

		// On KitKat, a dialog being recreated from saved state is dismissed and no dialog is
		// built.
		if (savedInstanceState != null && Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT ){
			dismiss();
			return null;
		}

		context = getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.search_title);
		builder.setNegativeButton(R.string.cancel, this);
		builder.setPositiveButton(R.string.ok, this);
		
		// The view is built only after onDestroyView has cleared it. A stored query is put back
		// with the cursor at its end, so "abc" gives selection 3.
		if (mDialogView == null) {
			View dialogView = LayoutInflater.from(context).inflate(R.layout.enter_text, null);
			mEditText = (EditText)dialogView.findViewById(R.id.enter_text);
			mEditText.setHint(R.string.msg_search_hint);
			mEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

			// The second setInputType replaces the no-suggestions flag rather than adding to it.
			if (BridgeHelper.isSpecialKeyboard()) {
				mEditText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
				mEditText.setPrivateImeOptions("inputType=filename");
			}

			// The filters run in array order on each edit: the length filter first, then the
			// file-name filter.
			InputFilter filters[] = new InputFilter[2];
			filters[0] = new MaxLengthFilter(context);
			filters[1] = new FileNameFilter(context);
			mEditText.setFilters(filters);

			builder.setView(dialogView);
			if (mQuery == null) {
				mEditText.setText("");
			} else {
				mEditText.setText(mQuery);
				mEditText.setSelection(mQuery.length());
			}
			mDialogView = dialogView;
		}

		return builder.create();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		if (getActivity() == null) {
			return;
		}
		
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();

		// The positive button can only be fetched once super.onStart has shown the dialog.
		AlertDialog dialog = (AlertDialog)getDialog();
		if (dialog != null) {
			mOkBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		}
		if (mEditText != null) {
			// Sets the OK button's initial enabled state from the current text before the watcher
			// is attached. onStop removes the watcher, so each start adds it exactly once.
			checkValidation(mEditText.getText().toString(), false);
			mEditText.addTextChangedListener(this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mEditText != null) {
			mEditText.removeTextChangedListener(this);
		}
	}

	@Override
	public void onDestroyView() {
		if (mEditText != null) {
			// Saves the typed text so the next onCreateDialog on this retained instance can
			// restore it. The view references are cleared because they belong to the destroyed
			// dialog.
			mQuery = mEditText.getText().toString();
		}
		mDialogView = null;
		mEditText = null;
		mOkBtn = null;
		super.onDestroyView();
	}

	@Override
	public EditText getFocusableEditText(){
		return mEditText;
	}

	public void onClick(DialogInterface dialog, int which) {
		// Clicks that arrive while the fragment is detached or not resumed are ignored.
		if (!isAdded() || !isResumed()) {
			//not attached or resumed or in foreground
			return;
		}

		if (which == DialogInterface.BUTTON_POSITIVE) {
			// Takes the untrimmed field text and deletes newline, carriage-return and tab
			// characters. A query typed as a, tab, b becomes ab, and spaces are kept.
			mQuery = mEditText.getText().toString();
			mQuery = mQuery.replace("\n", "");
			mQuery = mQuery.replace("\r", "");
			mQuery = mQuery.replace("\t", "");

			if (mListener != null) {
				mListener.onQuerySubmitted(mQuery);
			}
			// Hides the keyboard from the field's window before the dialog is dismissed.
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0, null);
			dismiss();
		} else if (which == DialogInterface.BUTTON_NEGATIVE) {
			// Cancel discards the stored query before dismissing.
			mQuery = null;
			dismiss();
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void afterTextChanged(Editable editable) {
		String text;

		try {
			if (mIsRestoringState) {
				return;
			}
			text = null;
			// Empty input stays null and whitespace-only input trims to an empty string, and both
			// disable OK. Input of "  ab " becomes "ab" and enables it.
			if (editable != null && editable.length() > 0) {
				String input = editable.toString();
				if (input != null && input.length() > 0) {
					text = input.trim();
				}
			}
			checkValidation(text, true);
		} catch(NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only non-empty text overwrites mQuery, so clearing the field leaves the last valid query
	 * stored while OK is disabled. The button update is skipped until onStart has fetched it.
	 */
	private void checkValidation(String text, boolean showMsgBeyondCtr) {
		boolean isValid = !TextUtils.isEmpty(text);
		if (isValid) {
			mQuery = text;
		}
		if (mOkBtn != null) {
			mOkBtn.setEnabled(isValid);
		}
	}

	/**
	 * Receives the cleaned query when OK is pressed.
	 */
	public interface OnDismissSearchDialogListener {
		abstract void onQuerySubmitted(String query);
	}
}
