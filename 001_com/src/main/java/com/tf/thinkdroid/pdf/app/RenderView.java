package com.tf.thinkdroid.pdf.app;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.speech.tts.TextToSpeech;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.tf.thinkdroid.common.app.ActionFrameWorkActivity;
import com.tf.thinkdroid.common.util.AutoTestUtil;
import com.tf.thinkdroid.common.util.MediaScanHelper;
import com.tf.thinkdroid.common.util.SaveNotifier;
import com.tf.thinkdroid.common.util.samsung.SamsungUtils;
import com.tf.thinkdroid.pdf.blocker.BlockList;
import com.tf.thinkdroid.pdf.blocker.TextSelection;
import com.tf.thinkdroid.pdf.acroform.Annotation2;
import com.tf.thinkdroid.pdf.acroform.AnnotationStore;
import com.tf.thinkdroid.pdf.lib.R;
import com.tf.thinkdroid.pdf.render.PdfPoint;
import com.tf.thinkdroid.sdk.receiver.OfficeSDKBroadCastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.NumberFormat;
import java.util.Stack;

public class RenderView extends SurfaceView implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener, SurfaceHolder.Callback
{
    public interface RenderListener
    {
    }

    /// Stores state for the app to remember how the doc is viewed.
    private final class ViewState
    {
        public PdfPoint position = new PdfPoint();
        public int page;
        public boolean animate;
        public int zoom;
        public int offset;

        /**
         * position is replaced by the given object, not copied. animate holds the reflow flag when
         * read back in doFinish.
         */
        ViewState(int page, boolean animate, int zoom, PdfPoint position, int offset)
        {
            this.page = page;
            this.animate = animate;
            this.zoom = zoom;
            this.position = position;
            this.offset = offset;
        }
    }

