/*
 * Shows a one-field dialog holding an annotation's current text. OK writes the edited text back
 * through the annotation's setText and redraws the render view; Cancel cancels the dialog. Showing
 * the dialog also focuses the field and opens the soft keyboard.
 */
package com.tf.thinkdroid.pdf.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.tf.thinkdroid.common.util.InputMethodUtil;
import com.tf.thinkdroid.pdf.acroform.Annotation2;
import com.tf.thinkdroid.pdf.lib.R;

public final class EditTextDialog extends AlertDialog {

    private EditText editText;

    private Annotation2 callback;
    private RenderView renderView;
    
    private String text;
    
    protected EditTextDialog (Context context, String text, Annotation2 callback, RenderView renderView) {
        super(context);
        
        this.text = text;
        this.callback = callback; 
        this.renderView = renderView;
        
        setTitle(R.string.tfp_misc_text_box);

        Context appContext = context.getApplicationContext();
        final Resources res = appContext.getResources();

        LayoutInflater factory = getLayoutInflater();
        
        // Inflated without a parent; setView then attaches it to the dialog.
        final View  window = factory.inflate(R.layout.tfp_edit_text_box_dialog, null);
        
        {
            editText = (EditText) window.findViewById(R.id.tfp_edit_text_box_dialog);
            /**
             * Emoticons are not supported.
             */
                editText.setPrivateImeOptions("disableEmoticonInput=true;");
                InputFilter[] filters = {new AppUtils.EmoticonFilter(context)};
                editText.setFilters(filters);
            // A null text leaves the field empty. Otherwise the caret goes to the end of the
            // existing text, so typing appends to it.
            if (this.text!=null){
                editText.setText(this.text); 
                editText.setSelection(editText.getText().length());
            }
        }

        this.setView(window);
        
        setButton (DialogInterface.BUTTON_POSITIVE, res.getString (R.string.tfp_misc_ok), new OnClickListener () 
        {
            public void onClick (DialogInterface dialog, int which) 
            {
                // The annotation gets the text exactly as typed, even when it is empty or
                // unchanged. Invalidating the view makes it repaint with the new text.
                String newText = editText.getText().toString();
                callback.setText(newText);
                renderView.invalidate();
            }
        }); 
        
        setButton (DialogInterface.BUTTON_NEGATIVE, res.getString (R.string.tfp_misc_cancel), new OnClickListener () 
        {
            public void onClick (DialogInterface dialog, int which) 
            {
                cancel();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        if (editText != null) {
            // Focus and the soft keyboard are requested 100 ms after the dialog is shown, not
            // inside super.show().
            editText.postDelayed(new Runnable() {
                public void run() {
                    editText.requestFocus();
                    InputMethodUtil.showSoftInput((InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE), editText, 0, null);
                }
            }, 100);
        }
    }
}
