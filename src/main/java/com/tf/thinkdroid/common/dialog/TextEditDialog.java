/*
 * A dialog fragment holding a text field and a Done button, pinned to the bottom of the screen at
 * full width. The field starts out with the text field's value, and Done dismisses the dialog.
 * Each time the fragment's view is torn down, the cancel listener, if one is set, is called with
 * the dialog.
 */
package com.tf.thinkdroid.common.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tf.thinkdroid.common.R;

@SuppressWarnings("unused")
public class TextEditDialog extends DialogFragment {
	private Dialog dialog;
	private Context context;
	private DialogCallback listener;
	private DialogInterface.OnCancelListener cancelListener;
	private String text;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		dialog = new Dialog(getActivity());
		
		// Do not request title
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		context = getActivity();
		final LinearLayout layout = (LinearLayout) ((LayoutInflater)context.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.textedit_dialog, null);

		final EditText et = (EditText)layout.findViewById(R.id.textedit_edit);
		et.setText(text);
		// Forces the soft keyboard visible every time the field gains focus.
		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public final void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					dialog.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});
		
		layout.findViewById(R.id.textedit_done).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
						if (listener != null) {
							et.getText().toString();
						}

						dialog.dismiss();
					}
				});

		dialog.setContentView(layout);

		Window window = dialog.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		// Bottom gravity places the dialog at the lower edge of the screen.
		layoutParams.gravity = Gravity.BOTTOM;

		// dimBehind 수값을 기본 0.6f에서 0.2f로 변경.
		layoutParams.dimAmount = 0.2f;
		dialog.getWindow().setAttributes(layoutParams);

		return dialog;
	}

	// Full width, height wrapping the content
	@Override
	public void onResume() {
		super.onResume();
		// This runs on every resume, so the size is applied again each time the fragment comes
		// back.
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onDestroyView() {
		// call cancel_listener explicitly
		super.onDestroyView();
		// Runs on every teardown of the view, including after Done, so the listener is called even
		// when the user did not cancel.
		if (this.cancelListener != null) {
			this.cancelListener.onCancel(dialog);
		}
	}
}
