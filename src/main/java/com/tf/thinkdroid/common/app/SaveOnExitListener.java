/*
 * Handles the "yes" button of the save-on-exit prompt that TFActivity.finish builds. It records in
 * the activity's ContextRegistry that the save should exit and not send. It then runs the
 * activity's action -1 with either a plain save or a save-as. The flags are copied from the
 * DocumentContext when the dialog is built, so they reflect the document's state at that moment.
 */
package com.tf.thinkdroid.common.app;

import android.content.DialogInterface;

import com.tf.common.framework.commonaction.SaveAction;
import com.tf.common.framework.context.ContextRegistry;
import com.tf.common.framework.context.ContextValue;

final class SaveOnExitListener implements DialogInterface.OnClickListener {
    final TFActivity activity;
    final boolean exitOnSave;
    final boolean sendOnSave;
    final boolean keepOpen;
    final boolean isTemplate;
    final boolean saveToBoard;
    final boolean isDrm;
    final boolean sesameSave;

    SaveOnExitListener(TFActivity activity, boolean exitOnSave, boolean sendOnSave, boolean keepOpen, boolean isTemplate, boolean saveToBoard, boolean isDrm, boolean sesameSave) {
        this.activity = activity;
        this.exitOnSave = exitOnSave;
        this.sendOnSave = sendOnSave;
        this.keepOpen = keepOpen;
        this.isTemplate = isTemplate;
        this.saveToBoard = saveToBoard;
        this.isDrm = isDrm;
        this.sesameSave = sesameSave;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final ContextRegistry cr = ContextRegistry.get(activity);
        // These registry values are written before the action runs, so the save action sees them
        // whenever it reads them.
        cr.put("action.save.exit", new ContextValue(Boolean.valueOf(true)));
        cr.put("action.save.send", new ContextValue(Boolean.valueOf(false)));
        // A plain save (saveAs false, carrying the board flag) is used only when none of the
        // temporary, send, keep-open, template or DRM flags is set. Any one of them forces
        // save-as, which does not pass saveToBoard.
        if (!exitOnSave && !sendOnSave && !keepOpen && !isTemplate && !isDrm) {
            Action.ActionArgs args = new Action.ActionArgs(4);
            SaveAction.setSaveAs(args, false);
            SaveAction.setSesameSave(args, sesameSave);
            SaveAction.setSaveToBoard(args, saveToBoard);
            activity.getAction(-1).action(args);
            return;
        } else {
            Action.ActionArgs args = new Action.ActionArgs(3);
            SaveAction.setSaveAs(args, true);
            SaveAction.setSesameSave(args, sesameSave);
            activity.getAction(-1).action(args);
            return;
        }
    }
}
