/*
 * A dialog with a name label and two progress bars, each paired with a line of text, inflated from
 * one layout. The name, the first bar and its text are public fields that callers set directly;
 * the second text is changed only through its setter. onClick does nothing, so any button
 * registered with this dialog as its listener only closes it.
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

public final class TwoLineProgressDialog extends AlertDialog implements DialogInterface.OnClickListener {
    private View view;
    public TextView nameLabel;
    public ProgressBar firstProgressBar;
    public TextView firstProgressText;
    public ProgressBar secondProgressBar;
    private TextView secondProgressText;
    
    public TwoLineProgressDialog(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.two_line_progress, null);
        this.setView(view);
        
        nameLabel = (TextView) view.findViewById(R.id.name);
        firstProgressBar = (ProgressBar) view.findViewById(R.id.progressbar1);
        firstProgressText = (TextView) view.findViewById(R.id.progresstext1);
        secondProgressBar = (ProgressBar) view.findViewById(R.id.progressbar2);
        secondProgressText = (TextView) view.findViewById(R.id.progresstext2);
    }
    
    @Override
    public final void setTitle(CharSequence title) {
        super.setTitle(title);
    }

    /**
     * GONE hides the bar together with its text and frees the space they used.
     */
    public final void setFirstProgressVisible(boolean b) {
        firstProgressBar.setVisibility(b? View.VISIBLE : View.GONE);
        firstProgressText.setVisibility(b? View.VISIBLE : View.GONE);
    }
    
    public final void setSecondProgressVisible(boolean b) {
        secondProgressBar.setVisibility(b? View.VISIBLE : View.GONE);
        secondProgressText.setVisibility(b? View.VISIBLE : View.GONE);
    }
    
    public final void setSecondProgressText(String secondProgressText) {
        this.secondProgressText.setText(secondProgressText);
    }
    
    /**
     * Empty: clicks have no effect beyond the dialog's default dismissal.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
