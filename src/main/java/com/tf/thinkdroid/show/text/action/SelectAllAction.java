/*
 * Selects the whole document and then, in a task posted to the activity's handler, places the
 * floating toolbar near the start of that selection. doIt sets the new range on the root view's
 * selection before posting, so the task reads bounds for the range just set, and it marks the
 * action type as NOTHING. The task works out a screen point and direction from the view's
 * location, and checks the selected characters for a hyperlink.
 */
package com.tf.thinkdroid.show.text.action;

import com.tf.show.doc.text.AttributeSet2;
import com.tf.show.doc.text.AttributeUtil;
import com.tf.show.doc.text.DefaultStyledDocument;
import com.tf.show.doc.text.Element2;
import com.tf.show.doc.text.Navigable;
import com.tf.thinkdroid.common.app.Action;
import com.tf.thinkdroid.show.ShowActivity;
import com.tf.thinkdroid.show.action.ShowAction;
import com.tf.thinkdroid.show.text.RootView;
import com.tf.thinkdroid.show.text.TextRange;
import com.tf.thinkdroid.show.widget.FloatingToolbar;

import java.awt.Rectangle;

/**
 * Select all action
 */
public final class SelectAllAction extends ShowAction {

    public SelectAllAction(ShowActivity activity, int actionId) {
        super(activity, actionId);
    }

    /**
     * @see com.tf.thinkdroid.common.app.Action#doIt(com.tf.thinkdroid.common.app.Action.ActionArgs)
     */
    @Override
    protected final void doIt(Action.ActionArgs event) {
        final RootView view = getActivity().getShowState().getRootView();
        // select the whole document.
        DefaultStyledDocument document = view.getDocument();
        // The range runs from offset 0 to the document length, so a 40-character document gives
        // 0..40, with the start FORWARD and the end BACKWARD.
        final TextRange range = new TextRange(0, Navigable.Direction.FORWARD, document
                .getLength(), Navigable.Direction.BACKWARD,
                1, 2);
        view.getSelection().setRange(range);
        
        //update slideshow menu controller
        getActivity().getHandler().post(new Runnable() {
            @Override
            public final void run() {
                int[] vl = new int[2];
                view.getLocationOnScreen(vl);
                // The start bounds are relative to the view. Adding them to the view's screen
                // location in vl gives a screen point.
                Rectangle bounds = view.getRangeBounds(range.startOffset, range
                        .startDirection, range.startSide).getBounds();
                int x, y;
                int direction = 1;
                x = vl[0];
                y = vl[1];
                if (bounds != null) {
                    x += bounds.x;
                    y += bounds.y;
                }

                FloatingToolbar smc = getActivity().getSlideshowMenuController();
                if (smc != null) {
                    //check vertical position enough.
                    if (smc.checkPosition(7, 2, x, y) == false) {
                        // When checkPosition rejects the point and the view's top lies above the
                        // screen, y moves down to the action bar height. If checkPosition rejects
                        // it and the top is on screen, the point is kept and direction stays 1.
                        if (vl[1] < 0) {
                            direction = 1;
                            y = getActivity().getActionBar().getHeight();
                        }
                    } else {
                        direction = 2;
                    }
                    
                    boolean isHyperlinkpresent = false;
                    int hyperlinkId = -1;
                    //check for hyper link
                    for (int i = range.start(); i < range.end(); i++) {
                        // Checks each selected character in turn and stops at the first whose
                        // hyperlink id is not -1. An empty document runs no iterations, so the
                        // flag stays false.
                        Element2 charEle = view.getDocument().getCharacterElement(i);
                        AttributeSet2 charAttr = charEle.getAttributes();
                        hyperlinkId = AttributeUtil.getHyperlinkId(charAttr);
                        if (hyperlinkId != -1) {
                            break;
                        }
                    }
                    
                    if(hyperlinkId != -1){
                        isHyperlinkpresent = true;
                    }
                    
                    smc.show(7, view, direction, x, y, true, isHyperlinkpresent);
                }
            }
        });
        
        // it does not need to selection menu.
        setExtraActionType(event, ShowActionType.NOTHING.toString());

    }
}
