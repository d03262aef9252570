/*
 * Caps comment text at 20000 characters and shows a long warning toast when an edit would exceed
 * that, while the inherited length filter trims the edit itself.
 */
package com.tf.thinkdroid.write.ni.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import com.tf.thinkdroid.write.ni.R;

public class CommentInputLengthFilter extends InputFilter.LengthFilter{

	private static final int MAX_LENGTH = 20000;
	private Context mContext;
	private Toast mToast;

	public CommentInputLengthFilter(Context context) {
		super(MAX_LENGTH);
		mContext = context;
	}

	@Override
	public CharSequence filter(CharSequence src, int start, int end, Spanned dest, int dstart, int dend) {
		// Length after the edit is the current length, minus the replaced span, plus the inserted
		// span; for example 19990 - 5 + 20 = 20005 triggers the toast.
		if (dest.length() - (dend - dstart) + (end - start) > MAX_LENGTH) {
			if(mToast == null){
				mToast = Toast.makeText(mContext, R.string.comment_text_max_size_temp, Toast.LENGTH_LONG);
			}
			mToast.show();
		}
		// Input beyond MAX_LENGTH characters is not allowed;
		// a warning toast is shown when it would be exceeded.
		return super.filter(src, start, end, dest, dstart, dend);
	}
	
}