    private Thread docLoadThread;
    private long loadStartTime;
    private long lastRenderTime;
    private boolean loadPending;
    private int surfaceWidth;
    private int surfaceHeight;
    PopupBar popupBar;
    private PopupBar editBar;
    private int scrollOffsetX;
    int scrollOffsetY;
    private int minZoom;
    private int maxZoom;
    private int fitZoom;
    private boolean zoomChanged;
    private Bitmap frontBitmap;
    private Bitmap backBitmap;
    /// The region of the current selection, in page coordinates.
    private Region selectionRegion;
    private PageNavigator pageNavigator;
    private ViewHelper viewHelper;
    private RenderScreen.ScreenCallback screenCallback;
    private RectF animRect;
    private BlockList blockList;
    private TextSelection textSelection;
    private long selectStartTime;
    private boolean selectionDragging;
    private TextToSpeech tts;
    private int ttsPage;
    private boolean ttsSpeaking;
    private Toast toast;
    private boolean scrolling;
    private long lastGestureTime;
    private boolean flinging;
    private long lastFlingTime;
    private boolean textSelectAllowed;
    private boolean longPressed;
    RenderState viewState;
    public RenderListener listener;
    private boolean initialized;
    private boolean docOpened;
    private boolean pendingRedraw;
    private FindBar findBar;
    private TextSelection findSelection;
    private ToolBar toolBar;
    private boolean orientationLocked;
    private boolean ReaderState;
    private Thread backgroundThread;
    private ScrollController scroller = new ScrollController(this);
    private boolean flingStopped = false;
    private boolean firstDraw = true;
    private int maxCacheSize = 49152;
    private int drawMode = 0;
    private int focusedIndex = -1;
    private PageBlockList pageCache = new PageBlockList();
    private Stack<ViewState> history = new Stack<ViewState>();
    private PdfPoint currentPosition = new PdfPoint();
    private int drawMode2 = 0;
    private Point scrollPoint = new Point();
    private boolean hoverActive = false;
    private boolean doubleTapped = false;
    private Point focusPoint = new Point();
    private Point curlOrigin = new Point();
    private int selectionMode = 0;
    private Point selectStart = new Point();
    private Point selectEnd = new Point();
    private Point dragPoint = new Point();
    private Point selectionOffset = new Point();
    /**
     * Any message, whatever its what, shows the selection menu.
     */
    private Handler delayHandler = new Handler()
    {
        @Override
        public final void handleMessage(Message message)
        {
            showSelectionMenu();
        }
    };
    private int ttsState = 0;
    private boolean flingHandled = false;
    private boolean drawScrollBars = false;
    private boolean pageChanged = false;
    private long lastTouchTime = -1L;
    private boolean pageToastEnabled = true;
    private boolean showZoomToast = true;
    protected boolean scrollLocked = false;
    /// Handles a delayed long press: starts a text selection, edits an annotation or picks a tool.
    private Handler longPressHandler = new Handler()
    {
        @Override
        public final void handleMessage(Message message)
        {
            // Only a toast is shown while loading; the long press still proceeds once
            // documentReady is set. message.obj must be the MotionEvent of the press.
            if (!viewState.fullyLoaded)
            {
                Toast.makeText(context,
                        context.getResources().getString(R.string.msg_loading_asis), 0).show();
            }
            if (viewState.documentReady)
            {
                textSelectAllowed = true;
                MotionEvent event = (MotionEvent) message.obj;
                Point pagePoint = getPagePoint(viewState.currentPage, (int) event.getX(),
                        (int) event.getY());
                // A long press inside the current selection confirms it. Anywhere else, or with no
                // selection, the selection is cancelled before anything new starts.
                if (selectionRegion != null)
                {
                    if (selectionRegion.contains(pagePoint.x, pagePoint.y))
                    {
                        confirmSelection(RenderView.this);
                    }
                    else
                    {
                        cancelSelection(true);
                    }
                }
                else
                {
                    cancelSelection(true);
                }
                // The current tool decides whether text may be selected. A transient tool that
                // allows it is dropped first.
                textSelectAllowed = annotHandler.allowsTextSelection();
                if (annotHandler.isTransient() && textSelectAllowed)
                {
                    resetMode(true);
                }
                Annotation2 annot = findAnnotationAt(RenderView.this, event);
                // An annotation under the finger wins over text. A locked one is not edited, but
                // it still blocks text selection.
                if (annot != null && annot.isSelectable())
                {
                    if (!annot.isLocked())
                    {
                        annotHandler.reset(true);
                        annotHandler = new AnnotationEditTool(RenderView.this, annot, false);
                        annotHandler.handleTouch(event);
                    }
                    textSelectAllowed = false;
                    invalidate();
                    return;
                }
                if (textSelectAllowed
                        && viewState.document.isTextAt(pagePoint, viewState.reflowMode, viewState.currentPage))
                {
                    // An existing selection is kept. Only a new one starts at a single point and
                    // resets selectionOffset.
                    if (textSelection == null)
                    {
                        textSelection = viewState.document.selectText(pagePoint, pagePoint, false,
                                viewState.reflowMode, isSelectionEnabled(RenderView.this), true,
                                viewState.currentPage);
                        selectionOffset.set(0, 0);
                    }
                    selectionMode = 5;
                    textSelectAllowed = false;
                    invalidate();
                    return;
                }
                // With no text under the finger and an active tool, the tool is replaced by a
                // TapTool at this point.
                if (textSelectAllowed && annotHandler.isActive())
                {
                    annotHandler = new TapTool(RenderView.this, pagePoint, null);
                }
                onSelectionChanged();
            }
        }
    };
    private boolean selectionStarted = false;
    private long lastTapTime = -1L;
    private long lastCheckTime = 0L;

    /// The context of the Activity that displays the document.
    Context context;
    Resources resources;
    private SurfaceHolder surfaceHolder;
    private TextFinder findManager;
    /// The current tool in case the user is editing an annotation.
    public ToolBase annotHandler;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private Bitmap startHandle;
    private Bitmap endHandle;
    private SamsungUtils.SPenHoverFlingListener spenListener;

    /// NOTE: Relies on these attributes from the current theme:
    // textSelectHandleLeft, textSelectHandleRight
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public RenderView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        AutoTestUtil.markStart();
        this.context = context;
        this.resources = context.getApplicationContext().getResources();
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        setScrollbarFadingEnabled(true);
        setFocusableInTouchMode(true);

        findManager = new TextFinder(this);
        annotHandler = new ToolBase(this);

        gestureDetector = new GestureDetector(context, new GestureHandler(this));
        // The detector never reports long presses; longPressHandler acts on them, taking the
        // MotionEvent from its message.
        gestureDetector.setIsLongpressEnabled(false);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

