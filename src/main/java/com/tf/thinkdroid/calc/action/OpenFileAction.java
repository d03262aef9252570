/*
 * Opens the active workbook's file in another app by building an open intent from the document's
 * path and display name. The action is bound to controller 6 of the manager and is enabled only
 * when the base action is enabled and the document is not read-only.
 */
package com.tf.thinkdroid.calc.action;

import android.content.Intent;
import android.net.Uri;

import com.tf.common.framework.context.DocumentContext;
import com.tf.thinkdroid.calc.CalcMenuAction;
import com.tf.thinkdroid.calc.CalcViewerActivity;
import com.tf.thinkdroid.calc.ctrl.ControllerBase;
import com.tf.thinkdroid.calc.ctrl.ControllerManager;
import com.tf.thinkdroid.common.app.Action.ActionArgs;
import com.tf.thinkdroid.common.app.TFActivity;
import com.tf.thinkdroid.common.util.IntentUtils;

import java.io.File;

public final class OpenFileAction extends CalcMenuAction {

    public OpenFileAction(TFActivity activity, int id, ControllerManager controller) {
        super(activity, id, new ControllerBase[]{controller.getController(6)});
    }

    @Override
    protected final void doIt(ActionArgs args) {
        CalcViewerActivity activity = getCalcActivity();
        DocumentContext properties = DocumentContext.get(activity.getBook());
        String path = properties.getFilePath();

        String name = properties.getDisplayName();
        // Without a display name, the name is taken from the text after the last slash, so
        // "/sdcard/docs/a.xls" gives "a.xls"; a path with no slash leaves the name null, and the
        // method then returns before building the intent.
        if (name == null && path != null && path.lastIndexOf('/') >= 0) {
            name = path.substring(path.lastIndexOf('/') + 1);
        }

        if (path == null) {
            return;
        }
        Uri uri = Uri.fromFile(new File(path));
        if (uri == null || name == null) {
            return;
        }
        Intent intent = IntentUtils.createOpenIntent(uri, name, activity);
        activity.startActivity(intent);
    }

    @Override
    public final boolean isEnabled() {
        boolean enabled = super.isEnabled();
        CalcViewerActivity activity = getCalcActivity();
        DocumentContext props = DocumentContext.get(activity.getBook());
        // Read-only documents turn the action off even when the base class would enable it.
        return enabled && !props.isReadOnly();
    }
}
