/*
 * Caps text input at 60 characters and shows a toast whenever an edit would go past that limit.
 */
package com.tf.thinkdroid.manager.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import com.tf.thinkdroid.manager.R;

public final class MaxLengthFilter extends InputFilter.LengthFilter {
    
    private Context context;
    private Toast toast;
    
    public MaxLengthFilter(Context c) {
        super(60);
        context = c;
    }
    
    @Override
    public final CharSequence filter(CharSequence source,
            int start, int end, Spanned dest, int dstart, int dend) {
        
        // The length after the edit is the current text, minus the replaced range, plus the
        // inserted text. With 58 characters, nothing selected and 5 typed, 58 - 0 + 5 = 63 exceeds
        // 60, so the toast shows and the parent filter keeps only the 2 characters that fit.
        if ((dest.length() - (dend - dstart) + (end - start)) > 60) {
            if (toast==null) {
                toast = Toast.makeText(context, R.string.msg_text_input_limited, Toast.LENGTH_SHORT);
            }
            toast.show();
        }

        return super.filter(source, start, end, dest, dstart, dend);
    };
};
/* vim: set expandtab ts=4 sw=4 sts=4 tw=100: */
