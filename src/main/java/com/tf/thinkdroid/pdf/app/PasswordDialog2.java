/*
 * Asks for the password of an encrypted document. OK reloads the document at the current file path
 * with the typed password, and Cancel closes the document. Enter (on key up) presses OK, Back (on
 * key down) presses Cancel, and touches outside the dialog do not cancel it. show() keeps OK
 * disabled until the field holds text, and focuses the field with the soft keyboard after a short
 * delay.
 */
package com.tf.thinkdroid.pdf.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.tf.thinkdroid.common.util.InputMethodUtil;
import com.tf.thinkdroid.pdf.lib.R;

public final class PasswordDialog2 extends AlertDialog {
	private EditText passwordField;

	protected PasswordDialog2(final Context context, final RenderView renderView) {
		super(context);
		
		Resources res = context.getResources();
		
		View birdeye = LayoutInflater.from(context).inflate(R.layout.tfp_password, null);
		setTitle(R.string.encrypted_document);
		
		passwordField = (EditText) birdeye.findViewById(R.id.tfp_password_edit);
		setView(birdeye);
		
		setButton(BUTTON_POSITIVE, res.getString(R.string.tfp_misc_ok), new DialogInterface.OnClickListener() {
			public final void onClick(DialogInterface dialog, int which) {
				renderView.loadDoc(renderView.getRenderState().filePath, passwordField.getText().toString());
			}
		});
		setButton(BUTTON_NEGATIVE, res.getString(R.string.tfp_misc_cancel), new DialogInterface.OnClickListener() {
			public final void onClick(DialogInterface dialog, int which) {
				renderView.closeDoc(true);
			}
		});
		
		passwordField.setOnKeyListener(new View.OnKeyListener() {
			public final boolean onKey(View view, int keyCode, KeyEvent event) {
				// Enter acts on key up and Back on key down, and both consume the event; Search is
				// also consumed, and all other keys pass through to the field.
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
					Button button = getButton(BUTTON_POSITIVE);
					if (button != null) {
						button.performClick();
					}
					return true;
				}
				
				
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
					Button button = getButton(BUTTON_NEGATIVE);
					if(button != null) {
						button.performClick();
					}
					return true;
				}
				return keyCode == KeyEvent.KEYCODE_SEARCH;
			}
		});
		
		setCanceledOnTouchOutside(false);
	}

	@Override
	public final void show()
	{
		super.show();
		
		// by default, enter is disabled
		Button positiveButton = getButton(BUTTON_POSITIVE);
		// The buttons exist only once super.show() has built the dialog, so they are disabled
		// after it.
		positiveButton.setEnabled(false);
		
		if (passwordField != null)
		{
			passwordField.postDelayed(new Runnable() {
				public final void run() {
					passwordField.requestFocus();
					InputMethodUtil.showSoftInput((InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE),
					        passwordField, 0, null);
				}
			}, 100);
			
			// Enables OK only while the field holds text. Example: typing "a" enables it; deleting
			// back to "" disables it again.
			passwordField.addTextChangedListener(new TextWatcher()
			{
				public final void afterTextChanged(Editable s)
				{					
					if(passwordField.getText() != null)
                    {
                        if(passwordField.getText().toString() == null ||
	                    		passwordField.getText().toString().equals("")
	                    )
	         			{
	                        getButton(BUTTON_POSITIVE).setEnabled(false);
	         			}
	                    else 
	                    {
	                        getButton(BUTTON_POSITIVE).setEnabled(true);
	                    }
                    }
                    else {
                        getButton(BUTTON_POSITIVE).setEnabled(false);    
                    }
				}

				public final void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}

				public final void onTextChanged(CharSequence s, int start, int before, int count)
				{
				}
			});
		}
	}
}
