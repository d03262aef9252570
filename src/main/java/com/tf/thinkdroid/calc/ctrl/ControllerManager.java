/*
 * Builds one controller of each kind per activity and finds them by integer id; fireEnabledChanged
 * fans out to all of them.
 */
package com.tf.thinkdroid.calc.ctrl;

import android.util.SparseArray;

import com.tf.thinkdroid.calc.CalcViewerActivity;

/**
 * The viewer's controllers by id: 4 full screen, 5 sending (DRM permission), 6 opening in an
 * editor (the document is neither read-only nor protected).
 */
public final class ControllerManager {

    private final SparseArray<ControllerBase> controllers = new SparseArray<ControllerBase>();

    public ControllerManager(CalcViewerActivity activity) {
        controllers.put(4, new FullscreenController(activity));
        controllers.put(5, new DrmSendController(activity));
        controllers.put(6, new EditableDocController(activity));
    }

    public ControllerBase getController(int id) {
        // An unregistered id returns null.
        return controllers.get(id);
    }

    /** Tells every controller's listeners that the document's state changed. */
    public void fireEnabledChanged() {
        // Walks the stored entries by index, which in a SparseArray is ascending key order.
        for (int i = 0; i < controllers.size(); i++) {
            controllers.valueAt(i).fireEnabledChanged();
        }
    }
}
