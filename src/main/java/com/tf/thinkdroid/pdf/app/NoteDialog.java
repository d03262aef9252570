/*
 * Shows the given note in an editable alert dialog, filters its input, and on OK hands the edited
 * text to the NoteListener. The listener is skipped when the text equals the original note, unless
 * allowUnchanged is set; Cancel only cancels the dialog. show() opens the dialog and then, on a
 * delayed post, focuses the field and asks for the soft keyboard.
 */
package com.tf.thinkdroid.pdf.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.tf.thinkdroid.pdf.lib.R;

public final class NoteDialog extends AlertDialog
{
    /**
     * Original text, compared with the edited text when OK is pressed; may be null.
     */
    private String note;
    private EditText editText;
    /**
     * When true, OK reports the text even if it is unchanged.
     */
    private boolean allowUnchanged;
    private NoteListener listener;
    
    protected NoteDialog(final Context context, String note, boolean allowUnchanged, NoteListener listener)
    {
        super(context);
        
        this.note = note;
        this.allowUnchanged = allowUnchanged;
        this.listener = listener;
        
        setTitle(R.string.tfp_misc_note);
        
        Resources res = context.getApplicationContext().getResources();
        
        View v = getLayoutInflater().inflate(R.layout.tfp_note_dialog_edit_text, null);
        editText = (EditText)v.findViewById(R.id.tfp_note_dialog_edit_text);

        editText.setPrivateImeOptions("disableEmoticonInput=true;");

        // Both filters apply to every edit, typed or pasted; the length filter is given a limit of
        // 5000.
        editText.setFilters(new InputFilter[]{new AppUtils.EmoticonFilter(context), new AppUtils.MaxLengthFilter(context, 5000)});
        if (note != null)
        {
            editText.setText(note);
            // Puts the cursor after the prefilled text.
            editText.setSelection(editText.getText().length());
        }
        
        setView(v);
        setButton(BUTTON_POSITIVE, res.getString(R.string.tfp_misc_ok), new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                String text = editText.getText().toString();
                if (NoteDialog.this.listener != null) {
                    // Example: note "abc", text left as "abc" and allowUnchanged false, so no
                    // callback. With a null note, equals is always false, so any text, even empty,
                    // is reported.
                    if (NoteDialog.this.allowUnchanged || !text.equals(NoteDialog.this.note)) {
                        NoteDialog.this.listener.onNoteEntered(text);
                    }
                }
            }
        });
        
        setButton(BUTTON_NEGATIVE, res.getString(R.string.tfp_misc_cancel), new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
            	NoteDialog.this.cancel();
            }
        });
    }

    @Override
    public final void show()
    {
        super.show();
        if (editText != null)
        {
            // Focus and keyboard are requested 100 ms after show() returns, once the dialog window
            // is up.
            editText.postDelayed(new Runnable() {
                public final void run() {
                    editText.requestFocus();
                    ((InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .showSoftInput(editText, 0);
                }
            }, 100);
        }
    }
    
    public interface NoteListener
    {
        void onNoteEntered(String note);
    }
}
