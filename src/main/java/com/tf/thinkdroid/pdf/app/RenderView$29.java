/*
 * Opens the preset font size list for the size field. It hides the soft keyboard first, then shows
 * the dropdown with the last chosen preset selected.
 */
package com.tf.thinkdroid.pdf.app;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;

/** Opens the font sizes dropdown */
final class RenderView$29 implements View.OnClickListener {

    final RenderView view;

    final AutoCompleteTextView sizeField;

    RenderView$29(RenderView renderview, AutoCompleteTextView autocompletetextview) {
        this.view = renderview;
        this.sizeField = autocompletetextview;
    }

    @Override
    public final void onClick(View view2) {
        ((InputMethodManager) sizeField.getContext().
            getSystemService("input_method")).
                hideSoftInputFromWindow(sizeField.getWindowToken(), 0);
        sizeField.showDropDown();
        // fontSizeIndex is written by the preset click handler, so this highlights whichever row
        // was chosen last.
        sizeField.setListSelection(view.fontSizeIndex);
    }
}
