/*
 * Enables its control only for a loaded workbook whose document context exists and is neither
 * read-only nor locked; with no workbook, or if any check fails, the control is disabled.
 */
package com.tf.thinkdroid.calc.ctrl;

import com.tf.cvcalc.doc.Workbook;
import com.tf.common.framework.context.DocumentContext;
import com.tf.thinkdroid.calc.CalcViewerActivity;

public final class EditableDocController extends ControllerBase {
    
    public EditableDocController(CalcViewerActivity activity) {
        super(activity);
    }

    @Override
    protected final boolean isControlEnabled() {
        Workbook book = activity.getBook();
        if(book == null)
            return false;
        DocumentContext docContext = DocumentContext.get(book);
        return (docContext != null && !docContext.isReadOnly() && !docContext.isLocked());
    }
}
