/*
 * Connects the drawing undo manager to a show activity. The current slide serves as the drawing
 * model, and finished edits go to the undo support shared through ShowActivity. Selection state
 * and text rotation changes add show-specific edits to the inherited compoundEdit.
 */
package com.tf.thinkdroid.show.undo;

import com.tf.drawing.ShapeContainer;
import com.tf.drawing.ShapeRange;
import com.tf.drawing.TextFormat;
import com.tf.drawing.undo.DrawingUndoManager;
import com.tf.show.doc.Slide;
import com.tf.thinkdroid.show.ShowActivity;

public final class ShowUndoManager extends DrawingUndoManager {
    private ShowActivity activity;

    public ShowUndoManager(ShowActivity activity) {
        this.activity = activity;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final ShapeContainer getDrawingModel() {
        return activity.getCurrentSlide();
    }

    /** 
     * {@inheritDoc}
     */    
    @Override
    public final void postEdit(javax.swing.undo.a e) {
        ShowActivity.getUndoSupport().postEdit(e);
    }

    @Override
    protected final void recordSelection() {
        // The slide style sheet's selection is recorded together with the inherited selection
        // field, so one edit can restore both.
        Slide slide = (Slide) activity.getCurrentSlide();
        ShapeRange range = slide.getStyleSheet().getSelection();
        compoundEdit.addEdit(new ShowSelectEdit(activity, slide, selection, range));
    }
    
    @Override
    public final void onTextFormatChanged(TextFormat textFormat) {
        // 이미 된 효과에 대해서 undo redo 위해서 모드를 리셋한다.
        if(textFormat != null &&  textFormat.isDefined(TextFormat.TEXT_ROTATION)){
            compoundEdit.addEdit(new ShowResetEditModeEdit(activity));
        }
        super.onTextFormatChanged(textFormat);
    }
}
