/*
 * Manages the Write viewer's on-screen UI for an AbstractWriteActivity: options-menu and
 * action-bar items, toasts, the find bar, a progress dialog and the context-menu handler. The
 * activity is set once in the constructor, and every method reaches resources, the action-bar
 * manager, the handler and the document session through it. initializeUI builds the menu and
 * action bar, then takes the context-menu handler from the activity. onPrepareOptionsMenu
 * refreshes item states from the document session each time the menu is prepared. Toast placement
 * mirrors to the left in right-to-left layouts, and the RTL flag is rechecked on configuration
 * changes so the reusable toasts can be rebuilt.
 */
package com.tf.thinkdroid.write.ni.ui;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tf.ni.NativeInterface;
import com.tf.thinkdroid.common.app.FullScreenController;
import com.tf.thinkdroid.common.spopup.v2.SPopupManager;
import com.tf.thinkdroid.common.util.RtlUtils;
import com.tf.thinkdroid.common.util.TimedToast;
import com.tf.thinkdroid.common.util.DisplayUtils;
import com.tf.thinkdroid.common.util.AutoTestUtil;
import com.tf.thinkdroid.common.util.DeviceUtils;
import com.tf.thinkdroid.common.util.samsung.SamsungUtils;
import com.tf.thinkdroid.common.widget.FinderView;
import com.tf.thinkdroid.common.widget.IActionbarManager;
import com.tf.thinkdroid.write.ni.R;
import com.tf.thinkdroid.write.ni.action.IWriteActionManager;
import com.tf.thinkdroid.write.ni.util.WriteMaintainEncodingUtils;
import com.tf.thinkdroid.write.ni.viewer.AbstractWriteActivity;
import com.tf.thinkdroid.write.ni.viewer.DocumentSessionManager;
import com.seltatec.io.BinarySource;

/**
 * A class to deal with UI items of Write Viewer.
 */
public class WriteViewerUIManager implements IWriteUIManager {
    
    /**
     * Static and assigned nowhere in this class, so it keeps Java's default false and every Log.d
     * guarded by it stays silent.
     */
    private static boolean DEBUG;
    private static String TAG                   = "WriteViewerUIManager";
    
    /**
     * Created lazily by getFinderView and null until then; isFinderView and isInitFinerView report
     * only whether it has been created, not whether it is visible.
     */
    private FinderView mFinderView;
    /**
     * One-shot suppression flag for showPageToastMessage: when false, the next call shows nothing
     * and sets it back to true.
     */
    private boolean mIsShowPageToast            = true;
    
    /**
     * Layout direction captured at construction and flipped by onConfigurationChanged when
     * RtlUtils reports a change; toast text order and corner placement read it.
     */
    private boolean mIsRTL;
    
    /** Message toast */
    protected Toast mMessageToast;
    
    /** Toast */
    protected Toast mToast;
    
    /** Notice short message. this toast is reuse.*/
    protected TimedToast mTimeToast;
    
    /** A context menu handler */
    protected IWriteContextMenuHandler mContextMenuHandler;
    
    /**
     * Owning activity, the source of resources, the action-bar manager, the handler, the window
     * and the document session for every method here.
     */
    protected AbstractWriteActivity mWriteActivity;
    
    /** show/hide progress dialog */
    protected static final int PROGRESS_START       = 0xAA;

    /** show/hide progress dialog */
    protected static final int PROGRESS             = 0xBB;

    /** show/hide progress dialog */
    protected static final int PROGRESS_END         = 0xCC;
    
    /**
     * Non-null only between a PROGRESS_START and a PROGRESS_END message; the PROGRESS and
     * PROGRESS_END branches skip their work when it is null.
     */
    private ProgressDialog mProgressDialog;
    
