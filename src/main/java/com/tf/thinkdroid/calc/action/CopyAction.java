/*
 * Copies the text of the active sheet's selected cells to the clipboard and confirms with a toast.
 */
package com.tf.thinkdroid.calc.action;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.SpannableStringBuilder;

import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.util.CellTextUtil;
import com.tf.spreadsheet.doc.CellArea;
import com.tf.thinkdroid.calc.CalcMenuAction;
import com.tf.thinkdroid.calc.CalcViewerActivity;
import com.tf.thinkdroid.calc.viewer.R;
import com.tf.thinkdroid.common.app.Action;
import com.tf.thinkdroid.common.app.TFActivity;
import com.tf.thinkdroid.common.util.ClipboardUtils;
import com.tf.thinkdroid.common.util.FileTypes;

public final class CopyAction extends CalcMenuAction
{
    public CopyAction(TFActivity activity, int actionId)
    {
        super(activity, actionId);
    }
    
	@Override
	protected final void doIt(Action.ActionArgs args) {
        CalcViewerActivity activity = getCalcActivity();
        
        // When a shape is selected, nothing is copied and no toast appears.
        if (activity.getShapeRange() != null) {
        	return;
        }
        
        Sheet sheet = activity.getBook().getActiveSheet();
        
        CellArea[] cellAreas = sheet.getSelection().getSelectedAreas();
        // When the selection has several areas, only the first one is copied.
        SpannableStringBuilder text = new SpannableStringBuilder(CellTextUtil.getRangeText(sheet, cellAreas[0]));
        
        // Devices flagged for the alternate clipboard get plain text through ClipboardUtils.
        // Otherwise the spannable text is prepared and handed to the system ClipboardManager.
        if (FileTypes.useAlternateClipboard(activity)) {
        	ClipboardUtils.copyText(activity, text.toString());
        } else {
        	ClipboardManager clipboard = (ClipboardManager)getCalcActivity().getSystemService(Context.CLIPBOARD_SERVICE);
	        ClipboardUtils.prepareForClipboard(text);
	        clipboard.setText(text);
        }
        // The confirmation toast is shown on both clipboard paths.
        activity.showToast(activity.getString(R.string.msg_copy_completed), false);
    }
}
