/*
 * Clears the show selection when a track item reports a change on the shape that is currently
 * selected. The source object must be an IShape, since it is cast before any check.
 */
package com.tf.thinkdroid.show.view;

import com.tf.drawing.IShape;
import com.tf.thinkdroid.common.widget.track.TrackItem;
import com.tf.thinkdroid.show.ShowViewerActivity;

public final class SelectionTrackListener implements TrackItem.Listener {

    final ShowViewerActivity activity;
    
    public SelectionTrackListener(ShowViewerActivity activity) {
        this.activity = activity;
    }
    
    /**
     * @see TrackItem.Listener#onTrackChanged(java.lang.Object,
     *      java.lang.Object)
     */
    @Override
    public final void onTrackChanged(Object source, Object property) {
        IShape shape = (IShape) source;
        if (activity.getShowState().hasSelection() == true) {
            IShape drawingObject = activity.getShowState().getSelectedShape();
            // If the tracked shape is the currently selected drawing object
            if (shape != null && drawingObject.equals(shape)) {
                // Clear the current selection
                activity.getShowState().clearSelection();
            }
        }
    }
    
}
