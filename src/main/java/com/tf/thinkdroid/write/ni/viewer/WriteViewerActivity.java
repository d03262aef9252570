/*
 * Runs a read-only document viewer screen: it loads the native rendering libraries, switches the
 * shared action bar and write view into viewer mode, and connects the native document interface to
 * viewer-specific UI, action, status and event components through the factory methods the base
 * activity calls. Native callbacks (filter, layout, find, zoom, clip) arrive here and are moved to
 * the UI thread before they touch views. The extended action-bar menu holds the search field, the
 * find-previous and find-next buttons and the share button. Entering search hides several items
 * and leaving it restores them. The share button opens a dialog that sends the file or exports
 * images.
 */
package com.tf.thinkdroid.write.ni.viewer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;
import android.widget.Toast;

import com.tf.base.CapabilityFlags;
import com.tf.common.util.FeatureFlags;
import com.tf.thinkdroid.calcchart.filter.xlsx.NativeWriteChartImporter;
import com.tf.thinkdroid.common.app.Action;
import com.tf.thinkdroid.common.dialog.ShareImagesDialog;
import com.tf.thinkdroid.common.spopup.ActionPerformer;
import com.tf.thinkdroid.common.util.FileTypes;
import com.tf.thinkdroid.common.util.SearchViewUtil;
import com.tf.thinkdroid.common.util.ClipboardUtils;
import com.tf.thinkdroid.common.util.StoragePaths2;
import com.tf.thinkdroid.common.util.IntentUtils;
import com.tf.thinkdroid.common.widget.IActionbarManager;
import com.tf.thinkdroid.write.ni.R;
import com.tf.thinkdroid.write.ni.WriteConstants;
import com.tf.thinkdroid.write.ni.WriteEventHandler;
import com.tf.thinkdroid.write.ni.WriteInterface;
import com.tf.thinkdroid.write.ni.action.IWriteActionManager;
import com.tf.thinkdroid.write.ni.action.WriteActionPerformer;
import com.tf.thinkdroid.write.ni.action.WriteViewerActionManager;
import com.tf.thinkdroid.write.ni.dialog.ViewMemoDialog;
import com.tf.thinkdroid.write.ni.preferences.WriteNativePreferences;
import com.tf.thinkdroid.write.ni.ui.IWriteContextMenuHandler;
import com.tf.thinkdroid.write.ni.ui.IWriteStatusManager;
import com.tf.thinkdroid.write.ni.ui.IWriteUIManager;
import com.tf.thinkdroid.write.ni.ui.WriteContextMenuHandler;
import com.tf.thinkdroid.write.ni.ui.WriteViewerStatusManager;
import com.tf.thinkdroid.write.ni.ui.WriteViewerUIManager;
import com.tf.thinkdroid.write.ni.util.WriteMaintainEncodingUtils;
import com.tf.thinkdroid.write.ni.util.WriteUtils;
import com.tf.thinkdroid.write.ni.view.WriteEventController;
import com.tf.thinkdroid.write.ni.view.WriteScrollView;

public class WriteViewerActivity extends AbstractWriteActivity {
    static {

    FeatureFlags.loadLibrary("skia_tf", true);
    FeatureFlags.loadLibrary("tfbidi", true);
    FeatureFlags.loadLibrary("tfexternal", true);
    FeatureFlags.loadLibrary("fontbase", true);
    FeatureFlags.loadLibrary("tffont2", true);
        FeatureFlags.loadLibrary("tfimage", true);
        FeatureFlags.loadLibrary("hncimageEffects", true);
        FeatureFlags.loadLibrary("TfoWrite", true);
    }

    /**
     * Dialog id passed to showDialog by the share menu item and matched in onCreateDialog to build
     * the share chooser.
     */
    public static final int DIALOG_INTEGRATED_SHARE = 0x0107;

    /**
     * Position constants compared against the index of the item tapped in the SEND_ITEMS list, so
     * they must follow the order of entries in that array resource.
     */
    private static final int SEND_ORIGINAL_FILE = 0;
    private static final int SEND_IMAGE = 1;
    private static final int SEND_PDF = -1;

    /**
     * Array resource that supplies the labels of the share chooser built in onCreateDialog.
     */
    private static final int SEND_ITEMS = R.array.send_items_without_pdf;

