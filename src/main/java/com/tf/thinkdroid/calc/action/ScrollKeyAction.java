/*
 * Turns a key code passed in the action arguments into a cursor or page move on the sheet's book
 * view. Null arguments do nothing.
 */
package com.tf.thinkdroid.calc.action;

import android.view.KeyEvent;

import com.tf.thinkdroid.calc.CalcMenuAction;
import com.tf.thinkdroid.calc.view.BookView;
import com.tf.thinkdroid.common.app.Action.ActionArgs;
import com.tf.thinkdroid.common.app.TFActivity;

public final class ScrollKeyAction extends CalcMenuAction {

    public ScrollKeyAction(TFActivity aContext, int aKey) {
        super(aContext, aKey);
    }

    @Override
    protected final void doIt(ActionArgs args) {
        if (args != null) {
            // The arguments must hold an Integer under "scrollKeyCode"; the switch below unboxes
            // it.
            Integer keyCode = (Integer) args.get("scrollKeyCode");
            BookView view = getCalcActivity().getSheetBookView();
            switch (keyCode) {
                // Arrow keys move one step, page keys move a page, and Home calls scrollTo with 0;
                // any other code falls to the default and does nothing.
                case KeyEvent.KEYCODE_DPAD_UP:
                    view.moveUp();
                    break;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    view.moveDown();
                    break;

                case KeyEvent.KEYCODE_DPAD_LEFT:
                    view.moveLeft();
                    break;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    view.moveRight();
                    break;

                case KeyEvent.KEYCODE_PAGE_UP:
                    view.pageUp();
                    break;

                case KeyEvent.KEYCODE_PAGE_DOWN:
                    view.pageDown();
                    break;

                case KeyEvent.KEYCODE_MOVE_HOME:
                    view.scrollTo(0);
                    break;
                default:
                    break;
            }
        }
    }
}
