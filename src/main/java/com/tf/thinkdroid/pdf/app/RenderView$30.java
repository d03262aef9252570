/*
 * Reads the font size typed or picked in the size field and checks it. It then stores the size as
 * the default text box size in shared preferences and applies it to the annotation as a
 * FreeTextAnnotation. Any exception along the way shows the invalid size message.
 */
package com.tf.thinkdroid.pdf.app;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.AutoCompleteTextView;

import com.tf.thinkdroid.pdf.acroform.Annotation2;
import com.tf.thinkdroid.pdf.acroform.FreeTextAnnotation;
import com.tf.thinkdroid.pdf.lib.R;

import java.text.NumberFormat;

/** Applies the entered font size */
final class RenderView$30 implements DialogInterface.OnClickListener {

    final RenderView view;

    final NumberFormat format;

    final AutoCompleteTextView sizeField;

    final Annotation2 annotation;

    RenderView$30(RenderView renderview, NumberFormat numberformat, AutoCompleteTextView autocompletetextview, Annotation2 annotation2) {
        this.view = renderview;
        this.format = numberformat;
        this.sizeField = autocompletetextview;
        this.annotation = annotation2;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            // NumberFormat.parse reads from the start of the text and ignores what follows, so
            // "12pt" yields 12; text with no leading number throws ParseException.
            Number n = format.parse(sizeField.getText().toString());
            float fsize = n.floatValue();
            // Accepts 8 to 96 inclusive, so 7.5 and 100 both throw. Because the test is written
            // with negations, NaN also fails.
            if (!(fsize >= 8f) || !(fsize <= 96f)) {
                throw new Exception();
            }

            // Save the size for next time
            PreferenceManager.getDefaultSharedPreferences(view.getContext()).
                edit().putFloat("tfp_text_box_font_size", fsize).commit();

            // Change the font size and show the result.
            ((FreeTextAnnotation) annotation).setFontSize(fsize);
            view.annotHandler.release();
            view.redrawAnnotations();
        } catch (Exception e) {
            AppUtils.showMessageRes(view.context, R.string.tfp_err_invalid_font_size, false, false);
        }
    }
}
