package com.tf.thinkdroid.write.ni.action;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

/**
 * Runs the viewer's commands (ids 9999xxx) from menus, the context menu, dialogs and results.
 */
public interface IWriteActionManager extends MenuItem.OnMenuItemClickListener, View.OnClickListener {
    void performAction(int actionId);

    void performAction(int actionId, Object data);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    TtsHelper getTtsHelper();

    void updateStatus(int actionId);

    void sendOriginalDocument();

    Object getFinderViewAction(int id);

    FindContext getFindContext();
}
