/*
 * Records the row of a chosen preset size in fontSizeIndex, which the dropdown opener uses to
 * highlight that row. It then makes the field unfocusable until a touch restores focus.
 */
package com.tf.thinkdroid.pdf.app;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

/** Updates the font size selection when a preset is chosen */
final class RenderView$28 implements AdapterView.OnItemClickListener {

    final RenderView view;

    final AutoCompleteTextView sizeField;

    RenderView$28(RenderView renderview, AutoCompleteTextView autocompletetextview) {
        this.view = renderview;
        this.sizeField = autocompletetextview;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterview, View view2, int i, long l) {
        view.fontSizeIndex = i;
        sizeField.setFocusable(false);
    }
}
