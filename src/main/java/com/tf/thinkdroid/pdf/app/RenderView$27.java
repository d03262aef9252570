/*
 * Turns a touch on the font size field into focus with all of its text selected, then opens the
 * soft keyboard through the input method service.
 */
package com.tf.thinkdroid.pdf.app;

import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;

/** Makes the font size field respond to touches like a normal editable text field */
final class RenderView$27 implements View.OnTouchListener {

    final RenderView view;

    final AutoCompleteTextView sizeField;

    RenderView$27(RenderView renderview, AutoCompleteTextView autocompletetextview) {
        this.view = renderview;
        this.sizeField = autocompletetextview;
    }

    @Override
    public final boolean onTouch(View view2, MotionEvent motionevent) {
        sizeField.setSelectAllOnFocus(true);
        sizeField.requestFocus();
        sizeField.setFocusableInTouchMode(true);
        ((InputMethodManager) sizeField.getContext().
            getSystemService("input_method")).
                showSoftInput(sizeField, 0);
        // Returning true consumes the touch, so the field's own touch handling does not run.
        return true;
    }
}