    /**
     * mIsRTL must be set before resetMessageToast and resetToast run, because both pick the toast
     * corner from it; mToast is created once here and reused by showToast.
     */
    public WriteViewerUIManager(AbstractWriteActivity writeActivity) {
        if (writeActivity == null && DEBUG) Log.d(TAG, "----- AbstractWriteActivity is null in WriteViewerUIManager Constructor -----");
        mWriteActivity = writeActivity;
        mIsRTL = RtlUtils.isRtl(mWriteActivity);
        
        mToast = Toast.makeText(mWriteActivity, "", Toast.LENGTH_SHORT);
        resetMessageToast();
        resetToast();
    }

    /**
     * Builds a new message toast so its gravity matches the current mIsRTL: top-right, or top-left
     * in RTL, inset by the pixel values DisplayUtils returns for 10 dip.
     */
    public void resetMessageToast() {
        mMessageToast = Toast.makeText(mWriteActivity, "", Toast.LENGTH_SHORT);
        int decorViewMargin = DisplayUtils.dipToPixel(mWriteActivity, 10);
        int margin = DisplayUtils.dipToPixel(mWriteActivity, 10);
        mMessageToast.setGravity(Gravity.TOP | (mIsRTL ? Gravity.LEFT : Gravity.RIGHT), decorViewMargin, margin);
        // instanceof is false for a null view or a root that is not a LinearLayout, so the text is
        // centered only when the root is a LinearLayout.
        View v = mMessageToast.getView();
        if(v instanceof LinearLayout)
            ((LinearLayout)v).setGravity(Gravity.CENTER);
    }
    
    /**
     * Same placement as resetMessageToast, but for the TimedToast shared by the zoom and page
     * toasts, created with 1000 passed to makeText.
     */
    public void resetToast() {
        mTimeToast = TimedToast.makeText(mWriteActivity, "", 1000);
        int decorViewMargin = DisplayUtils.dipToPixel(mWriteActivity, 10);
        int margin = DisplayUtils.dipToPixel(mWriteActivity, 10);
        mTimeToast.setGravity(Gravity.TOP | (mIsRTL ? Gravity.LEFT : Gravity.RIGHT), decorViewMargin, margin);
        View v = mTimeToast.toast.getView();
        if(v instanceof LinearLayout)
            ((LinearLayout)v).setGravity(Gravity.CENTER);
    }
    
    
    /**
     * Order matters: the menu items exist before initializeActionbar invalidates the bar, and
     * mContextMenuHandler stays null until the last step, which onConfigurationChanged tolerates
     * with a null check.
     */
    @Override
    public void initializeUI() {
        if (DEBUG) Log.d(TAG, "----- Initialize UI -----");
        AutoTestUtil.onUiInitialized();
        // create menu item
        createOptionsMenu();
        
        initializeActionbar();
        
        mContextMenuHandler = mWriteActivity.createContextMenuHandler();
        
    }
    

    /**
     * Returns false only when the activity has no action-bar manager. In preview mode it adds no
     * items and just runs the enabling pass; otherwise it adds the properties, zoom, print,
     * encoding and about items, enables them, registers the activity for prepare callbacks and
     * passes the current configuration to the activity.
     */
    @Override
    public boolean createOptionsMenu() {
        IActionbarManager actionbarManager = mWriteActivity.getActionbarManager();
        // If optionsMenu is null, do not make Optionsmenu
        if (actionbarManager == null) {
            return false;
        }
        
        if (mWriteActivity.isPreviewMode() == true) {
            setAllOptionsMenuItemEnabled();
            return true;
        }
        
        Resources res = mWriteActivity.getResources();
        
        String groupItemFileTitle;
        groupItemFileTitle = res.getString(R.string.properties);
        actionbarManager.addOptionsMenuItem(9999025, groupItemFileTitle, res.getDrawable(R.drawable.ic_menu_properties), true);

        groupItemFileTitle = res.getString(R.string.zoom);
        actionbarManager.addOptionsMenuItem(9999028, groupItemFileTitle, res.getDrawable(R.drawable.ic_menu_zoom), true);

        // The print item exists only from KitKat on; setAllOptionsMenuItemEnabled repeats the same
        // check, so it touches that item only where it was added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            groupItemFileTitle = res.getString(R.string.print);
            actionbarManager.addOptionsMenuItem(9999068, groupItemFileTitle, res.getDrawable(R.drawable.ic_menu_print), true);
        }

