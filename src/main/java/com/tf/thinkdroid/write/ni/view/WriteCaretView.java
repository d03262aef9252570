package com.tf.thinkdroid.write.ni.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The caret drawn as a view of its own, shown and hidden as it blinks.
 */
public class WriteCaretView extends View {
    public WriteCaretView(Context context) {
        super(context);
    }

    public WriteCaretView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
