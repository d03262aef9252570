/*
 * Hosts a read-only spreadsheet viewer. onContentChanged binds the layout's views, builds the
 * controllers and the loader, and registers the actions by resource id before any load result
 * arrives. The loader thread reports through a main-looper handler to handleLoadMessage, which
 * stores the workbook and posts the first view, or turns a failure into an error screen that
 * finishes the activity. After initFirstView sets allSheetsLoaded, the navigation keys and the
 * print action come alive, and menu items, keys and sheet tabs all go through getAction and
 * runAction. Every property change event, whatever its source, passes through propertyChange,
 * which forwards it to the surface view and, for a few names, also updates the sheet tabs or the
 * freeze item.
 */
package com.tf.thinkdroid.calc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tf.common.framework.context.DocumentContext;
import com.tf.common.framework.documentloader.DocumentImporter;
import com.tf.common.framework.documentloader.DocumentLoader;
import com.tf.common.framework.documentloader.LoadResult;
import com.tf.common.framework.documentloader.OnDocumentLoadListener;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.Workbook;
import com.tf.drawing.DrawingObject;
import com.tf.spreadsheet.doc.MetricsProvider;
import com.tf.thinkdroid.calc.action.AboutAction;
import com.tf.thinkdroid.calc.action.CopyAction;
import com.tf.thinkdroid.calc.action.ExportAction;
import com.tf.thinkdroid.calc.action.FreezePanesAction;
import com.tf.thinkdroid.calc.action.FullScreenAction;
import com.tf.thinkdroid.calc.action.GoToCellAction;
import com.tf.thinkdroid.calc.action.MoveCursorAction;
import com.tf.thinkdroid.calc.action.OpenFileAction;
import com.tf.thinkdroid.calc.action.OpenPreferencesAction;
import com.tf.thinkdroid.calc.action.RefreshAction;
import com.tf.thinkdroid.calc.action.SaveCopyAction;
import com.tf.thinkdroid.calc.action.SendFileAction;
import com.tf.thinkdroid.calc.action.ScrollKeyAction;
import com.tf.thinkdroid.calc.action.SdkReadOnlyAction;
import com.tf.thinkdroid.calc.action.ShareAction;
import com.tf.thinkdroid.calc.action.SheetPrintAction;
import com.tf.thinkdroid.calc.action.ShowZoomDialogAction;
import com.tf.thinkdroid.calc.action.ToggleCommentsAction;
import com.tf.thinkdroid.calc.ctrl.ControllerManager;
import com.tf.thinkdroid.calc.view.BookView;
import com.tf.thinkdroid.calc.view.SurfaceBookView;
import com.tf.thinkdroid.calc.viewer.R;
import com.tf.thinkdroid.calcchart.EventNotifier;
import com.tf.thinkdroid.calcchart.util.CVMutableEvent;
import com.tf.thinkdroid.common.app.Action;
import com.tf.thinkdroid.common.app.TFActivity;
import com.tf.thinkdroid.common.dialog.InputDialog;
import com.tf.thinkdroid.common.widget.FinderView;
import com.tf.thinkdroid.common.widget.IActionbarManager;
import com.tf.thinkdroid.common.widget.OnPrepareOptionsMenuListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

/**
 * The spreadsheet viewer. The workbook is loaded by {@link DocumentLoadTask} on the loader thread,
 * which reports to the handler: 256 loaded (the workbook), 512 failed, 8 out of memory (the loader
 * waits), 259 a password is needed (the loader waits for the dialog). The sheet is drawn by the
 * {@link SurfaceBookView}'s render thread; the property change events of the views, the actions
 * and the model go through {@link #propertyChange(PropertyChangeEvent)}.
 */
