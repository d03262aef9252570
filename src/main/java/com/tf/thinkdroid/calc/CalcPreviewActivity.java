/*
 * Viewer variant whose only action is attach. putActions registers a FinishAction under the attach
 * id. cleanupTempFile sets up an action bar titled with the document's file name and holding one
 * enabled attach button. enableActions does nothing.
 */
package com.tf.thinkdroid.calc;

import android.content.res.Resources;
import android.os.Bundle;

import com.tf.common.framework.context.DocumentContext;
import com.tf.thinkdroid.calc.viewer.R;
import com.tf.thinkdroid.common.action.FinishAction;
import com.tf.thinkdroid.common.widget.IActionbarManager;
import com.tf.thinkdroid.common.widget.actionbar.ActionbarManager;

/**
 * <code>CalcPreviewActivity</code> is a preview activity for Calc.
 * Only one action is allowed to this activity.
 */
public class CalcPreviewActivity extends CalcViewerActivity {
    
    @Override
    public void onCreate(Bundle savedInstance) {
        // Goes straight to init with false instead of calling the superclass's onCreate.
        init(savedInstance, false);
    }
    
    @Override
    protected final void putActions() {
        int id = R.id.common_action_preview_attach;
        // The attach button added in cleanupTempFile uses this same id, so pressing it runs this
        // FinishAction.
        this.putAction(id, new FinishAction(this, id));
    }
    
    @Override
    protected final void cleanupTempFile() {
        IActionbarManager actionbarMgr = ActionbarManager.create(this);
        setActionbarManager(actionbarMgr);
        actionbarMgr.setUISet(3);
        actionbarMgr.setViewerMode(true);
        actionbarMgr.setOnPrepareOptionsMenuListener(this);
        
        // The title comes from the loaded book's document context, so a book must already be set
        // when this runs.
        DocumentContext docContext = DocumentContext.get(getBook());

        actionbarMgr.setActionbarTitle(docContext.getFileName());
        actionbarMgr.setActionbarTitleVisibility(actionbarTitleVisibility);
        Resources res = getResources();
        int id = R.id.common_action_preview_attach;
        String title = res.getString(R.string.btn_email_attach_preview);
        actionbarMgr.addIconButton(id, title, res.getDrawable(R.drawable.btn_attach), true);
        actionbarMgr.setEnabled(id, true);
    }
    
    /**
     * Left empty, so this call enables no actions.
     */
    @Override
    public final void enableActions() {
        
    }
}
