/*
 * Replaces the current range with the word around it, then places the floating toolbar near that
 * word in a task posted to the activity's handler. The word range comes from the current range's
 * selectWord on the root view's document. The selection, the posted task and the NOTHING action
 * type are all set only when that range is not null. The task first tries a point above the start
 * of the word and falls back to a point below its end.
 */
package com.tf.thinkdroid.show.text.action;

import com.tf.show.doc.text.AttributeSet2;
import com.tf.show.doc.text.AttributeUtil;
import com.tf.show.doc.text.Element2;
import com.tf.thinkdroid.common.app.Action;
import com.tf.thinkdroid.common.util.SelectionHighlight;
import com.tf.thinkdroid.show.ShowActivity;
import com.tf.thinkdroid.show.action.ShowAction;
import com.tf.thinkdroid.show.text.RootView;
import com.tf.thinkdroid.show.text.TextRange;
import com.tf.thinkdroid.show.widget.FloatingToolbar;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

/**
 * Select word action
 */
public final class SelectWordAction extends ShowAction {

    public SelectWordAction(ShowActivity activity, int actionId) {
        super(activity, actionId);
    }

    /**
     * @see com.tf.thinkdroid.common.app.Action#doIt(com.tf.thinkdroid.common.app.Action.ActionArgs)
     */
    @Override
    protected final void doIt(Action.ActionArgs event) {
        final RootView view = getActivity().getShowState().getRootView();
        // select word.
        TextRange currRange = view.getSelection().getRange();
        // When selectWord returns null, the selection is unchanged and no action type is set.
        final TextRange selectWordRange = currRange.selectWord(view.getDocument());
        if (selectWordRange != null) {
            //update selection.
            view.getSelection().setRange(selectWordRange);

            // Positioning is posted so it runs in a later handler message, after the new selection
            // is set.
            getActivity().getHandler().post(new Runnable() {
                @Override
                public final void run() {
                    int[] vl = new int[2];
                    view.getLocationOnScreen(vl);
                    // The bounds come from the word's start offset, direction and side. Added to
                    // the view's screen location in vl, they give a screen point.
                    Rectangle bounds = view.getRangeBounds(selectWordRange.startOffset, selectWordRange
                            .startDirection, selectWordRange.startSide).getBounds();

                    int x, y;
                    int direction = 1;
                    x = vl[0];
                    y = vl[1];
                    if (bounds != null) {
                        x += bounds.x;
                        // The anchor point is raised by the select handle height above the start
                        // of the word.
                        y += bounds.y - SelectionHighlight.getSelectHandleHeight();
                    }

                    FloatingToolbar smc = getActivity().getSlideshowMenuController();
                    if (smc != null) {
                        //check vertical position enough.
                        if (smc.checkPosition(6, 2, x, y)) {
                            // When checkPosition accepts the point above the word start, that
                            // point is kept and direction 2 is used.
                            direction = 2;
                        } else {
                            // Otherwise the end-of-word bounds are used. If they are null, bounds
                            // keeps the start bounds, so the point falls back to below the start
                            // of the word.
                            Rectangle2D.Float temp = view.getRangeBounds(selectWordRange.endOffset, selectWordRange.endDirection, selectWordRange.endSide);
                            if(temp != null) {
                                bounds = temp.getBounds();
                            }
                            x = vl[0] + bounds.x;
                            // The point goes below the end line: its top, plus its height, plus
                            // the handle height. For example, a view at screen y 50 with bounds y
                            // 100, height 20 and a handle height of 30 gives y 200, and direction
                            // stays 1.
                            y = vl[1] + bounds.y + bounds.height + SelectionHighlight.getSelectHandleHeight();
                        }
                        
                        boolean isHyperlinkpresent = false;
                        //check for hyper link
                        Element2 charEle = view.getDocument().getCharacterElement(selectWordRange.start());
                        AttributeSet2 charAttr = charEle.getAttributes();
                        int hyperlinkId = AttributeUtil.getHyperlinkId(charAttr);
                        if(hyperlinkId != -1){
                            isHyperlinkpresent = true;
                        }
                        smc.show(6, view, direction, x, y, true, isHyperlinkpresent);
                        
                    }
                }
            });

            // it does not need to selection menu.
            setExtraActionType(event, ShowActionType.NOTHING.toString());
        }

    }
}