public class CalcViewerActivity extends TFActivity implements PropertyChangeListener,
        OnPrepareOptionsMenuListener, EventNotifier {

    /** The loaded workbook; null until message 256. */
    public Workbook book;

    /**
     * The sheet view inside surfaceBookView; it is set in onContentChanged, so it is null before
     * the layout is bound.
     */
    public BookView bookView;

    /** Set once the workbook and its first view are ready; menu actions are enabled from then. */
    public boolean allSheetsLoaded = false;

    /**
     * The selection's action mode; startSearchActionMode starts a new one only while this is null.
     */
    public ActionMode actionMode;

    /**
     * The menu from onCreateOptionsMenu; while it is null, setMenuItemEnabled and enableActions
     * leave the menu alone.
     */
    public Menu optionsMenu;

    /**
     * Made once by getDocumentLoader and then reused. It also listens to the password dialog, and
     * its finished, loadResult, document and loadThread fields are read here while the load runs.
     */
    public DocumentLoadTask loadHandler;

    public int actionbarTitleVisibility = View.VISIBLE;

    /**
     * Also the guard against binding twice, because onContentChanged returns early once this is
     * set.
     */
    protected SurfaceBookView surfaceBookView;

    protected LinearLayout sheetTabs;

    protected ViewGroup finderContainer;

    protected FinderView finderView;

    /**
     * Serves as the keyword, next, options and keyboard listener of the finder view.
     */
    protected FindController findController;

    /**
     * Shared with OpenFileAction and SendFileAction; its fireEnabledChanged brings the actions'
     * enabled states up to date.
     */
    protected ControllerManager controllerManager;

    protected CalcMenuController menuController;

    /** The sheet index of each tab in the sheet list. */
    protected final List<Integer> tabSheets = new ArrayList<Integer>();

    /**
     * The selected drawing object; selectSheet clears it so that a shape from the old sheet does
     * not stay selected.
     */
    private DrawingObject shapeRange;

    /** Whether the comments are hidden (ToggleCommentsAction). */
    private boolean commentsHidden = false;

    /**
     * Bit set written only by addFlag, so bits are added and never cleared: once a flag is set,
     * hasFlag reports it for the life of the activity.
     */
    private int flags = 0;

    /**
     * Stored in onCreate and again in onContentChanged; getUiThread falls back to the main
     * looper's thread while this is null.
     */
    private Thread uiThread;

    /**
     * Made on the first getHandler call; every later call returns the same instance, so the
     * loader's messages and the delayed error retries share one main-thread queue.
     */
    private Handler loadMessageHandler;

    /**
     * True while the find bar is open. onKeyDown then leaves the arrow, page and home keys to the
     * framework.
     */
    private boolean searchExpanded = false;

    /** Raises the UI thread's priority once the first frame is drawn. */
    public static final class InitThreadPriorityRunnable implements Runnable {
        /**
         * The activity whose UI thread gets the higher priority; it is read only when the runnable
         * runs.
         */
        private final CalcViewerActivity activity;

        public InitThreadPriorityRunnable(CalcViewerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            Thread ui = activity.getUiThread();
            if (ui != null) {
                // NORM_PRIORITY + 1 is 6, one step above the default of 5; nothing here lowers it
                // again.
                ui.setPriority(Thread.NORM_PRIORITY + 1);
            }
        }
    }

    /**
     * Runs the action under the request code of the settings screen (OpenPreferencesAction): the
     * sheet list is built again, as the hidden sheets preference may have changed.
     */
    static final class UpdatePreferencesAction extends CalcMenuAction {
        UpdatePreferencesAction(CalcViewerActivity activity, int id) {
            super(activity, id);
        }

        @Override
        protected void doIt(Action.ActionArgs args) {
            // updateSheetList returns early without a book or a tab strip, so running this before
            // the load finishes changes nothing.
            getCalcActivity().updateSheetList();
        }
    }

    /** Opens the find bar. */
    static final class FindAction extends CalcMenuAction {
        FindAction(CalcViewerActivity activity, int id) {
            super(activity, id);
        }

        @Override
        protected void doIt(Action.ActionArgs args) {
            // startFind reuses the finder view on later calls; only the first call builds it.
            getCalcActivity().startFind();
        }
    }

    /** The handler of the loader's messages. */
    static final class LoadMessageHandler extends Handler {
        private final CalcViewerActivity activity;

        LoadMessageHandler(CalcViewerActivity activity) {
            // Bound to the main looper and not the creating thread's, so messages sent from the
            // loader thread are always handled on the UI thread.
            super(Looper.getMainLooper());
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            activity.handleLoadMessage(msg);
        }
    }

    /** The controller that the loader and the views use by the filter ids of the formats. */
    public static CalcFilterSelector createDefaultController() {
        // Returns a new selector on every call; nothing here keeps or shares it.
        return new CalcFilterSelector();
    }

    /** Called when the find keyboard opens: the views drop their transient touch state. */
    public static void resetState() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Stored before super.onCreate runs, so the thread is already known to anything that
        // super.onCreate starts.
        uiThread = Thread.currentThread();
        super.onCreate(savedInstanceState);
    }

    @Override
    public Handler getHandler() {
        if (loadMessageHandler == null) {
            loadMessageHandler = new LoadMessageHandler(this);
        }
        return loadMessageHandler;
    }

    public Thread getUiThread() {
        // Covers calls that come before onCreate or onContentChanged has stored the thread.
        if (uiThread == null) {
            uiThread = Looper.getMainLooper().getThread();
        }
        return uiThread;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.calc_viewer;
    }

    @Override
    public int getType() {
        return 1;
    }

    /** The framework's importer loads the workbook. */
    @Override
    public DocumentImporter createDocumentImporter() {
        return null;
    }

    @Override
    public DocumentLoader getDocumentLoader() {
        // the loaders measure column widths with it, so it is there before the first load
        if (MetricsProvider.getInstance() == null) {
            // Set only when no provider exists yet, so one that is already installed is kept and
            // not replaced.
            MetricsProvider.setInstance(new SheetCellMetrics("CMCalc"));
        }
        // One loader for each activity; later calls return it, so the listener list is built only
        // once.
        if (loadHandler == null) {
            List<OnDocumentLoadListener> listeners = new ArrayList<OnDocumentLoadListener>();
            listeners.add(new DocumentLoaderListener(this));
            loadHandler = new DocumentLoadTask(this, listeners);
        }
        return loadHandler;
    }

    /** The views of the layout are bound as soon as it is set (TFActivity.init). */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // onContentChanged can run again whenever the content changes; a second pass would make
        // new controllers and replace every action.
        if (surfaceBookView != null) {
            return;
        }
        // Stored again here, because binding runs on the UI thread.
        uiThread = Thread.currentThread();
        surfaceBookView = (SurfaceBookView) findViewById(R.id.calc_book_view);
        sheetTabs = (LinearLayout) findViewById(R.id.calc_sheet_tabs);
        finderContainer = (ViewGroup) findViewById(R.id.calc_finder_container);
        // The book view comes from the surface view, so it exists only after the layout has been
        // inflated.
        bookView = surfaceBookView.getBookView();
        bookView.setEventNotifier(this);
        setContainerView(surfaceBookView);
        keyHandler = new CalcKeyHandler(this);
        controllerManager = new ControllerManager(this);
        menuController = new CalcMenuController(this);
        findController = new FindController(this);
        // Builds the loader and installs the metrics provider during binding, before any load can
        // start.
        getDocumentLoader();
        // Runs after controllerManager is set, because OpenFileAction and SendFileAction take it
        // in their constructors and would otherwise get null.
        putActions();
    }

    @Override
    public void initActionbar() {
        // getActionBar is null for a theme without an action bar, and the check skips the call
        // there.
        if (getActionBar() != null) {
            getActionBar().setDisplayShowTitleEnabled(true);
        }
    }

    public void setActionbarManager(IActionbarManager manager) {
        // Once set, the manager takes over both onCreateOptionsMenu and onPrepareOptionsMenu.
        mActionbarManager = manager;
    }

    /** Registers every action of the viewer under the id that its menu item, key or caller runs. */
    protected void putActions() {
        // Each action is stored under the same id it is built with. The print action is not built
        // here; getAction makes it later.
        putAction(R.id.calc_menu_find, new FindAction(this, R.id.calc_menu_find));
        putAction(R.id.calc_menu_goto, new GoToCellAction(this, R.id.calc_menu_goto));
        putAction(R.id.calc_menu_zoom, new ShowZoomDialogAction(this, R.id.calc_menu_zoom));
        putAction(R.id.calc_menu_fullscreen, new FullScreenAction(this, R.id.calc_menu_fullscreen));
        putAction(R.id.calc_menu_comments, new ToggleCommentsAction(this, R.id.calc_menu_comments));
        putAction(R.id.calc_menu_save_copy, new SaveCopyAction(this, R.id.calc_menu_save_copy));
        putAction(R.id.calc_menu_open, new OpenFileAction(this, R.id.calc_menu_open, controllerManager));
        putAction(R.id.calc_menu_integrated_send, new SendFileAction(this, R.id.calc_menu_integrated_send, controllerManager));
        putAction(R.id.calc_menu_preferences, new OpenPreferencesAction(this, R.id.calc_menu_preferences));
        putAction(R.id.calc_menu_about, new AboutAction(this, R.id.calc_menu_about));
        putAction(R.id.calc_act_update_preferences, new UpdatePreferencesAction(this, R.id.calc_act_update_preferences));
        putAction(R.id.calc_act_copy_to_clipboard, new CopyAction(this, R.id.calc_act_copy_to_clipboard));
        putAction(R.id.calc_act_freeze_panes, new FreezePanesAction(this, R.id.calc_act_freeze_panes));
        putAction(R.id.calc_act_move_cursor, new MoveCursorAction(this, R.id.calc_act_move_cursor));
        putAction(R.id.calc_act_scroll_key, new ScrollKeyAction(this, R.id.calc_act_scroll_key));
        putAction(R.id.calc_act_sdk_read_only, new SdkReadOnlyAction(this, R.id.calc_act_sdk_read_only));
        putAction(R.id.calc_act_refresh, new RefreshAction(this, R.id.calc_act_refresh));
        // The three share actions differ only in their last argument, 0, 1 and 2, following the
        // cell, sheet and shape ids they are stored under.
        putAction(R.id.calc_act_shared_cell, new ShareAction(this, R.id.calc_act_shared_cell, 0));
        putAction(R.id.calc_act_shared_sheet, new ShareAction(this, R.id.calc_act_shared_sheet, 1));
        putAction(R.id.calc_act_shared_shape, new ShareAction(this, R.id.calc_act_shared_shape, 2));
        putAction(R.id.calc_menu_export_pdf, new ExportAction(this, R.id.calc_menu_export_pdf, ExportAction.PDF));
        putAction(R.id.calc_menu_export_zip, new ExportAction(this, R.id.calc_menu_export_zip, ExportAction.ZIP));
    }

    /** The print action reads the workbook when it is made, so it is made when first asked for. */
    @Override
    public Action getAction(int id) {
        // super.getAction returns what putAction stored; for the print id, null means the action
        // has not been made yet.
        Action action = super.getAction(id);
        // Before the load finishes, print stays null and its item does nothing; afterwards the
        // first call makes and stores it, and later calls find the stored one.
        if (action == null && id == R.id.calc_menu_print && allSheetsLoaded) {
            action = new SheetPrintAction(this, id);
            putAction(id, action);
        }
        return action;
    }

    public final void runAction(int id, Action.ActionArgs args) {
        Action action = getAction(id);
        // An unknown id or a disabled action is skipped without any sign to the caller.
        if (action != null && action.isEnabled()) {
            action.action(args);
        }
    }

    // ------------------------------------------------------------------ loading

    final void handleLoadMessage(Message msg) {
        // Runs on the main looper through LoadMessageHandler, so every branch may touch the UI.
        switch (msg.what) {
            case 256:
                // The book is stored before the runnable is posted, so from then on getBook
                // returns it instead of loadHandler.document.
                setBook((Workbook) msg.obj);
                runOnUiThread(new DocumentLoadRunnable(this));
                break;
            case 512:
                // The count starts at 0; the error is shown only once the loader has stored its
                // result, or when the wait gives up.
                showLoadErrorWhenFinished(0);
                break;
            case 8:
                showOutOfMemoryDialog(getString(R.string.tfcalc), false);
                // the loader goes on with what it has read
                ThreadSignal.wake(loadHandler.loadThread == null ? Thread.currentThread() : loadHandler.loadThread);
                break;
            case 259:
                // showDialog builds the password dialog through onCreateDialog the first time and
                // reuses it on later 259 messages.
                showDialog(259);
                break;
            default:
                break;
        }
    }

    /** The loader posts 512 before it stores its result; the result is shown once it is there. */
    private void showLoadErrorWhenFinished(final int tries) {
        // && binds before ||, so this is (finished and result stored) or tries > 100. With a retry
        // every 50 ms, it gives up on the call with tries 101, after 101 waits of about 5 s in
        // total.
        if (loadHandler.finished && loadHandler.loadResult != null || tries > 100) {
            LoadResult result = loadHandler.loadResult;
            if (result == null) {
                // On timeout with no result, a failed result is made so the error screen still
                // appears; its code 1006 has no case in showLoadError, so the failed-to-open
                // message is shown.
                result = new LoadResult(false, book, 201, 1006, null);
            }
            showLoadError(result);
            return;
        }
        // The retry is posted to the main-looper handler, so each later check runs on the UI
        // thread as well.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showLoadErrorWhenFinished(tries + 1);
            }
        }, 50);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Only the password dialog is built here; loadHandler listens for both the dialog's
        // approval and its cancel, which is how the waiting loader learns the outcome.
        if (id == 259) {
            InputDialog dialog = new InputDialog(this);
            dialog.setTitle(R.string.tfcalc);
            dialog.setPasswordMode(true);
            dialog.setApprovalListener(loadHandler);
            dialog.setOnCancelListener(loadHandler);
            return dialog;
        }
        return super.onCreateDialog(id);
    }

    /** Shows the load error by its code and finishes. */
    public void showLoadError(LoadResult result) {
        String message;
        // Each listed code gets its own message; every other code, 1006 included, falls back to
        // the failed-to-open text.
        switch (result.errorCode) {
            case 1004:
                message = getString(R.string.msg_encryped_file);
                break;
            case 1012:
                message = getString(R.string.password_Incorrect);
                break;
            case 1007: {
                // book may still be null when loading failed; then, or when there is no file name,
                // an empty name is put into the message.
                DocumentContext dc = book == null ? null : DocumentContext.get(book);
                message = String.format(getString(R.string.msg_file_not_found),
                        dc == null || dc.getFileName() == null ? "" : dc.getFileName());
                break;
            }
            case 1002:
                message = getString(R.string.msg_invalid_format);
                break;
            case 1003:
                message = getString(R.string.msg_invalid_version);
                break;
            default:
                message = getString(R.string.msg_failed_to_open);
                break;
        }
        finishWithOpenError(result, getString(R.string.tfcalc), message);
    }

    public void addFlag(int flag) {
        // Bits only accumulate. For example, addFlag(1) then addFlag(4) leaves flags at 5:
        // hasFlag(2) is false, and hasFlag(6) is true because any shared bit counts.
        flags |= flag;
    }

    public boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    /** Shows the workbook: its active sheet, the sheet list, the menu items. */
    public void initFirstView() {
        // Uses getBook, so it works both when the book is stored and when it is still the
        // loader's.
        Workbook wb = getBook();
        bookView.setWorkbook(wb);
        Sheet active = wb.getActiveSheet();
        // A missing active sheet, or a hidden one while hidden sheets are not shown, is replaced
        // by the first sheet the list shows. If every sheet is hidden, firstShownSheet gives -1
        // and the active index stays as it was.
        if (active == null || (active.isHiddenFromList() && !CalcPreferences.isShowHiddenSheets(this))) {
            int first = firstShownSheet();
            if (first >= 0) {
                wb.setActiveSheetIndex(first);
            }
        }
        // Builds the tabs after the active index is corrected, so the selected tab matches the
        // sheet that is shown.
        updateSheetList();
        // From here on, getAction can make the print action and onKeyDown acts on navigation keys.
        allSheetsLoaded = true;
        menuController.setDocument(wb);
        cleanupTempFile();
        enableActions();
        DocumentContext dc = DocumentContext.get(wb);
        if (dc != null && getActionBar() != null && dc.getFileName() != null) {
            getActionBar().setTitle(dc.getFileName());
        }
        // The surface view is told the active sheet directly; for this property name,
        // propertyChange would do the same and nothing more.
        surfaceBookView.propertyChange(CVMutableEvent.create(this, "activeSheet", null, wb.getActiveSheet()));
    }

    /** Removes the temporary state of the load; the preview builds its action bar here. */
    protected void cleanupTempFile() {
        if (loadHandler != null) {
            loadHandler.releaseBuffers();
        }
    }

    /** Brings every menu action's enabled state up to date. */
    public void enableActions() {
        // The controllers are refreshed first, then the menu is prepared again so its items
        // follow; without a menu, only the controllers are refreshed.
        controllerManager.fireEnabledChanged();
        if (optionsMenu != null) {
            onPrepareOptionsMenu(optionsMenu);
        }
    }

    @Override
    public void onAfterRelease() {
        // bookView is null when the layout was never bound.
        if (bookView != null) {
            bookView.releaseResources();
        }
    }

    // ------------------------------------------------------------------ document

    /** The workbook; while it loads, the one that the loader fills. */
    public Workbook getBook() {
        // Until message 256, book is null and callers see the loader's partly filled document;
        // both can be null when no loader exists yet.
        if (book == null && loadHandler != null) {
            return loadHandler.document;
        }
        return book;
    }

    public void setBook(Workbook book) {
        this.book = book;
    }

    @Override
    public com.tf.common.api.DocumentHandle getDocument() {
        // Unlike getBook, this returns only the stored book, so it is null until the load message
        // arrives.
        return book;
    }

    public BookView getSheetBookView() {
        return bookView;
    }

    public View getSurfaceBookView() {
        return surfaceBookView;
    }

    public DrawingObject getShapeRange() {
        return shapeRange;
    }

    public void setShapeRange(DrawingObject shapeRange) {
        this.shapeRange = shapeRange;
    }

    public boolean isCommentsHidden() {
        return commentsHidden;
    }

    public void setCommentsHidden(boolean commentsHidden) {
        this.commentsHidden = commentsHidden;
    }

    /** Whether the document may not be copied out (backup is offered only otherwise). */
    public boolean isLocked() {
        // With no book, or no document context, the document counts as not locked.
        DocumentContext dc = book == null ? null : DocumentContext.get(book);
        return dc != null && (dc.isLocked() || dc.isDrmProtected());
    }

    public boolean isCellEditing() {
        return false;
    }

    // ------------------------------------------------------------------ sheets

    private int firstShownSheet() {
        // Uses the same rule as updateSheetList, so the sheet it picks has a tab. For example,
        // with sheets hidden, shown, shown and the preference off, it returns 1.
        boolean showHidden = CalcPreferences.isShowHiddenSheets(this);
        for (int i = 0; i < book.getSheetCount(); i++) {
            if (showHidden || !book.getSheet(i).isHiddenFromList()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds the sheet list again: one tab a sheet, hidden sheets only when the preference says
     * so; the active sheet's tab is selected. A tap on a tab makes its sheet active.
     */
    public void updateSheetList() {
        // Without a book or a tab strip it returns at once, so calls made before loading or
        // binding are ignored.
        if (book == null || sheetTabs == null) {
            return;
        }
        boolean showHidden = CalcPreferences.isShowHiddenSheets(this);
        // The strip and tabSheets are cleared and filled together, so tab k in the strip holds the
        // sheet index tabSheets.get(k).
        sheetTabs.removeAllViews();
        tabSheets.clear();
        int active = book.getActiveSheetIndex();
        String[] names = book.getSheetNames();
        for (int i = 0; i < book.getSheetCount(); i++) {
            Sheet sheet = book.getSheet(i);
            if (sheet.isHiddenFromList() && !showHidden) {
                continue;
            }
            // The listener keeps the sheet index and not the tab position. With sheet 1 hidden,
            // the second tab still selects sheet 2.
            final int index = i;
            TextView tab = new TextView(this);
            tab.setText(names[i]);
            tab.setPadding(24, 12, 24, 12);
            tab.setSelected(i == active);
            tab.setBackgroundColor(getResources().getColor(i == active
                    ? R.color.calc_sheet_tab_selected : R.color.calc_sheet_tab_background));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectSheet(index);
                }
            });
            sheetTabs.addView(tab);
            tabSheets.add(Integer.valueOf(i));
        }
        // The range check keeps a negative or stale active index from reaching getSheet.
        if (active >= 0 && active < book.getSheetCount()) {
            Sheet sheet = book.getSheet(active);
            // The view is told only when it shows a different sheet, and the change is posted to
            // the surface view's queue and not run inline.
            if (bookView.sheet != sheet) {
                surfaceBookView.post(new BookUpdateRunnable(this, sheet));
            }
        }
    }

    /** Makes the sheet of the index active and shows it. */
    public void selectSheet(int index) {
        // Tapping the active tab does nothing; any other index rebuilds the tabs so the highlight
        // moves.
        if (book == null || index == book.getActiveSheetIndex()) {
            return;
        }
        setShapeRange(null);
        book.setActiveSheetIndex(index);
        updateSheetList();
        // Goes through propertyChange so that the surface view switches to the new sheet.
        propertyChange(CVMutableEvent.create(this, "activeSheet", null, book.getActiveSheet()));
    }

    /** The freeze item of the action mode follows the sheet's freeze state. */
    public void updateUnfreezeItem() {
        if (book == null || book.getActiveSheet() == null) {
            return;
        }
        setMenuItemEnabled(R.id.calc_act_freeze_panes, true);
    }

    // ------------------------------------------------------------------ view

    public void setZoom(float zoom) {
        // Ignored until a sheet is shown, so no zoom event or toast appears while loading.
        if (book == null || book.getActiveSheet() == null) {
            return;
        }
        propertyChange(CVMutableEvent.create(this, "zoom", null, Float.valueOf(zoom)));
        showZoomPopup(zoom);
    }

    public void showZoomPopup(float zoom) {
        // Rounds to a whole percent; for example, 1.5f shows "150%" and 0.756f shows "76%".
        showToast(Math.round(zoom * 100) + "%", false);
    }

    public void toggleFullScreenMode() {
        fullScreener.toggle();
    }

    public boolean isFullScreenMode() {
        return fullScreener.isFullScreen();
    }

    /** The goto dialog: its OK runs GoToCellAction with the reference typed in field_input. */
    public AlertDialog createGotoDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.calc_goto_dialog, null);
        final EditText input = (EditText) view.findViewById(R.id.field_input);
        // The OK listener is the goto action itself, cast to DialogInterface.OnClickListener; the
        // action stored under calc_menu_goto must be one, or the cast throws ClassCastException.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.calc_goto)
                .setView(view)
                .setPositiveButton(R.string.ok, (DialogInterface.OnClickListener) getAction(R.id.calc_menu_goto))
                .setNegativeButton(R.string.cancel, null)
                .create();
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // OK follows whether the field has text: clearing the field disables it, and
                // typing enables it again.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(s.length() > 0);
            }
        });
        return dialog;
    }

    /** Opens the find bar under the action bar; FindController does the search. */
    protected void startFind() {
        // The finder view is built and added to the container only once; later calls just show it
        // again.
        if (finderView == null) {
            finderView = new FinderView(this);
            finderView.setFindOnly(true);
            finderView.setOnKeywordChangeListener(findController);
            finderView.setOnNextListener(findController);
            finderView.setOnCloseListener(new FinderView.CloseListener() {
                @Override
                public void onClose() {
                    // Closing hides the view and does not remove it, so the next startFind reuses
                    // it along with its listeners.
                    findController.onClose();
                    finderView.setVisibility(View.GONE);
                    searchExpanded = false;
                    fullScreener.setSearchMode(false);
                }
            });
            finderView.setOnOptionsListener(findController);
            finderView.setOnKeyboardOpenListener(findController);
            finderContainer.addView(finderView);
        }
        // onKeyDown checks this flag to leave the navigation keys to the open finder.
        searchExpanded = true;
        fullScreener.setSearchMode(true);
        finderView.setVisibility(View.VISIBLE);
    }

    public boolean isSearchExpanded() {
        return searchExpanded;
    }

    /** Starts the action mode of a selection (copy, freeze, share). */
    public void startSearchActionMode() {
        // A second call while the mode is active does nothing.
        if (actionMode == null) {
            actionMode = startActionMode(new ActionModeCallback(this));
        }
    }

    /** Runs the task holding this activity's monitor, against the render thread's frames. */
    public final synchronized void runSynchronized(Runnable runnable) {
        // Runs on the caller's thread while holding this activity's monitor, so other code
        // synchronized on the activity waits until the runnable returns.
        runnable.run();
    }

    // ------------------------------------------------------------------ events

    /**
     * The event bus of the viewer: the book view gets every event through its render thread; the
     * events about the sheet list and the selection change the activity's own state too.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        String name = evt.getPropertyName();
        if (surfaceBookView != null) {
            // Every event reaches the surface view first, whatever its name, before the activity
            // reacts to it.
            surfaceBookView.propertyChange(evt);
        }
        if ("sheetListModified".equals(name)) {
            // Posted to the UI thread because events can come from other threads, and
            // updateSheetList changes views.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateSheetList();
                }
            });
        } else if ("sheetFrozen".equals(name)) {
            // Not posted, so it runs on whichever thread sent the event.
            updateUnfreezeItem();
        }
    }

    /** The views' events go the same way as the others'. */
    @Override
    public void fireEvent(PropertyChangeEvent event) {
        propertyChange(event);
    }

    // ------------------------------------------------------------------ menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Stored even when the manager builds the menu, so setMenuItemEnabled and enableActions
        // still reach its items.
        optionsMenu = menu;
        // a screen that set its own action bar manager (the preview) shows only its items
        if (mActionbarManager != null) {
            return mActionbarManager.onCreateOptionsMenu(menu);
        }
        getMenuInflater().inflate(R.menu.calc_viewer, menu);
        optionsMenu = menu;
        // Runs after the menu is inflated, so the controller finds the items whose visibility it
        // sets.
        menuController.updateMenuVisibility();
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(IActionbarManager actionbarManager) {
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // super runs first in every case, so the base preparation always happens; a manager's
        // answer then replaces its result.
        boolean shown = super.onPrepareOptionsMenu(menu);
        if (mActionbarManager != null) {
            return mActionbarManager.onPrepareOptionsMenu(menu);
        }
        return shown;
    }

    public void setMenuItemEnabled(int id, boolean enabled) {
        if (optionsMenu != null) {
            // Ids that are not in the current menu are skipped.
            MenuItem item = optionsMenu.findItem(id);
            if (item != null) {
                item.setEnabled(enabled);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item id is looked up as an action first; only ids with no action fall through to
        // super.
        Action action = getAction(item.getItemId());
        if (action != null) {
            if (action.isEnabled()) {
                // an action that reads the menu item (e.g. the launching intent's file) gets it
                if (action instanceof MenuItem.OnMenuItemClickListener) {
                    ((MenuItem.OnMenuItemClickListener) action).onMenuItemClick(item);
                } else {
                    action.action(null);
                }
            }
            // A disabled action still consumes the click, so no other handler sees it.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The arrow, page and home keys move the selection in selection mode, else scroll. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_PAGE_UP:
            case KeyEvent.KEYCODE_PAGE_DOWN:
            case KeyEvent.KEYCODE_MOVE_HOME:
                // Before loading finishes, or while the find bar is open, these keys fall through
                // to super.onKeyDown.
                if (!allSheetsLoaded || isSearchExpanded()) {
                    break;
                }
                Action.ActionArgs args = new Action.ActionArgs(1);
                // Only the four arrows count as arrows, so page up, page down and home always
                // scroll. For example, shift+PAGE_DOWN scrolls while shift+DPAD_DOWN moves the
                // cursor.
                boolean arrow = keyCode != KeyEvent.KEYCODE_PAGE_UP && keyCode != KeyEvent.KEYCODE_PAGE_DOWN
                        && keyCode != KeyEvent.KEYCODE_MOVE_HOME;
                if (arrow && (bookView.selectionMode || event.isShiftPressed())) {
                    args.put("moveKeyCode", Integer.valueOf(keyCode));
                    runAction(R.id.calc_act_move_cursor, args);
                } else {
                    args.put("scrollKeyCode", Integer.valueOf(keyCode));
                    runAction(R.id.calc_act_scroll_key, args);
                }
                // The key is consumed even if runAction skipped a missing or disabled action.
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        if (surfaceBookView != null) {
            // The surface view stops drawing before super.onDestroy tears down the activity's
            // state.
            surfaceBookView.stopRendering();
        }
        super.onDestroy();
    }
}
