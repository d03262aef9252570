/*
 * Gathers the calls the viewer makes on its UI layer: option-menu setup and enabling, toasts, the
 * find view, the context menu handler, the progress dialog and the popup manager.
 */
package com.tf.thinkdroid.write.ni.ui;

import android.content.res.Configuration;

import com.tf.thinkdroid.common.spopup.v2.SPopupManager;
import com.tf.thinkdroid.common.widget.FinderView;
import com.tf.thinkdroid.common.widget.IActionbarManager;

/**
 * The viewer's screen furniture: its action bar items, toasts, find bar, context menu and
 * progress.
 */
public interface IWriteUIManager {
    void initializeUI();

    boolean createOptionsMenu();

    void setAllOptionsMenuItemEnabled();

    /**
     * Takes a boxed Boolean, unlike the overload without arguments.
     */
    void setAllOptionsMenuItemEnabled(Boolean enabled);

    boolean onPrepareOptionsMenu(IActionbarManager optionsMenu);

    /**
     * The toast overloads add detail in steps: gravity, then duration, then x and y offsets.
     */
    void showToastMessage(String message);

    void showToastMessage(String message, int gravity);

    void showToastMessage(String message, int duration, int gravity);

    void showToastMessage(String message, int duration, int gravity, int xOffset, int yOffset);

    void showZoomToast(float zoom);

    FinderView getFinderView();

    IWriteContextMenuHandler getContextMenuHandler();

    void onConfigurationChanged(Configuration newConfig);

    void handleAfterDocumentLoaded();

    boolean isFinderView();

    void showPageToastMessage(int pageCount, int changePageIndex);

    /**
     * state and completeProgress drive the dialog, and checkAndEndIfNotChanged is passed along
     * with them.
     */
    void handleProgressDlg(int state, int completeProgress, String message, boolean checkAndEndIfNotChanged);

    void showCustomToastMessage(String message);

    void cancelToast();

    void initializeSPopupContents(int docType);

    SPopupManager getSPopupManager();

    boolean isShowSPopup();

    /**
     * Looks up a popup view id by its depth.
     */
    int getSPopupDepthViewId(int depth);

    void initFontList();

    void setSupportContextMenu(boolean supportContextMenu);
}