        // setQuickScaleEnabled exists only from KITKAT, hence the guard. Without the call, a
        // double tap followed by a drag would zoom.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Disable quick-scale zoom
            scaleDetector.setQuickScaleEnabled(false);
        }

        int startHandleId, endHandleId;
        TypedValue tv = new TypedValue();
        // tv is reused, so resourceId is read right after each resolve, before the next call
        // overwrites it. The IDs come from the view's theme but are decoded with application
        // resources.
        getContext().getTheme().resolveAttribute(android.R.attr.textSelectHandleLeft, tv, true);
        startHandleId = tv.resourceId;
        getContext().getTheme().resolveAttribute(android.R.attr.textSelectHandleRight, tv, true);
        endHandleId = tv.resourceId;
        this.startHandle = BitmapFactory.decodeResource(resources, startHandleId);
        this.endHandle = BitmapFactory.decodeResource(resources, endHandleId);

        spenListener = new SamsungUtils.SPenHoverFlingListener() {

            @Override
            public void onFling(float x, float y)
            {

                // In reflow mode hover flings do nothing. A null viewState counts as not reflowed.
                boolean isStopped = (viewState == null)? false : viewState.reflowMode;
                if (!isStopped) {
                    // Only purely vertical or horizontal flings act; with both x and y nonzero
                    // nothing scrolls. The scroll runs against the sign, e.g. y = 3 scrolls by
                    // -25.
                    if (x == 0) {
                        if (y > 0) {
                            scrollDelta(0, -25, 5);
                        } else if (y < 0) {
                            scrollDelta(0, 25, 5);
                        }
                    } else if (y == 0) {
                        if (x > 0) {
                            scrollDelta(-25, 0, 5);
                        } else if (x < 0) {
                            scrollDelta(25, 0, 5);
                        }
                    }
                }
            }

            @Override
            public boolean isMoreScroll(float x, float y)
            {
                // Uses the same direction mapping as onFling, so the answer matches the scroll
                // onFling would make.
                boolean isMoreScroll = false;
                boolean isStopped = (viewState == null)? false : viewState.reflowMode;
                if (!isStopped) {
                    if (x == 0) {
                        if (y > 0) {
                            isMoreScroll = canScrollVertically(-25);
                        } else if (y < 0) {
                            isMoreScroll = canScrollVertically(25);
                        }
                    } else if (y == 0) {
                        if (x > 0) {
                            isMoreScroll = canScrollHorizontally(-25);
                        } else if (x < 0) {
                            isMoreScroll = canScrollHorizontally(25);
                        }
                    }
                }
                return isMoreScroll;
            }
        };
    }
    
    /**
     * S-Pen 버튼 핸들링을 위해 Hover Event 를 받을 수 있도록 구현한 부분입니다.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Bounds are moved to start at 0,0. The top is then pushed below the action bar when the
        // bar shows outside full screen, so hover scrolling ignores the bar area.
        Rect bounds = SamsungUtils.getVisibleBounds(this, new Rect());
        bounds.offset(-bounds.left, -bounds.top);
        // context must be a UnifiedRenderScreen that has an action bar, or these calls fail.
        Activity activity = (Activity) context;
        boolean show = activity.getActionBar().isShowing();
        boolean full = ((UnifiedRenderScreen)context).fullScreener.fullScreen;
        if (show && !full) {
            bounds.top = activity.getActionBar().getHeight();
        }
        
        final float API_LEVEL_1_ACTION_SCROLL = 8;
        final int VAL_SCROLL = 9;
        // Wheel scroll events move a whole page and are consumed here, so they never reach the
        // hover handling below. A negative axis value means down.
        if (event.getAction() == API_LEVEL_1_ACTION_SCROLL) {
            // Scroll Wheel.
            if (event.getAxisValue(VAL_SCROLL) < 0) {
                // Down
                if (getNumPages() > getPageNum() + 1) {
                    // Moves only while the next page index stays below the count, e.g. with 5
                    // pages, down stops once getPageNum() is 4.
                    scrollPageIntoView(getPageNum() + 1, true);
                }
            } else {
                // Up
                if (getPageNum() - 1 > 0) {
                    // Up moves only while getPageNum() is at least 2.
                    scrollPageIntoView(getPageNum() - 1, true);
                }
            }
            return true;
        }

        SamsungUtils.handleSPenHoverScrollEvent((Activity)context, this, event, spenListener, bounds);
        return super.onGenericMotionEvent(event);
    }

    /**
     * Handles the Back key.
     * <p>
     * Closes the search view, a popup or the find bar, cancels text-to-speech, steps back in the
     * view history, or closes the document.
     *
     * @return True if the event was consumed.
     */
    public boolean backPressed()
    {
        return doFinish(true);
    }

    /**
     * When a step below applies and backKeyPressed is true, it consumes the press and stops. So
     * one Back undoes one layer: search view, popup, find bar, speech, history, tool, then the
     * document. With backKeyPressed false every step runs and the method ends by closing the
     * document.
     */
    public boolean doFinish(boolean backKeyPressed)
    {
        // Any NullPointerException in the steps below is printed, and the press is reported as
        // consumed.
        try
        {
            // Search is cancelled and its results cleared on every call, before anything else is
            // checked.
            SearchManager.cancelSearch();
            SearchManager.clearResults();
            if (isSearchViewIsShown())
            {
                RenderScreen.searchMenuItem.collapseActionView();
                if (backKeyPressed) return true;
            }
            setDrawMode(0);
            if (popupBar != null)
            {
                cancelSelection(false);
                resetMode(true);
                if (backKeyPressed) return true;
            }
            if (findBar != null && findBar.isShown())
            {
                findBar.close();
                if (backKeyPressed) return true;
            }
            if (cancelTTS()) if (backKeyPressed) return true;
            // If our history list has members, a back button would work.
            if (history != null && !history.empty())
            {
                // Entries are popped only while ReaderState is set.
                if (ReaderState)
                {
                    ViewState backState = history.pop();
                    // A popped entry carries the reflow flag in its animate field and the matching
                    // zoom in zoom: reflowZoom when that flag is set, zoom otherwise. Whatever
                    // pushes entries onto history must fill them the same way.
                    viewState.reflowMode = backState.animate;
                    if (viewState.reflowMode)
                    {
                        viewState.reflowZoom = backState.zoom;
                        // The reflow scroll request goes out before gotoPage so both work from the
                        // restored position. The entry's offset comes back as focusedIndex.
                        viewState.renderHandler.sendRequest(6, new PdfPoint(backState.position), 0); // scroll
                    }
                    else viewState.zoom = backState.zoom;
                    gotoPage(backState.page, backState.position, false, true);

                    focusedIndex = backState.offset;
                    invalidate();
                }
                if (backKeyPressed) return true;
            }
            if (annotHandler != null && !annotHandler.isActive())
            {
                resetMode(false);
                invalidate();
                if (backKeyPressed) return true;
            }

            // In SDK mode, an editable document with no visible Save action closes without any
            // save path.
            if((((ActionFrameWorkActivity) context).isSDKMode())
                    && !((ActionFrameWorkActivity)context).getActionController().isReadOnlyMode()
                    && !((((ActionFrameWorkActivity)context).getActionController().isSaveVisible()))) {
                closeDoc(true);
                return true;
            }

            if (viewState != null && viewState.modified)
            {
                // The result is inverted: a true result from closeDocWithSave makes this return
                // false.
                return !closeDocWithSave(true, null);
            }
            else closeDoc(true);
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
            return true;
        }
        return true;
    }

    /**
     * Whether the user could tap Save on a doc at any independent point in time.
     * <p>
     * A prerequisite is that the doc has been modified.
     *
     * @param closingDoc Whether the check is for a close event, which can call Save As.
     * @returns True if any kind of Save can be allowed.
     **/
    public boolean canSave(boolean closingDoc)
    {
        if (viewState == null || !viewState.modified) return false;

        // A path that can't be written, or doesn't exist, blocks every save, Save As on close
        // included. A null filePath skips this check.
        if (viewState.filePath != null)
        {
            File f = new File(viewState.filePath);
            if(!f.canWrite()) return false;
        }

        // There are two routes. One is closing a document opened from a temp copy with a URI,
        // which can go through Save As. The other is modified annotations while annotation editing
        // is enabled.
        return ((closingDoc && viewState.tempFile != null && viewState.uri != null) ||
            (viewState.annotationsEditable && AnnotationStore.isEnabled() && viewState.document != null
              && viewState.document.annotManager != null && viewState.document.annotManager.isModified()));
    }

    public void doSave()
    {
        RenderScreen rs = (RenderScreen)context;
        Intent i = rs.getIntent();

        String realPath = rs.getIntent().getStringExtra("local_contenturi_realpath");

        // The real-path extra is used once and removed, so later saves keep the path set here.
        if (realPath != null)
        {
            viewState.filePath = realPath;
            rs.getIntent().removeExtra("local_contenturi_realpath");
        }

        String destFileDirForUpload = null;

        boolean isOnlineFile = i.getBooleanExtra("isOnlineFile", false);
        // Online files are saved in place, then handed to the upload service with a Messenger that
        // reports progress.
        if (isOnlineFile)
        {
            try
            {
                saveModifiedAnnots(viewState.filePath, true, true);

                i.putExtra("savedFilePath", viewState.filePath);
                destFileDirForUpload = i.getStringExtra("selected_dir");
                i.putExtra("destFileDirForUpload", destFileDirForUpload);

                String action = "com.tf.thinkdroid.manager.ACTION_UPLOAD";
                Intent upIntent = new Intent(action);
                upIntent.putExtras(i);
                upIntent.setPackage(rs.getPackageName());
                // The Handler binds to the calling thread's Looper, so doSave must run on a thread
                // that has one. Replies: 1 opens the dialog, 2 turns it into a 0–100 bar, 3
                // reports progress, 4 an error, 5 completion, 6 cancellation.
                Messenger m = new Messenger(new Handler()
                {
                    private ProgressDialog mProgress;
                    @Override
                    public final void handleMessage(Message msg)
                    {
                        super.handleMessage(msg);
                        Resources res = context.getResources();

                        if (msg.what == 1)
                        {
                            String title = res.getString(R.string.tfp_app_name);
                            String message = res.getString(R.string.tfp_msg_uploader_prepared);
                            mProgress = ProgressDialog.show(context, title, message, true, false);
                        }
                        else if (msg.what == 2)
                        {
                            // Codes 2, 3 and 6 use mProgress, so code 1 must arrive first.
                            mProgress.setIndeterminate(false);
                            mProgress.setMax(100);
                            mProgress.setMessage(res.getString(R.string.tfp_msg_uploader_uploading));
                            mProgress.setProgress(0);
                        }
                        else if (msg.what == 3)
                        {
                            NumberFormat instance = NumberFormat.getPercentInstance();
                            StringBuilder sb = new StringBuilder();
                            sb.append(res.getString(R.string.tfp_msg_uploader_uploading));
                            // arg1 is a percentage; e.g. 45 becomes 0.45, which the percent format
                            // shows as 45%.
                            sb.append(instance.format(((float)msg.arg1) / ((float)100)));
                            mProgress.setMessage(sb.toString());

                            mProgress.setProgress(msg.arg1);
                        }
                        else if (msg.what == 4)
                        {
                            // An arg1 of 1 means a dialog is open and must be dismissed. arg2 is
                            // the string resource of the error.
                            if (msg.arg1 == 1) mProgress.dismiss();
                            Toast.makeText(context, res.getString(msg.arg2), 0).show();
                        }
                        else if (msg.what == 5)
                        {
                            if (msg.arg1 == 1) mProgress.dismiss();
                            String text = res.getString(R.string.tfp_msg_uploader_finish);
                            Toast.makeText(context, text, 0).show();
                        }
                        else if (msg.what == 6)
                        {
                            mProgress.dismiss();
                            String text = res.getString(R.string.tfp_msg_uploader_cancelled);
                            Toast.makeText(context, text, 0).show();
                        }
                    }
                });
                upIntent.putExtra("extra_messenger", m);

                rs.startService(upIntent);
            }
            catch (FileNotFoundException e)
            {
                AppUtils.showMessageRes(context, R.string.tfp_err_file_not_exist, false, false);
            }
            catch (Exception e)
            {
                AppUtils.showMessageRes(context, R.string.tfp_err_operation_failed, false, false);
            }
        }
        else if(System.getProperty("com.seltatec.saveaspolicy", "enabled").equalsIgnoreCase("enabled"))
        {
            // Under this policy, a document opened from a temp file always goes through Save As.
            if(viewState.tempFile != null)
            {
                ((RenderScreen)context).showSaveAs(false, false);
                return;
            }
            File outputFile = new File(viewState.filePath);
            if (!outputFile.exists()) {
                AppUtils.showMessageRes(context, R.string.tfp_err_file_not_exist, false, false);
            } else if (!outputFile.canWrite()) {
                if(outputFile.exists()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.tfp_app_name);
                    builder.setMessage(R.string.tfp_err_read_only_file);
                    builder.setPositiveButton(R.string.tfp_misc_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    ((RenderScreen)context).showSaveAs(false, false);
                                }
                            });
                    builder.setNegativeButton(R.string.tfp_misc_cancel, null);
                    builder.show();
                }
            } else {
                // Input and output are the same file, so doSaveAs writes in place.
                doSaveAs(outputFile, outputFile);
            }
        }
        else //end of saveaspolicy == enabled
        {
            if (viewState.tempFile != null)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.tfp_app_name);
                String message = context.getString(R.string.tfp_confirm_save);
                String replaced = AppUtils.replaceAllLiteral(message, "%1", viewState.fileName);
                builder.setMessage(replaced);
                builder.setPositiveButton(R.string.tfp_misc_yes,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                // Under the disabled policy, the temp file is copied to the root
                                // of external storage under its display name.
                                String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                                if (!path.endsWith(File.separator))
                                {
                                    path += File.separator;
                                }
                                path += viewState.fileName;

                                File outputFile = new File(path);
                                doSaveAs(viewState.tempFile, outputFile);
                            }
                        });
                builder.setNegativeButton(R.string.tfp_misc_no, null);
                builder.show();
            }
            else
            {
                File outputFile = new File(viewState.filePath);
                doSaveAs(outputFile, outputFile);
            }
        }
    }

    /**
     * Saving onto the same file writes annotations in place. A different target is copied first,
     * and annotations are written into the copy once copying completes. Saving, saved and error
     * broadcasts go out only when context is an ActionFrameWorkActivity in SDK interface mode.
     */
    public void doSaveAs(File inputFile, File outputFile)
    {
        boolean notifySdk;
        if(context instanceof ActionFrameWorkActivity) {
            notifySdk = ActionFrameWorkActivity.mSdkConfig.isSDKInterface;
        } else {
            notifySdk = false;
        }
        if(notifySdk) {
            OfficeSDKBroadCastUtil.onSaveing(context);
        }
        if (inputFile.equals(outputFile)) {
            try
            {
                saveModifiedAnnots(inputFile.getPath(), true, true);

                final String msgP2 = context.getString(R.string.msg_saved_to);
                String message = String.format(msgP2, inputFile.getPath());
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

                MediaScanHelper.scanFile(context, outputFile);
                SaveNotifier.notifySaved((UnifiedRenderScreen)context, outputFile.getPath());
                if(notifySdk) {
                    OfficeSDKBroadCastUtil.onSaved(context, inputFile.getAbsolutePath(),
                            outputFile.getAbsolutePath());
                }
            }
            catch (Exception e)
            {
                AppUtils.showMessageRes(context, R.string.tfp_err_operation_failed, false, false);
                if(notifySdk) {
                    OfficeSDKBroadCastUtil.onSaveError(context);
                }
            }

        }
        else
        {
            // Recent-files state is saved before the copy and again after the view switches to the
            // new file.
            saveRecent();
            FileUtils.FileCopyListener callback = new FileUtils.FileCopyListener()
            {

                @Override
                public void onFileCopied(File inputFile, File outputFile)
                {
                    String path = outputFile.getPath();
                    try
                    {
                        saveModifiedAnnots(path, true, true);

                        // Point the view at the newly saved file.
                        Uri uri = Uri.fromFile(outputFile);
                        String name = outputFile.getName();
                        // The view moves to the new file only when it was opened from a URI. The
                        // temp file is then deleted, and a SecurityException while deleting is
                        // ignored.
                        if (viewState != null && viewState.uri != null)
                        {
                            viewState.uri = uri;
                            viewState.fileName = name;
                            viewState.filePath = path;
                            if (context != null)
                            {
                                ((RenderScreen)context).setTitle(name);
                                if (viewState.tempFile != null)
                                {
                                    try {
                                        viewState.tempFile.delete();
                                        viewState.tempFile = null;
                                    } catch (SecurityException se) {
                                    }
                                }
                            }
                        }

                        saveRecent();

                        final String msgP2 = context.getString(R.string.msg_saved_to);
                        String message = String.format(msgP2, outputFile.getPath());
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

                        MediaScanHelper.scanPath(context, path);
                        SaveNotifier.notifySaved((UnifiedRenderScreen)context, path);
                        ((RenderScreen)context).getIntent().removeExtra("local_contenturi_realpath");
                        if(notifySdk) {
                            OfficeSDKBroadCastUtil.onSaved(context, inputFile.getAbsolutePath(),
                                    outputFile.getAbsolutePath());
                        }
                    } catch (Exception e) {
                        AppUtils.showMessageRes(context, R.string.tfp_err_operation_failed, false, false);
                        if(notifySdk) {
                            OfficeSDKBroadCastUtil.onSaveError(context);
                        }
                        // A failed annotation write removes the copy, so no half-saved file
                        // remains.
                        try {
                            outputFile.delete();
                        } catch (SecurityException ie) {
                        }
                    }
                }
            };
            FileUtils.copyFile(context, callback, inputFile, outputFile, true);
        }
    }

}