    /**
     * Holds the mode returned by startActionMode() so it stays reachable after the callback is
     * installed.
     */
    protected ActionMode actionMode = null;

    protected ViewMemoDialog mMemoDialog;

    /**
     * Set on the first onResume so the fullscreen request carried by the launching intent is
     * applied only once, not on every later resume.
     */
    private boolean opened;

    /**
     * Find item captured in onCreateOptionsMenu so that handleFindKey can expand the search view
     * and fill in the query; it is null until the menu exists.
     */
    private MenuItem mFindMenuIem;

    /**
     * True only when the manifest entry for this activity enables hardware acceleration; onMovedBy
     * uses it to decide whether to force a redraw after scrolling.
     */
    private boolean mHardwareAccelerated;

    @Override
    public String getFileStoragePath() {
        // Under restricted storage the path comes from this context; otherwise the shared default
        // path is used.
        if (CapabilityFlags.isRestrictedStorage()) {
            return StoragePaths2.getStoragePath(this);
        } else {
            return StoragePaths2.getDefaultStoragePath();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Reads the activity's own manifest flags. If the lookup fails, the warning is logged
            // and mHardwareAccelerated keeps its default of false.
            PackageManager pm = getPackageManager();
            ActivityInfo info = pm.getActivityInfo(getComponentName(), 0);
            mHardwareAccelerated = (info.flags & ActivityInfo.FLAG_HARDWARE_ACCELERATED) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("WriteViewerActivity", e.getMessage(), e);
        }
        // The title is set only when an action bar manager exists; it is the file name resolved
        // from the launching intent through the content resolver.
        IActionbarManager actionbarMgr = getActionbarManager();
        if(actionbarMgr != null){
            Intent activityIntent = getIntent();
            String fileName = IntentUtils.getFileName(getContentResolver(), activityIntent);
            actionbarMgr.setActionbarTitle(fileName);
        }

        getActionbarManager().setViewerMode(true);
        // Disables shape selection once the base onCreate has created writeView.
        writeView.getShapeSelectionHandler().setEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reads the "fullscreen" extra on the first resume only, after super.onResume, so it is
        // not reapplied each time the user returns to the screen.
        if (!opened) {
            opened = true;
            Intent activityIntent = getIntent();
            boolean onFullscreen = activityIntent.getBooleanExtra("fullscreen", false);

            if (onFullscreen) {
                setFullScreenMode(true);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The extended viewer menu is inflated before the base menu. This also stores
        // actionBarMenu, which onSearchRequested and the posted filter callbacks depend on.
        prepareExtendedMenuItems(menu);
        super.onCreateOptionsMenu(menu);
        mFindMenuIem = menu.findItem(R.id.menu_find);
        return true;
    }

    @Override
    public boolean onSearchRequested() {
        // Depends on actionBarMenu having been set by prepareExtendedMenuItems. The first search
        // request opens the search field. Once it is open, further requests run the same finder
        // action as the find-next button.
        MenuItem findItem = actionBarMenu.findItem(R.id.menu_find);
        if (!findItem.isActionViewExpanded()) {
            findItem.expandActionView();
        } else {
            getWriteActionManager().getFinderViewAction(9999005);
        }
        return true;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.write_viewer_layout;
    }

    @Override
    public int getMenuId() {
        return R.menu.write_viewer;
    }

    @Override
    public void onMovedBy(float dx, float dy) {
        // A zero move in both directions does nothing at all, so the base class is not notified
        // and no redraw happens.
        if (dx != 0 || dy != 0) {
            super.onMovedBy(dx, dy);

            // With hardware acceleration the scroll view is redrawn explicitly. invalidate() is
            // used on the UI thread and postInvalidate() otherwise, because invalidate must not be
            // called from other threads.
            if (mHardwareAccelerated) {
                if (isUiThread()) {
                    writeScrollView.invalidate();
                } else {
                    writeScrollView.postInvalidate();
                }
            }
        }
    }

    @Override
    public WriteEventHandler createEventHandler(WriteInterface api) {
        // The controller wraps the active event handler. That handler must implement
        // WriteScrollView.FastScrollListener, or the cast below throws at creation time.
        WriteEventController controller = new WriteEventController(api, this, this, writeView, writeScrollView,
                writePreviewView);

        writeScrollView
                .addFastScrollListener((WriteScrollView.FastScrollListener) controller.getActiveEventHandler());
        return controller;
    }

    @Override
    public IWriteUIManager createUIManager() {
        return new WriteViewerUIManager(this);
    }

    @Override
    public IWriteActionManager createWriteAcionManager() {
        return new WriteViewerActionManager(this, writeInterface);
    }

    @Override
    public ActionPerformer createActionPerformer() {
        return new WriteActionPerformer();
    }

    @Override
    public IWriteStatusManager createWriteStatusManager() {
        return new WriteViewerStatusManager(this, writeInterface);
    }

    @Override
    public void updatePreferences() {
        // Comment display is first forced on and then set again from the stored preference. The
        // preference value (default true) is what remains in effect.
        writeInterface.setDisplayComment(getDocType(), getDocId(), true);
        int docType = getDocType();
        int docId = getDocId();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        boolean reviewParamComment = preferences.getBoolean("write_pref_key_show_comment", true);
        writeInterface.setDisplayComment(docType, docId, reviewParamComment);

        // Each revision-mark and colour setting is read from default shared preferences, and the
        // given default is used when a key was never stored. For example, an unset
        // "balloonHelpWidth" becomes 4000 and an unset "insertionCellColor" becomes 0xff87cefa.
        WriteNativePreferences wPrefs = new WriteNativePreferences();

        wPrefs.insertionMarkOption = preferences.getInt("insertionMarkOption", 4);
        wPrefs.insertionColor = preferences.getInt("insertionColor", Color.BLACK);
        wPrefs.insertionColorKind = preferences.getInt("insertionColorKind", 0);

        wPrefs.deletionMarkOption = preferences.getInt("deletionMarkOption", 6);
        wPrefs.deletionColor = preferences.getInt("deletionColor", Color.BLACK);
        wPrefs.deletionColorKind = preferences.getInt("deletionCellColorKind", 0);
        wPrefs.changePropertyMarkOption = preferences.getInt("changePropertyMarkOption", 0);
        wPrefs.changePropertyColor = preferences.getInt("changePropertyColor", Color.BLACK);
        wPrefs.changePropertyColorKind = preferences.getInt("changePropertyColorKind", 0);
        wPrefs.revisionMarkColor = preferences.getInt("revisionMarkColor", Color.BLACK);
        wPrefs.revisionMarkColorKind = preferences.getInt("revisionMarkColorKind", 0);
        wPrefs.memoColor = preferences.getInt("memoColor", Color.BLACK);
        wPrefs.memoColorKind = preferences.getInt("memoColorKind", 0);
        wPrefs.insertionCellColor = preferences.getInt("insertionCellColor", 0xff87cefa);
        wPrefs.insertionCellColorKind = preferences.getInt("insertionCellColorKind", 0);
        wPrefs.mergedCellColor = preferences.getInt("mergedCellColor", Color.BLACK);
        wPrefs.deletionCellColor = preferences.getInt("deletionCellColor", 0xffffc0cb);
        wPrefs.deletionCellColorKind = preferences.getInt("deletionCellColorKind", 0);
        wPrefs.splittedCellColor = preferences.getInt("splittedCellColor", Color.BLACK);
        wPrefs.balloonHelpWidth = preferences.getInt("balloonHelpWidth", 4000);
        wPrefs.revisionMarkDirection = preferences.getInt("revisionMarkDirection", 0);
        wPrefs.balloonHelpOption = preferences.getInt("balloonHelpOption", 1);

        // These values are fixed in code and are not read from preferences. Apart from comments,
        // the revision views are all turned off for the viewer.
        wPrefs.isFormatTracking = false;
        wPrefs.showTextConnectLine = false;

        wPrefs.revisionViewComments = true;
        wPrefs.revisionViewFormatting = false;
        wPrefs.revisionViewInkAnnotation = false;
        wPrefs.revisionViewInsDel = false;
        wPrefs.revisionViewMarkup = false;
        wPrefs.revisionViewCommentAuthor = false;

        // Pushes the assembled preference object to the native side for the current document in a
        // single call.
        writeInterface.setWritePreference(getDocId(), wPrefs, true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The UI manager is updated first. Shape selection is then refreshed after a 100 ms delay,
        // see updateShapeSelection.
        getWriteUIManager().onConfigurationChanged(newConfig);

        updateShapeSelection();

        // Only a real orientation change re-fits the zoom. The 100 ms delay lets the new layout
        // settle before the fitted zoom is measured, and nothing happens when the user has chosen
        // a non-fitted zoom.
        if (mOrientation != newConfig.orientation) {
            mOrientation = newConfig.orientation;

            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFittedZoom()) {
                        float zoom = writeInterface.getFittedZoomAtScreen(getDocId());
                        writeInterface.changeZoom(WriteViewerActivity.this, zoom);
                    }
                }
            }, 100);
        }
    }

    @Override
    public void onPositionSelected() {
        int selectionType = writeInterface.getSelectionType(getDocId());
        // The action menu exists only while an action mode is active, so a null menu or a missing
        // copy item simply skips the visibility update.
        Menu menu = getActiveActionMenu();
        if (null != menu) {
            MenuItem menuItem = menu.findItem(R.id.write_actionmode_copy);
            if (null != menuItem) {
                // Copy is hidden when a shape is selected and shown for any other selection type.
                if (selectionType == WriteConstants.SelectionType.SHAPE) {
                    menuItem.setVisible(false);
                } else {
                    menuItem.setVisible(true);
                }
            }
        }
        super.onPositionSelected();
    }

    @Override
    public void onReadyInternalClip(final int actionMode, final int position) {
        // During drag and drop no clipboard copy is made.
        if (dragNDrop)
            return;
        // The clipboard and the toast are used from the UI thread because this callback may come
        // from the native side on another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager ctrlMgr = (ClipboardManager) getSystemService(
                        Context.CLIPBOARD_SERVICE);

                // Clip text for the current document is fetched, wrapped in a SpannableString and
                // tagged with this activity's class name before it is placed on the clipboard.
                CharSequence seq = writeInterface.getClipContents(getDocId(), 1);
                SpannableString str = new SpannableString(seq);

                String componentName = getComponentName().getClassName();
                WriteUtils.setInternalAnnotation(str, componentName);

                // Some configurations use an alternate clipboard path that receives only the plain
                // string, so the span annotation is lost there. The system clipboard gets the full
                // spannable as a plain-text clip.
                if (FileTypes.useAlternateClipboard(WriteViewerActivity.this)) {
                    ClipboardUtils.copyText(WriteViewerActivity.this, str.toString());
                } else {
                    ClipData clip = ClipData.newPlainText(null, str);
                    ctrlMgr.setPrimaryClip(clip);
                }

                Toast.makeText(WriteViewerActivity.this, R.string.msg_copy_completed,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public IWriteContextMenuHandler createContextMenuHandler() {
        return new WriteContextMenuHandler(this, 7);
    }

    @Override
    protected void initStatically() {
        super.initStatically();
        // Creates the chart importer with the application context after the base static
        // initialisation.
        NativeWriteChartImporter.newInstance(getApplicationContext());
    }

    @Override
    public void onBackPressed() {
        // The back key is handled in stages. If text-to-speech was stopped, the press is consumed.
        // Otherwise the ALC helper is told, then an open context menu is closed and the press
        // consumed. Only if none of these applies does the activity go back.
        if (mWriteActionManager.getTtsHelper().stop())
            return;
        mALCHelper.onBackPressed();
        if (mWriteUIManager.getContextMenuHandler().isShowingCurrentContextMenu()) {
            mWriteUIManager.getContextMenuHandler().dismissContextMenu();
            return;
        }
        super.onBackPressed();
    }
    @Override
    protected void initWriteView() {
        super.initWriteView();
        // Runs after the base initialisation, which must create writeView before it is configured.
        writeView.setUsedShapeSelection(true);
    }

    private void prepareExtendedMenuItems(final Menu menu) {
        // Stores the menu for later lookups elsewhere in the class before anything else happens.
        // Find-previous and find-next stay hidden until the search field expands.
        actionBarMenu = menu;
        getMenuInflater().inflate(R.menu.menu_extended_viewer, menu);
        menu.findItem(R.id.menu_find_prev).setVisible(false);
        menu.findItem(R.id.menu_find_next).setVisible(false);
        final MenuItem item = menu.findItem(R.id.menu_find);
        // The find item is disabled while a document filter is still running, judged at the moment
        // the menu is built.
        SearchViewUtil.setMenuItemEnabled(item,!isFiltering());
        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // When the search field expands, the activity enters search mode, fullscreen is
                // told, the home icon changes, and send plus four other items are hidden. Each
                // item is null-checked because it may not be in the inflated menu.
                mIsSearchMode = true;

                fullScreener.setSearchMode(true);
                getActionBar().setIcon(R.drawable.actionbar_homebutton_shape);

                if (menu.findItem(R.id.menu_find_prev) != null) {
                    menu.findItem(R.id.menu_find_prev).setVisible(true);
                }
                if (menu.findItem(R.id.menu_find_next) != null) {
                    menu.findItem(R.id.menu_find_next).setVisible(true);
                }
                if (menu.findItem(R.id.menu_send) != null) {
                    menu.findItem(R.id.menu_send).setVisible(false);
                }
                if (menu.findItem(9999025) != null) {
                    menu.findItem(9999025).setVisible(false);
                }
                if (menu.findItem(9999028) != null) {
                    menu.findItem(9999028).setVisible(false);
                }
                if (menu.findItem(9999068) != null) {
                    menu.findItem(9999068).setVisible(false);
                }
                if (menu.findItem(9999067) != null) {
                    menu.findItem(9999067).setVisible(false);
                }
                if (menu.findItem(9999070) != null) {
                    menu.findItem(9999070).setVisible(false);
                }

                // Switches to the viewer find action mode after the menu changes above.
                setActionMode(ACTION_MODE_VIEWER_FIND);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // When the search field closes, the expand steps are undone in reverse. Search
                // mode ends and the default action mode and launcher icon return.
                mIsSearchMode = false;

                fullScreener.setSearchMode(false);

                setActionMode(ACTION_MODE_VIEWER_DEFAULT);
                getActionBar().setIcon(R.drawable.ic_launcher);

                if (menu.findItem(R.id.menu_find_prev) != null) {
                    menu.findItem(R.id.menu_find_prev).setVisible(false);
                }
                if (menu.findItem(R.id.menu_find_next) != null) {
                    menu.findItem(R.id.menu_find_next).setVisible(false);
                }
                if (menu.findItem(R.id.menu_send) != null) {
                    menu.findItem(R.id.menu_send).setVisible(true);
                }
                if (menu.findItem(9999025) != null) {
                    menu.findItem(9999025).setVisible(true);
                }
                if (menu.findItem(9999028) != null) {
                    menu.findItem(9999028).setVisible(true);
                }
                if (menu.findItem(9999068) != null) {
                    menu.findItem(9999068).setVisible(true);
                }
                if (menu.findItem(9999067) != null) {
                    menu.findItem(9999067).setVisible(true);
                }
                // Item 9999070 is shown again only when the current document session has an
                // encoding file, so it is not restored blindly like the others.
                if (menu.findItem(9999070) != null) {
                    if (WriteMaintainEncodingUtils.existsEncodingFile(getDocumentSessionManager()
                            .getDocumentSession())) {
                        menu.findItem(9999070).setVisible(
                                true);
                    }
                }

                // Clears the search field's focus and sets the document range to 0,0, which drops
                // any find selection. The find context is closed and the view redrawn so
                // highlights disappear.
                if (menu.findItem(R.id.menu_find) != null) {
                    ((SearchView) menu.findItem(R.id.menu_find).getActionView()).clearFocus();
                    writeInterface.setRange(getDocId(), 0, 0);

                    getWriteActionManager().getFindContext().onClose();

                    getWriteView().invalidate();
                }

                return true;
            }
        });

        final SearchView searchView = (SearchView) item.getActionView();
        searchView.setQueryHint(getString(R.string.search));
        // The query listener, the previous handler and the next handler all come from the same
        // find context. After each button press the search view loses focus, which typically hides
        // the soft keyboard.
        searchView.setOnQueryTextListener((SearchView.OnQueryTextListener) getWriteActionManager()
                .getFindContext().getFinderViewAction(9999054));
        menu.findItem(R.id.menu_find_prev).setOnMenuItemClickListener(
                new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(android.view.MenuItem item) {
                        ((MenuItem.OnMenuItemClickListener) getWriteActionManager().getFindContext()
                                .getFinderViewAction(9999006)).onMenuItemClick(item);
                        searchView.clearFocus();
                        return true;
                    }
                });
        menu.findItem(R.id.menu_find_next).setOnMenuItemClickListener(
                new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(android.view.MenuItem item) {
                        ((MenuItem.OnMenuItemClickListener) getWriteActionManager().getFindContext()
                                .getFinderViewAction(9999005)).onMenuItemClick(item);
                        searchView.clearFocus();
                        return true;
                    }
                });
        // Send is shown and enabled, and its click opens the share dialog. The setter after the
        // null check still calls findItem directly, so it assumes the item is present.
        MenuItem sendItem = menu.findItem(R.id.menu_send);
        if(sendItem != null){
            sendItem.setVisible(true);
            SearchViewUtil.setMenuItemEnabled(sendItem,true);
        }
        menu.findItem(R.id.menu_send).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(android.view.MenuItem item) {
                showDialog(DIALOG_INTEGRATED_SHARE);
                return true;
            }
        });

    }

    @Override
    protected void onDestroy() {
        // The base teardown runs first. The event handler is then released if one was created, and
        // the open document is closed last.
        super.onDestroy();

        if (getEventHandler() != null) {
            getEventHandler().onDestroy();
        }

        closeCurrentDocument();
    }

    @Override
    protected Dialog onCreateDialog(int id, final Bundle args) {
        switch (id) {
            case DIALOG_INTEGRATED_SHARE:
                // The chooser lists SEND_ITEMS, and the tapped index is compared against the
                // SEND_* positions.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle(R.string.share);
                builder.setItems(SEND_ITEMS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                            case SEND_ORIGINAL_FILE:
                                // The action arguments hold two entries, the intent's data URI and
                                // the file name, and are passed to action 9999020.
                                Action.ActionArgs actionArgs = new Action.ActionArgs(2);
                                Intent intent = getIntent();
                                actionArgs.put("thinkdroid.action.data",
                                        intent.getData());
                                actionArgs.put("thinkdroid.action.filename",
                                        getFileName());
                                getWriteActionManager().performAction(
                                        9999020, actionArgs);
                                break;
                            case SEND_IMAGE:
                                ShareImagesDialog shareDialog = new ShareImagesDialog(
                                        WriteViewerActivity.this);
                                shareDialog.optionsListener = new ShareImagesDialog.OptionsListener() {

                                    @Override
                                    public void onOk(DialogInterface dialog, int imageType,
                                            int quality) {

                                        // Image type 0 means export at the original size and
                                        // quality 1 means high grade, so any other value gives the
                                        // scaled or normal variant.
                                        boolean isOriginSize = imageType == 0;
                                        boolean isHighGrade = quality == 1;

                                        WriteViewerShareHandler shareHanlder = new WriteViewerShareHandler(
                                                WriteViewerActivity.this);
                                        shareHanlder.exportImage(isOriginSize, isHighGrade);
                                    }
                                };
                                shareDialog.show();
                                break;
                            case SEND_PDF:
                                WriteViewerShareHandler handler = new WriteViewerShareHandler(
                                        WriteViewerActivity.this);

                                handler.exportPDF();
                                break;
                            default:
                                break;
                        }
                    }
                });

                return builder.create();
            default:
                break;
        }

        // Any other id goes to the base implementation without args.
        return super.onCreateDialog(id);
    }

    @Override
    public void onFindFinished(int result, int matchesCount) {
        super.onFindFinished(result, matchesCount);

        // A search with zero matches shows a toast before the event handler is notified.
        if (matchesCount == 0) {
            showToastMessage(getResources().getString(R.string.msg_no_matches));
        }
        getEventHandler().onFindFinished(result, matchesCount);
    }

    @Override
    public void startActionMode() {
        // Starts an action mode with the extended viewer callback and keeps the returned mode in
        // actionMode.
        actionMode = startActionMode(new ExtendedViewerActionModeCallback(
                this));
    }

    private void updateShapeSelection() {
        // Posted with the same 100 ms delay as the zoom refit in onConfigurationChanged, so the
        // selection handles are recomputed after layout and then redrawn.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                writeView.getShapeSelectionHandler().updateShapeSelection();
                writeView.invalidate();
            }
        }, 100);
    }


    @Override
    public int getType() {
        return 2;
    }

    @Override
    public void onActionErrorHappened(int action, int errorcode) {
    }

    @Override
    public void onZoomChanged() {
        super.onZoomChanged();

        // Shows a toast with the zoom level read back from the document interface after the base
        // handling.
        getWriteUIManager().showZoomToast(getWriteInterface().getZoom(this));
    }

    @Override
    public void onFilterStarted(final int docType, final int docId, final int fileType, final int filterType) {
        // The menu may not exist yet when filtering starts. While actionBarMenu is null, the
        // runnable posts itself again until the menu is created or the activity is no longer
        // available.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!available()) {
                    return;
                }
                if (actionBarMenu == null) {
                    getHandler().post(this);
                } else {
                    MenuItem item = actionBarMenu.findItem(R.id.menu_send);
                    SearchViewUtil.setMenuItemEnabled(item,true);
                }
            }
        });
        super.onFilterStarted(docType, docId, fileType, filterType);
    }

    @Override
    public void onFilterEnded(final int docType, final int docId, final int fileType, final int filterType) {
        // Uses the same self-reposting wait as onFilterStarted to enable send once the menu
        // exists.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!available()) {
                    return;
                }
                if (actionBarMenu == null) {
                    getHandler().post(this);
                } else {
                    MenuItem item = actionBarMenu.findItem(R.id.menu_send);
                    SearchViewUtil.setMenuItemEnabled(item,true);
                }
            }
        });
        super.onFilterEnded(docType, docId, fileType, filterType);

        // When docType and filterType are both 0, the view background is set to 0xFFE0E2E3 and
        // comment display is forced on.
        if (docType == 0 && filterType == 0) {
            writeInterface.setDocumentViewBackgroundColor(docId, fileType, 0xFFE0E2E3);
            writeInterface.setDisplayComment(getDocType(), getDocId(), true);
        }
        // Clears the filtering flag that prepareExtendedMenuItems checks when deciding whether to
        // enable the find item.
        setFiltering(false);
    }

    @Override
    public void onLayoutEnded(int result, int wasLayouting) {
        super.onLayoutEnded(result, wasLayouting);
        // The redraw is posted to the handler, not done here, and skipped if writeView is gone.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (writeView != null) {
                    writeView.invalidate();
                }
            }
        });
    }

    @Override
    protected void handleFindKey() {
        // if mFindKey is set, handle it
        if (mFindKey != null && !mFindKey.isEmpty()) {
            // Runs the search for the pending key and then jumps to the page that becomes current
            // after it, so the first hit is shown.
            writeInterface.find(getDocId(), mFindKey, false, false, 3);
            int searchPageNumber = writeInterface.getCurrentPage(getDocId());
            writeInterface.changePage(getDocId(), searchPageNumber);
            if (writeView != null) {
                writeView.invalidate();
            }

            // If the menu is ready, the search field is opened and the key is filled in and
            // submitted, which sends it through the query listener as well.
            if (mFindMenuIem != null) {
                mFindMenuIem.expandActionView();
                ((SearchView)mFindMenuIem.getActionView()).setQuery(mFindKey, true);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {

        // An open memo dialog is hidden before the new intent is handled.
        if (mMemoDialog != null && mMemoDialog.isShowing()){
            mMemoDialog.hide();
        }

        Intent newintent = intent;
        Uri newUri = newintent.getData();
        // The new intent is ignored without a URI, without a current intent URI or without a
        // session manager, so super.onNewIntent is not called in these cases.
        if (newUri == null)
            return;

        if (getIntent() == null || getIntent().getData() == null) {
            return;
        }
        if (null == documentSessionManager) {
            return;
        }
        // Opening the same URI again only shows a toast. A different URI hides and drops any
        // pending save dialog before the base class takes over.
        if (newUri.equals(getIntent().getData())) {
            String msg = getString(R.string.msg_same_document_open);
            getWriteUIManager().showToastMessage(msg);
        } else {

            if(finishSaveDialog != null) {
                finishSaveDialog.hide();
                finishSaveDialog = null;
            }
            super.onNewIntent(intent);
        }
    }
}
