/*
 * Toggles frozen panes on the sheet shown in the book view. It reads the sheet's current state and
 * asks the view to apply the opposite.
 */
package com.tf.thinkdroid.calc.action;

import com.tf.thinkdroid.calc.CalcMenuAction;
import com.tf.thinkdroid.calc.view.BookView;
import com.tf.thinkdroid.common.app.Action;
import com.tf.thinkdroid.common.app.TFActivity;

public final class FreezePanesAction extends CalcMenuAction
{
    public FreezePanesAction(TFActivity activity, int actionId)
    {
        super(activity, actionId);
    }
    
	@Override
	protected final void doIt(Action.ActionArgs args) {
        BookView bookView = getCalcActivity().getSheetBookView();
        boolean isFreezePanes = !bookView.sheet.isFreezePanes();
        bookView.setFreezePanes(isFreezePanes);
    }
}
