/*
 * An EditText that, unless switched off, asks the input method not to use its full-screen extract
 * mode.
 */
package com.tf.thinkdroid.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import java.lang.reflect.Field;

public class TFCommonEditText extends EditText {
    private boolean disableExtractUI = true;

    public TFCommonEditText(Context context) {
        super(context, null);
    }

    public TFCommonEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TFCommonEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public void setDisableExtractUI(boolean disableExtractUI) {
        this.disableExtractUI = disableExtractUI;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The flag is ORed in only after the superclass has filled outAttrs, so the options the
        // superclass set are kept.
        InputConnection ic = super.onCreateInputConnection(outAttrs);
        if (disableExtractUI) {
            try {
                // hide extract mode, full screen input window
                Class<?> editorInfoClass = EditorInfo.class;
                // The constant is read by reflection as a static field, hence getInt(null). If the
                // lookup fails, a warning is logged and outAttrs keeps the superclass's options.
                Field field = editorInfoClass.getField("IME_FLAG_NO_FULLSCREEN");
                int fieldValue = field.getInt(null);
                outAttrs.imeOptions |= fieldValue;
            } catch (Exception e) {
                Log.w("Calc", e);
            }
        }
        return ic;
    }
}
