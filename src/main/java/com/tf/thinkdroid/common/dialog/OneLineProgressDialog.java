/*
 * A dialog showing a name, one progress bar and a line of progress text, all inflated from one
 * layout and looked up once in the constructor. Callers update it through the setters or through
 * the public bar directly. When the cancel button is enabled, a click on it reaches onClick, which
 * cancels the dialog.
 */
package com.tf.thinkdroid.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tf.thinkdroid.common.R;

public final class OneLineProgressDialog extends AlertDialog implements DialogInterface.OnClickListener {
    
    private View view;
    private TextView nameLabel;
    public ProgressBar progressBar;
    private TextView progressText;
    
    public OneLineProgressDialog(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.one_line_progress, null);

        this.setView(view);
        nameLabel = (TextView) view.findViewById(R.id.name);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        progressText = (TextView) view.findViewById(R.id.progresstext);
    }
    
    @Override
    public final void setTitle(CharSequence title) {
        super.setTitle(title);
    }

    public final void setName(String name) {
        nameLabel.setText(name);
    }
    
    /**
     * Any negative progress switches the bar to indeterminate. Otherwise the bar leaves
     * indeterminate mode and is written only when progress or max differ, so calling (30, 100)
     * twice writes it once.
     */
    public final void setProgress(int progress, int max) {
        if(progress >= 0) {
            progressBar.setIndeterminate(false);
            if (progressBar.getProgress() != progress || progressBar.getMax() != max) {
                progressBar.setProgress(progress);
                progressBar.setMax(max);
            }
        } else
            progressBar.setIndeterminate(true);
    }
    
    public final void setProgressText(String progressText) {
        this.progressText.setText(progressText);
    }
    
    /**
     * Uses GONE rather than INVISIBLE so the hidden views take up no space.
     */
    public final void setProgressVisible(boolean b) {
        progressBar.setVisibility(b? View.VISIBLE : View.GONE);
        progressText.setVisibility(b? View.VISIBLE : View.GONE);
    }
    
    /**
     * Both branches leave the dialog cancelable with the back key. Enabling adds a Cancel button
     * and blocks cancel by touching outside. Disabling allows an outside touch to cancel but does
     * not remove a button added earlier.
     */
    public final void setCancelButtonEnabled(boolean b) {
        if (b) {
            this.setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.cancel), this);
            setCancelable(true);
            setCanceledOnTouchOutside(false);
        } else {
            setCancelable(true);
            setCanceledOnTouchOutside(true);
        }
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only the negative button is handled; cancel() notifies any cancel listener and then
        // dismisses.
        switch (which) {
        case DialogInterface.BUTTON_NEGATIVE:
            dialog.cancel();
            break;
        }
    }
    
}