        DeviceUtils.isSupportedDevice();
        groupItemFileTitle = res.getString(R.string.encoding_initailize);
        // Added without an icon; onPrepareOptionsMenu later shows or hides it depending on whether
        // the document session has an encoding file.
        actionbarManager.addOptionsMenuItem(9999070, groupItemFileTitle, null, true);

        groupItemFileTitle = res.getString(R.string.about);
        actionbarManager.addOptionsMenuItem(9999067, groupItemFileTitle, null, true);

        setAllOptionsMenuItemEnabled();
        actionbarManager.setOnPrepareOptionsMenuListener(mWriteActivity);
        mWriteActivity.onConfigurationChanged(mWriteActivity.getResources()
                .getConfiguration());
        if (DEBUG) Log.d(TAG, "----- Created Options Menu -----");

        return true;
    }

    @Override
    public void setAllOptionsMenuItemEnabled() {
        setAllOptionsMenuItemEnabled(null);
    }
    
    /**
     * Enable/disable all optionsmenu items of this activity
     * 
     * @param enabled the enabled state, or null to enable the items
     */
    @Override
    public void setAllOptionsMenuItemEnabled(Boolean enabled) {
        IActionbarManager actionbarManager = mWriteActivity.getActionbarManager();
        // If optionsMenu is null, do not setting
        if (actionbarManager == null) {
            return;
        }

        // In preview mode the only item is the 9999035 button added by initializeActionbar, so
        // only it is set.
        if (mWriteActivity.isPreviewMode() == true) {
            actionbarManager.setEnabled(9999035, (enabled != null) ? enabled.booleanValue() : true);
            return;
        }
        
        // Each item below follows the same rule, null gives true and otherwise the passed value,
        // except 9999020, print and 9999067.
        actionbarManager.setEnabled(9999049, ((enabled == null) ? true : enabled.booleanValue()));

        DocumentSessionManager docSessionMgr = mWriteActivity.getDocumentSessionManager();
        boolean isNewOrTemplate = false;
        if (docSessionMgr != null) {
            isNewOrTemplate = docSessionMgr.isNewFile() || docSessionMgr.isTemplateFile();
        }

        
        // A non-null argument is also masked by the file kind: TRUE for a new or template file
        // gives false, while null gives true even for such a file. The && unboxes enabled, which
        // cannot meet null because the null case is taken first.
        actionbarManager.setEnabled(9999020, 
                (enabled == null) ? true : (enabled && !isNewOrTemplate));
        actionbarManager.setEnabled(9999057, (enabled == null) ? true : enabled.booleanValue());
        // Properties
        actionbarManager.setEnabled(9999025, (enabled == null) ? true : enabled.booleanValue());
        // Zoom
        actionbarManager.setEnabled(9999028, (enabled == null) ? true : enabled.booleanValue());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            boolean printItemEanbled = ((enabled == null) ? true : enabled.booleanValue());
            // In Knox mode the print item is forced off, whatever the argument.
            boolean isKnoxMode = SamsungUtils.isKnoxMode(mWriteActivity);

            actionbarManager.setEnabled(9999068, (isKnoxMode) ? false : printItemEanbled);
        }
        actionbarManager.setEnabled(9999023, (enabled == null) ? true : enabled.booleanValue());

        // Ignores the argument: the about item stays enabled only until the finder view has been
        // created.
        actionbarManager.setEnabled(9999067, !isFinderView());
    }

    

    /**
     * Works on the activity's action-bar manager, not the optionsMenu argument. It returns false
     * when there is no document session manager, before changing any item, and otherwise enables
     * items unconditionally apart from the file-dependent ones.
     */
    @Override
    public boolean onPrepareOptionsMenu(IActionbarManager optionsMenu) {
        IActionbarManager actionbarManager = mWriteActivity.getActionbarManager();
        if (actionbarManager == null) {
            return false;
        }

        if (mWriteActivity.isPreviewMode() == true) {
            actionbarManager.setEnabled(9999035, true);
            return true;
        }

        DocumentSessionManager docSessionMgr = mWriteActivity.getDocumentSessionManager();
        if (docSessionMgr == null) {
            return false;
        }
        
        boolean isNewOrTemplate = docSessionMgr.isNewFile() || docSessionMgr.isTemplateFile();
        
        // Option Menu
        actionbarManager.setEnabled(9999049, true);
        
        // Disabled while the activity is filtering or the document is new or a template.
        actionbarManager.setEnabled(9999020, 
                !mWriteActivity.isFiltering() && !isNewOrTemplate);
        actionbarManager.setEnabled(9999057, true);
        // Properties
        actionbarManager.setEnabled(9999025, true);
        // Zoom
        actionbarManager.setEnabled(9999028, true);
        
        DeviceUtils.isSupportedDevice();
        
        actionbarManager.setEnabled(9999023, true);
        
        // About
        actionbarManager.setEnabled(9999067, !isFinderView());
        
        // The encoding item is visible only when WriteMaintainEncodingUtils finds an encoding file
        // for this session, and then enabled only while isInitEncodingFile returns false.
        BinarySource bs = docSessionMgr.getDocumentSession();
        if (WriteMaintainEncodingUtils.existsEncodingFile(bs)) {
            actionbarManager.setItemVisibility(9999070, View.VISIBLE);
            actionbarManager.setEnabled(9999070, !WriteMaintainEncodingUtils.isInitEncodingFile(bs));
        } else {
            actionbarManager.setItemVisibility(9999070, View.GONE);
        }
        
        return true;
    }

    
    
    /**
     * Initialize actionbar
     */
    public void initializeActionbar() {
        // Returns early without a manager. In preview mode it adds the 9999035 icon button, the
        // item the preview branches elsewhere enable; invalidate runs after that so the bar shows
        // it.
        IActionbarManager actionbarManager = mWriteActivity.getActionbarManager();
        if (actionbarManager == null) return;
        Resources res = mWriteActivity.getResources();
        
        // IF Email app.
        if (mWriteActivity.isPreviewMode() == true) {
            actionbarManager.addIconButton(9999035,
                    res.getString(R.string.btn_email_attach_preview),
                    res.getDrawable(R.drawable.btn_attach), true);
        }
        
        ActionBar actionBar = mWriteActivity.getActionBar();
        actionBar.setHomeButtonEnabled(false);
        
        actionbarManager.invalidate();

        mWriteActivity.onConfigurationChanged(mWriteActivity.getResources().getConfiguration());
    }
    
    

    /**
     * Cancels the shared mToast first, then shows a new short toast rather than reusing mToast.
     * Off the UI thread the same two steps are posted to the activity handler.
     */
    @Override
    public void showToastMessage(String message){
        if (mWriteActivity.isUiThread()) {
            if(mToast != null)
                mToast.cancel();
            Toast.makeText(mWriteActivity, message, Toast.LENGTH_SHORT).show();
        } else {
            mWriteActivity.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if(mToast != null)
                        mToast.cancel();
                    Toast.makeText(mWriteActivity, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    
    @Override
    public void showToastMessage(String message, int gravity){
        showToastMessage(message, Toast.LENGTH_SHORT, gravity);
    }
    
    /**
     * Derives offsets from gravity: TOP gets a 10-dp y offset, LEFT or RIGHT a 2-dp x offset.
     * TOP|RIGHT gives (2 dp, 10 dp); CENTER (0x11) matches neither mask and gives (0, 0); BOTTOM
     * (0x50) shares only one bit with TOP (0x30), so it gets no y offset.
     */
    @Override
    public void showToastMessage(String message, int duration, int gravity){
        int yOffset = 0;
        if ((gravity & Gravity.TOP) == Gravity.TOP) {
            yOffset = (int) DisplayUtils.dpToPx(10.0F);
        }
        
        int xOffset = 0;
        if ((gravity & Gravity.LEFT) == Gravity.LEFT
                || (gravity & Gravity.RIGHT) == Gravity.RIGHT) {
            xOffset = (int) DisplayUtils.dpToPx(2.0F);
        }
        
        showToast(message, duration, gravity, xOffset, yOffset);
    }
    
    /**
     * Passes explicit offsets straight through; a gravity of 0 makes showToast keep the toast's
     * current placement.
     */
    @Override
    public void showToastMessage(String message, int duration, int gravity, int xOffset, int yOffset){
        showToast(message, duration, gravity, xOffset, yOffset);
    }
    
    /**
     * Shows the zoom percentage on the shared timed toast in the top corner below the action bar;
     * nothing happens while the activity is paused or before it has a write view.
     */
    @Override
    public void showZoomToast(float zoom) {
        // control toast message only if activity is not on pause.
        if ( mWriteActivity.isOnPause() ) {
            return;
        }
        String zoomText = "";
        if(mIsRTL){
            // The factor is scaled by 100 and truncated by the int cast: 1.5 reads "150%", or
            // "%150" in RTL, and 0.999 reads "99%".
            zoomText = "%" + (int)(zoom * 100);
        }else{
            zoomText = "" + (int)(zoom * 100) + "%";
        }

        if( mWriteActivity.getWriteView() != null ) {
            Rect r = new Rect();
            Window window = mWriteActivity.getWindow();
            // r is the visible part of the window; its edges are compared with the full display
            // size below to find the inset on the toast's side.
            window.getDecorView().getWindowVisibleDisplayFrame(r);

            WindowManager windowManager = (WindowManager)mWriteActivity.getSystemService(Context.WINDOW_SERVICE);
            Display defaultDisplay = windowManager.getDefaultDisplay();
            Point point = new Point();
            defaultDisplay.getSize(point);
            int width = point.x; // device width
            int height = point.y;// device height

            // set gravity
            int gravity = Gravity.TOP | (mIsRTL ? Gravity.LEFT : Gravity.RIGHT);
            
            int x = 0;
            int yOffset = 0;

            // Check API_ActionBar
            IActionbarManager actionbarManager = mWriteActivity.getActionbarManager();
            if (actionbarManager != null) {
                // The base offset is the action-bar height, so the toast sits just below the bar;
                // without a manager it stays 0.
                yOffset = mWriteActivity.getActionbarManager().getActionbarHeight();
            }
            
            // if Full screen, set toast y axis
            int resourceId = mWriteActivity.getResources().getIdentifier("status_bar_height","dimen", "android");
            if (resourceId > 0) {
                int statusBarHeight = mWriteActivity.getResources()
                        .getDimensionPixelSize(resourceId); // status bar height
                // In full screen the visible frame's top is added, and the status-bar height is
                // removed again when the content view does not start at 0. Example: bar 112, r.top
                // 48, content top 48, status bar 48 gives 112 + 48 - 48 = 112.
                if (FullScreenController.isFullScreen(mWriteActivity)) {
                    yOffset = yOffset + r.top;
                    // The status bar height is only subtracted when the content does not start at the top.
                    View contentView = mWriteActivity.getWindow().findViewById(android.R.id.content);
                    if (contentView.getTop() != 0) {
                        yOffset = yOffset - statusBarHeight;
                    }
                }
            } else { // status bar height is not defined.
                // gravity here is TOP with LEFT or RIGHT; masking it with BOTTOM (0x50) gives
                // 0x10, so this test fails and yOffset becomes 0.
                if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
                    yOffset = height - r.bottom;
                } else {
                    yOffset = 0;
                }
            }

            // case by position.
            if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
                // x is the gap between the visible frame and the display edge on the toast's side:
                // width 1080 with r.right 960 gives x = 120, while a full-width frame gives 0.
                x = r.left;// LEFT TOP, LEFT BOTTOM
            } else if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
                x = width - r.right;// RIGHT TOP, RIGHT BOTTOM
            } else {
                x = 0;
            }
            
            // Placement is recomputed on every call because the visible frame, action bar and
            // full-screen state can change between calls.
            mTimeToast.setGravity(gravity, x, yOffset);

            mTimeToast.setText(zoomText);
            mTimeToast.show();
        }
    }

    /**
     * Updates the one mToast instance instead of creating a toast per message. A gravity of 0
     * leaves the previous gravity and offsets in place. From a non-UI thread the update is posted
     * to the activity handler, and the final parameters let the Runnable capture them.
     */
    private void showToast(final String message, final int duration, final int gravity, final int xOffset, final int yOffset) {
        View v = mToast.getView();
        if(v instanceof LinearLayout)
            ((LinearLayout)v).setGravity(Gravity.CENTER);
        
        if (mWriteActivity.isUiThread()) {
            mToast.setDuration(duration);
            if (gravity != 0) mToast.setGravity(gravity, xOffset, yOffset);
            mToast.setText(message);
            mToast.show();
        } else {
            mWriteActivity.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    mToast.setDuration(duration);
                    if (gravity != 0) mToast.setGravity(gravity, xOffset, yOffset);
                    mToast.setText(message);
                    mToast.show();
                }
            });
        }
    }
    
    /**
     * Same test as isFinderView: true once getFinderView has inflated the stub.
     */
    public boolean isInitFinerView() {
        return mFinderView != null;
    }
    
    /**
     * Inflates the find bar on the first call and caches it; a ViewStub can be inflated only once,
     * so later calls must return the cached view. It starts GONE, with its keyword, previous, next
     * and options listeners taken from the action manager under ids 9999054, 9999006, 9999005 and
     * 9999058, each cast to the listener type FinderView expects.
     */
    @Override
    public FinderView getFinderView() {
        if (mFinderView == null) {
            ViewStub viewStub = (ViewStub) mWriteActivity.findViewById(R.id.write_control_find_stub);
            mFinderView = (FinderView) viewStub.inflate();
            mFinderView.setOnCloseListener(new FinderView.CloseListener() {
                @Override
                public void onClose() {
                    // The find context is looked up from the action manager at close time, not
                    // when the listener is created.
                    mWriteActivity.getWriteActionManager().getFindContext().onClose();
                }
            });

            View messageView = mFinderView.findViewById(R.id.findview_message);
            messageView.setBackgroundColor(Color.GRAY);
            
            IWriteActionManager actionMgr = mWriteActivity.getWriteActionManager();
            mFinderView.setVisibility(View.GONE);
            
            mFinderView.setOnKeywordChangeListener((FinderView.KeywordChangeListener)actionMgr.getFinderViewAction(9999054));
            mFinderView.setOnPreviousListener((FinderView.PreviousListener)actionMgr.getFinderViewAction(9999006));
            mFinderView.setOnNextListener((FinderView.NextListener)actionMgr.getFinderViewAction(9999005));
            mFinderView.setOnEditTextFocusListener(new FinderView.FocusChangeListener() {
                @Override
                public void onFocusChanged(boolean hasFocus) {
                    mWriteActivity.handleFinderViewEditTextFocusChanged(hasFocus);
                }
            });
            mFinderView.setOnOptionsListener((FinderView.OptionsListener)actionMgr.getFinderViewAction(9999058));
            
            // Option indices 0 and 1 carry the match-case and whole-word labels.
            mFinderView.addOptionItem(0, mWriteActivity.getResources().getString(R.string.match_case));
            mFinderView.addOptionItem(1, mWriteActivity.getResources().getString(R.string.find_whole_word_only));
            
            // Edit mode is set true and then passed to initFinderViewEidtMode, which in this class
            // sets it back to false; a subclass can override that hook to keep it on.
            mFinderView.setEditMode(true);
            
            initFinderViewEidtMode(mFinderView);
        }
        return mFinderView;
    }

    protected void initFinderViewEidtMode(FinderView finderView) {
        finderView.setEditMode(false);
    }

    @Override
    public IWriteContextMenuHandler getContextMenuHandler() {
        return mContextMenuHandler;
    }
    
    /**
     * Dismisses any open context menu, then rebuilds the two positioned toasts only when the RTL
     * direction actually changed, moving them to the other top corner. mToast is left as is;
     * showToast sets its gravity on each call with a nonzero gravity.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        IWriteContextMenuHandler contextMenu = getContextMenuHandler();
        if (contextMenu != null) {
            contextMenu.dismissContextMenu();
        }

        if (mIsRTL != RtlUtils.isRtl(mWriteActivity)) {
            mIsRTL = !mIsRTL;
            resetMessageToast();
            resetToast();
        }
    }
    
    /**
     * Reads the viewer background color resource and hands it to the native layer for this
     * document's type and id, then notifies AutoTestUtil.
     */
    @Override
    public void handleAfterDocumentLoaded() {
        // decide background color
        int documentViewBackgroundColor = mWriteActivity.getResources().getColor(R.color.write_viewer_document_background);
        NativeInterface.getInstance().setDocumentViewBackgroundColor(
                mWriteActivity.getDocType(), mWriteActivity.getDocId(), documentViewBackgroundColor);
        AutoTestUtil.onDocumentLoaded(mWriteActivity.getApplicationContext());
    }

    @Override
    public boolean isFinderView() {
        return (mFinderView != null);
    }
 
    /**
     * Shows "current/total" near the top corner. The page index is 0-based and shown plus one, so
     * index 2 of 10 reads "3/10", or "10/3" in RTL. A pageCount of 0 shows only the page number.
     */
    @Override
    public void showPageToastMessage(int pageCount, int changePageIndex) {
        // control toast message only if activity is not on pause.
        if ( mWriteActivity.isOnPause() ) {
            return;
        }
        // Check show page toast message.
        if (!mIsShowPageToast) {
            mIsShowPageToast = true;
            return;
        }
        
        if( mWriteActivity.getWriteView() != null ) {
            String pageText = "";
            if (pageCount == 0) {
                pageText = String.valueOf(changePageIndex + 1);
            } else if(mIsRTL){
                pageText = String.valueOf(pageCount) + "/" + String.valueOf(changePageIndex + 1);
            } else {
                pageText = String.valueOf(changePageIndex + 1) + "/" + String.valueOf(pageCount);
            }

            Rect r = new Rect();
            Window window = mWriteActivity.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(r);

            WindowManager windowManager = (WindowManager)mWriteActivity.getSystemService(Context.WINDOW_SERVICE);
            Display defaultDisplay = windowManager.getDefaultDisplay();
            Point point = new Point();
            defaultDisplay.getSize(point);
            int width = point.x; // device width
            int height = point.y;// device height

            // set gravity
            int gravity = (mIsRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP;

            // Check toast 'gravity' has top.
            if ((gravity & Gravity.TOP) == Gravity.TOP) {
                int x = 0;
                int yOffset = 0;

                // Check API_ActionBar
                IActionbarManager actionbarManager = mWriteActivity.getActionbarManager();
                if (actionbarManager != null) 
                    yOffset = mWriteActivity.getActionbarManager().getActionbarHeight(); 

                // if Full screen, set toast y axis
                int resourceId = mWriteActivity.getResources().getIdentifier("status_bar_height","dimen", "android");
                if (resourceId > 0) {
                    int statusBarHeight = mWriteActivity.getResources().getDimensionPixelSize(resourceId);
                    
                    if (FullScreenController.isFullScreen(mWriteActivity)) {
                        yOffset = yOffset + r.top;
                        // The status bar height is only subtracted when the content does not start at the top.
                        View contentView = mWriteActivity.getWindow().findViewById(android.R.id.content);
                        if (contentView.getTop() != 0) {
                            yOffset = yOffset - statusBarHeight;
                        }
                    }

                } else {
                    // status bar height is not defined.
                    if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
                       yOffset = height - r.bottom;
                    } else {
                       yOffset = 0;
                    }
                }

                // case by position.
                if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
                    x = r.left;// LEFT TOP, LEFT BOTTOM
                } else if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
                    x = width - r.right;// RIGHT TOP, RIGHT BOTTOM
                }
                
                mTimeToast.setGravity(gravity, x, yOffset);
            }

            // Uses the same TimedToast instance as the zoom toast, so the two share one position
            // and one text slot.
            mTimeToast.setText(pageText);
            mTimeToast.show();
        }
    }
    
    /**
     * Pass false to skip only the next showPageToastMessage call; that call sets the flag back to
     * true.
     */
    public void setShowPageToastState(boolean state) {
        mIsShowPageToast = state;        
    }
    
    /**
     * Always posts to the activity handler, even from the UI thread, so dialog changes run later
     * in posting order. state is one of the PROGRESS_* constants; any other value falls through
     * the switch with no effect.
     */
    @Override
    public void handleProgressDlg(final int state, final int completeProgress, final String message, final boolean checkAndEndIfNotChanged) {
        mWriteActivity.getHandler().post(new Runnable() {
            @Override
            public void run() {
                switch (state) {

                case PROGRESS_START:
                    // Builds a new indeterminate dialog that the user can cancel, though not by
                    // touching outside it.
                    mProgressDialog = new ProgressDialog(mWriteActivity);
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    mProgressDialog.setIndeterminate(true);
                    mProgressDialog.setCancelable(true);
                    mProgressDialog.setMessage(message);
                    mProgressDialog.show();
                    break;

                case PROGRESS:
                    if (mProgressDialog != null) {
                        mProgressDialog.setMessage(message);
                    }
                    break;

                // Sets the final message, cancels and hides the dialog and clears the field, so a
                // later PROGRESS or END does nothing until the next START.
                case PROGRESS_END:
                    if (mProgressDialog != null) {
                        mProgressDialog.setMessage(message);
                        mProgressDialog.cancel();
                        mProgressDialog.hide();
                        mProgressDialog = null;
                    }

                    break;
                }

            }
        });
    }

    /**
     * Uses the top-corner message toast built by resetMessageToast; unlike showToast it calls the
     * toast directly, with no handler post.
     */
    @Override
    public void showCustomToastMessage(String message) {
        mMessageToast.setText(message);
        mMessageToast.show();
    }
    
    /**
     * Cancels only the timed toast used for zoom and page numbers; mToast and mMessageToast are
     * left alone.
     */
    @Override
    public void cancelToast(){
        if(mTimeToast != null)
            mTimeToast.toast.cancel();
    }
    
    
    ///////////////////////////////////////////////////////////////////////////
    // SPopup related 
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void initializeSPopupContents(int docType) {

    }
    
    /**
     * The SPopup methods here are inert: no manager (null), never shown, and -1 for any depth view
     * id, so callers receive these fixed values.
     */
    @Override
    public SPopupManager getSPopupManager() {
        return null;
    }
    
    @Override
    public boolean isShowSPopup() {
        return false;
    }

    @Override
    public int getSPopupDepthViewId(int depth) {
        return -1;
    }
    /**
     * This viewer keeps no font list and no context-menu support switch; both calls do nothing.
     */
    @Override
    public void initFontList() {

    }

    @Override
    public void setSupportContextMenu(boolean bSuportContextMenu) {
        
    }
}
