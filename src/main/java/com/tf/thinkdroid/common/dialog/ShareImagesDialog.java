/*
 * Asks which image type and quality to use for sharing, offered in two spinners filled from
 * string-array resources. Pressing OK reports the selected positions to optionsListener. Cancel
 * has no listener and only closes the dialog. After show, both buttons get the action bar item
 * background.
 */
package com.tf.thinkdroid.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.tf.thinkdroid.common.R;

public final class ShareImagesDialog extends AlertDialog implements DialogInterface.OnClickListener {
    /**
     * Receives spinner positions, not labels: 0 means the first entry of each array, so callers
     * must map the values against the same array order.
     */
    public interface OptionsListener {
        void onOk(DialogInterface dialog, int imageType, int quality);
    }
    /**
     * Listener that is alerted when the OK button is pressed.
     */
    public OptionsListener optionsListener;

    private Spinner imageTypeSpinner;
    private Spinner qualitySpinner;
    
    /**
     * Public Constructor.
     * @param context   the parent context
     */
    public ShareImagesDialog(Context context) {
        super(context);
        this.setTitle(R.string.share);
        
        // ok & cancel button
        this.setButton(DialogInterface.BUTTON_POSITIVE, context.getText(R.string.ok), this);
        // A null listener leaves only the default behavior of closing the dialog.
        this.setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(R.string.cancel), (OnClickListener)null);
        
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.share_images_options, null);
        this.setView(view);
        
        imageTypeSpinner = (Spinner)view.findViewById(R.id.share_images_type_spinner);
        // The closed spinner and its dropdown use separate item layouts; the entries come from the
        // image_share_types array.
        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(
                context, R.array.image_share_types, android.R.layout.simple_spinner_item);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        imageTypeSpinner.setAdapter(adapter1);
        
        qualitySpinner = (Spinner)view.findViewById(R.id.share_images_quality_spinner);
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(
                context, R.array.image_quality_items, android.R.layout.simple_spinner_item);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        qualitySpinner.setAdapter(adapter2);
    }
    
    /* (Non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Without a listener, OK only closes the dialog, and the dialog closes in either case
        // after this returns.
        if(which == DialogInterface.BUTTON_POSITIVE && optionsListener != null) {
            int selectedImageType = imageTypeSpinner.getSelectedItemPosition();
            int selectedQuality = qualitySpinner.getSelectedItemPosition();
            optionsListener.onOk(dialog, selectedImageType, selectedQuality);
        }
    }

    /* (Non-Javadoc)
     * @see android.app.Dialog#show()
     */
    @Override
    public final void show() {
        super.show();
        
        // The buttons exist only after show() has created the dialog, so they are styled after
        // super.show(); the null checks cover a button that was never set.
        Button positiveButton = this.getButton(DialogInterface.BUTTON_POSITIVE);
        Button negativeButton = this.getButton(DialogInterface.BUTTON_NEGATIVE);
        
        if (positiveButton != null) {
            positiveButton.setBackgroundResource(R.drawable.actionbar_item_bg);
        }
        if (negativeButton != null) {
            negativeButton.setBackgroundResource(R.drawable.actionbar_item_bg);
        }
    }
    
}
