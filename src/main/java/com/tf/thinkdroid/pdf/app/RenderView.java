package com.tf.thinkdroid.pdf.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.speech.tts.TextToSpeech;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;
import com.tf.base.DebugFlags;
import com.tf.thinkdroid.common.app.ActionFrameWorkActivity;
import com.tf.thinkdroid.common.util.ActivityRunner;
import com.tf.thinkdroid.common.util.AutoTestUtil;
import com.tf.thinkdroid.common.util.ClipboardUtils;
import com.tf.thinkdroid.common.util.DrawMonitor;
import com.tf.thinkdroid.common.util.FileTypes;
import com.tf.thinkdroid.common.util.LocaleUtils;
import com.tf.thinkdroid.common.util.MediaScanHelper;
import com.tf.thinkdroid.common.util.SaveNotifier;
import com.tf.thinkdroid.common.util.StoragePaths2;
import com.tf.thinkdroid.common.util.samsung.SamsungUtils;
import com.tf.thinkdroid.common.widget.DragShadow;
import com.tf.thinkdroid.pdf.acroform.Annotation2;
import com.tf.thinkdroid.pdf.acroform.AnnotationStore;
import com.tf.thinkdroid.pdf.acroform.FreeTextAnnotation;
import com.tf.thinkdroid.pdf.acroform.FormCache;
import com.tf.thinkdroid.pdf.acroform.PendingBlock;
import com.tf.thinkdroid.pdf.blocker.BlockItem;
import com.tf.thinkdroid.pdf.blocker.BlockQuery;
import com.tf.thinkdroid.pdf.blocker.BlockNode;
import com.tf.thinkdroid.pdf.blocker.TextSelection;
import com.tf.thinkdroid.pdf.blocker.PageLayout;
import com.tf.thinkdroid.pdf.blocker.Point2;
import com.tf.thinkdroid.pdf.lib.R;
import com.tf.thinkdroid.pdf.pdf.AnnotObjWriter;
import com.tf.thinkdroid.pdf.pdf.BadCatalogException;
import com.tf.thinkdroid.pdf.pdf.BadPageNumException;
import com.tf.thinkdroid.pdf.pdf.DRMException;
import com.tf.thinkdroid.pdf.pdf.DamagedException;
import com.tf.thinkdroid.pdf.pdf.EncryptedException;
import com.tf.thinkdroid.pdf.pdf.GotoAction;
import com.tf.thinkdroid.pdf.pdf.NamedAction;
import com.tf.thinkdroid.pdf.pdf.OpenFileException;
import com.tf.thinkdroid.pdf.pdf.PdfDocumentRenderer;
import com.tf.thinkdroid.pdf.pdf.PdfLog;
import com.tf.thinkdroid.pdf.render.IntRect;
import com.tf.thinkdroid.pdf.render.PageAnnotation2;
import com.tf.thinkdroid.pdf.render.PageAnnotation;
import com.tf.thinkdroid.pdf.render.PageBlock;
import com.tf.thinkdroid.pdf.render.PageRenderer;
import com.tf.thinkdroid.pdf.render.PdfPoint;
import com.tf.thinkdroid.sdk.receiver.OfficeSDKBroadCastUtil;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Stack;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

    private PageBlockList blockList;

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

    private boolean historyEnabled;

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

    private int pinchZoom = 0;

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
            showSelectionMenu(false);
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
            if (!viewState.pagesReady)
            {
                Toast.makeText(context,
                        context.getResources().getString(R.string.msg_loading_asis), 0).show();
            }
            if (viewState.opened)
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
                Annotation2 annot = findAnnotAt(RenderView.this, event);
                // An annotation under the finger wins over text. A locked one is not edited, but
                // it still blocks text selection.
                if (annot != null && annot.isSelectable())
                {
                    if (!annot.isLocked())
                    {
                        annotHandler.reset(true);
                        annotHandler = new AnnotationEditTool(RenderView.this, annot, false);
                        annotHandler.onTouchEvent(event);
                    }
                    textSelectAllowed = false;
                    invalidate();
                    return;
                }
                if (textSelectAllowed
                        && viewState.document.hitTestPoint(pagePoint, viewState.reflowMode, viewState.currentPage))
                {
                    // An existing selection is kept. Only a new one starts at a single point and
                    // resets selectionOffset.
                    if (textSelection == null)
                    {
                        textSelection = selectText(pagePoint, pagePoint, false,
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
                // GestureTool at this point, whose menu the finger's lift leaves up.
                if (textSelectAllowed && annotHandler.isActive())
                {
                    annotHandler = new GestureTool(RenderView.this, pagePoint, null);
                    selectionActive = true;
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
        boolean full = ((UnifiedRenderScreen)context).fullScreener.isFullScreen();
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
                if (getNumPages() >= getPageNum() + 1) {
                    // Moves only while the next page index stays within the count, e.g. with 5
                    // pages, down stops once getPageNum() is 5.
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
            SearchManager.getInstance().stopSearch();
            SearchManager.getInstance().clearSearch(true);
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
                // Entries are popped only while historyEnabled is set.
                if (historyEnabled)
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
                        viewState.renderer.scrollPos = new PdfPoint(backState.position); // scroll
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

            if (viewState != null && viewState.isModified())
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
        if (viewState == null || !viewState.isModified()) return false;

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
            (viewState.annotEditable && AnnotationStore.isEnabled() && viewState.document != null
              && viewState.document.annotationStore != null && viewState.document.annotationStore.isDirty()));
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

    
    private RenderScreen.ErrorListener errorListener;

    private int layoutMode;

    private TextSelection blockSelection;

    private boolean blinkOn;

    private boolean cacheEnabled;

    public void saveModifiedAnnots(String savePdfPath, boolean doWrite, boolean closeDoc) throws FileNotFoundException {
        AnnotationStore annotStore = viewState.document.annotationStore;
        // Nothing is written and no error is raised unless there are modified annotations. That
        // includes a missing input file.
        if(annotStore != null && annotStore.isDirty()){
            String[] list = AppUtils.splitPath(savePdfPath);
            
            File inputFile = new File(savePdfPath);
            // The temporary output is a hidden file next to the input, named "." + the second path
            // part + ".pdf.tmp".
            File outputFile = new File(list[0] + File.separator + "." + list[1] + ".pdf.tmp");
            
            AnnotObjWriter annotWriter = null;
            
            try{
                if(!inputFile.exists()){
                    throw new FileNotFoundException();
                }
                
                annotWriter = new AnnotObjWriter(viewState.document, null);
                annotWriter.writeToFile(outputFile, closeDoc);
                // With doWrite false the document is not changed and the temporary file is kept,
                // because the finally block deletes it only after a real write.
                if(doWrite){
                    PdfDocumentRenderer doc = viewState.document;
                    annotWriter.applyXRefEntries();
                    FileUtils.appendFile(context, inputFile, outputFile, true);

                    // The document is re-pointed to the saved path and the store's modified flag
                    // cleared only on a save that also closes the document.
                    if(closeDoc){
                        viewState.document.setFile(savePdfPath);
                        annotStore.dirty = false;
                    }
                    viewState.document.onSaved();
                }
            } catch (Exception ex){
                annotStore.refreshAll();
                throw ex;
            } finally {
                if(doWrite && outputFile.exists()){
                    try {
                        outputFile.delete();
                    } catch (Exception ex) {}
                }
                // A completed write-and-close save already cleared the store, so it is not
                // refreshed; every other outcome refreshes it.
                if(doWrite && closeDoc){}
                else{
                    annotStore.refreshAll();
                }
            }
        }
    }

    
    public TextFinder getFindManager() {
        return findManager;
    }

    
    public RenderState getRenderState() {
        return viewState;
    }

    
    /**
     * @return true if enable EditMode or AnnotationMode
     */
    public boolean isUsableAnnotEditTools() {
        // Edit tools are never offered in page mode or before a view state and context exist.
        if (viewState == null) return false;
        if (context == null) return false;
        return !viewState.reflowMode && viewState.annotEditable && AnnotationStore.isEnabled()
                && AnnotationPrefs.isAnnotationEnabled(context);
    }

    
    /**
     * Sets up the render state and the document for a new file.
     */
    public void initView(Uri data, String title, String realPath, String password, File tempFile, 
                         int docOption, int zoom, boolean isRtl, boolean fitWidthOnLoad, 
                         boolean initialized, boolean isHorizontal, boolean textreflow, boolean useLocalPdfCache) {
        viewState = new RenderState(zoom, isRtl, fitWidthOnLoad, initialized, isHorizontal, textreflow, useLocalPdfCache);

        viewState.uri = data;
        viewState.title = title;
        viewState.fileName = title;
        viewState.filePath = realPath;
        viewState.password = password;
        viewState.tempFile = tempFile;
        viewState.retryPending = true;
        viewState.pageHandler = new PageHandler(this, viewState);
        // The handler receives the scroll lock flag and the error listener only when scrolling is
        // locked.
        if (scrollLocked) {
            PageHandler handler = viewState.pageHandler;
            handler.pageListener = errorListener;
        }
        ActivityManager mgr = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
        int memoryClass = mgr.getMemoryClass();
        // The memory class is capped at 48. Example: 64 becomes 48, giving maxMemory 48,000,000, a
        // page cache of 16,000,000 and a document cache of 8,000,000.
        if (memoryClass > 48) memoryClass = 48;
        // Devices reporting at least 24 are treated as having increased memory.
        boolean increasedMemory = memoryClass >= 24;
        int maxMemory = memoryClass * 1000000;
        int cacheMemory = maxMemory / 3;
        int docCacheMemory = maxMemory / 6;

        PageAnnotation annotLoader = new PageAnnotation().withAnnotations(AnnotationPrefs.isCommentsVisible(context));
        viewState.document = new PdfDocumentRenderer(cacheMemory, docOption, 500000, docCacheMemory, increasedMemory, annotLoader);
        if (viewState.document.getRenderOptions() != null) {
            viewState.document.getRenderOptions().setAntiAliasText(true);
        	viewState.document.getRenderOptions().setAntiAliasImages(true);
        	viewState.document.getRenderOptions().setThinLines(false);
        }
        
        PdfDocumentRenderer.setUseLocalCache(useLocalPdfCache);
        cacheEnabled = true;
        PdfDocumentRenderer.setCacheEnabled(cacheEnabled);
        historyEnabled = cacheEnabled;


        SearchManager searchManager = SearchManager.getInstance();
        PdfDocumentRenderer doc = viewState.document;
        // The shared search manager holds the view and the document only weakly, so it does not
        // keep them alive after close. Its previous results are reset for the new file.
        searchManager.attach(this, doc);

        PendingBlock.flushAll();
        FormCache.clear();
    }

    
    /**
     * Place the document on the screen and find what/where to draw
     * 
     * @param isPageMode
     * @param zoom
     * @param lastPdfPosition
     * @param flags
     */
    public void calcView(boolean isPageMode, int zoom, PdfPoint lastPdfPosition, int flags){
        calcView(isPageMode, zoom, lastPdfPosition, flags, true);
    }

    
    /**
     * Place the document on the screen and find what/where to draw (Allows cache refresh /
     * clear optional)
     * 
     * @param isPageMode
     * @param zoom
     * @param lastPdfPosition
     * @param flags
     * @param refreshRender boolean
     */
    
    public void calcView(boolean isPageMode, int zoom, 
                          PdfPoint lastPdfPosition, int flags, boolean refreshRender) {
        try {
            // A zoom of 0 to 3 is a view mode (fit page, fit width, actual size, fit height).
            zoom = getModeZoom(zoom);
            boolean lastMode = viewState.reflowMode;
            int lastZoom = -1;
            viewState.reflowMode = isPageMode;
            // Only a mode switch or a changed scroll-mode zoom marks the layout as changed. A
            // reflow zoom change updates reflowZoom but does not trigger updateLayout.
            boolean isChanged = lastMode != viewState.reflowMode;
            if (viewState.reflowMode) {
                viewState.reflowZoom = zoom;
            } else {
                lastZoom = viewState.zoom;
                viewState.zoom = zoom;
                if (zoom != lastZoom) {
                    isChanged = true;
                }
            }
            
    
            if (refreshRender)
                viewState.renderer.clearCache(true);
    
            Integer offset = null;
            Integer scrollToTextBlock = null;
            IntRect pos = null;
            PointF dragPos = null;
            
            // Anchors are captured from the old layout before setViewSize and layout replace the
            // page rectangles. Moving this below the layout would measure the new positions.
            if (viewState.reflowMode && lastMode && lastPdfPosition == null) {
    
                pos = viewState.renderer.getPageRect(viewState.currentPage, false);
    
                if (isRtlPageMode()) {
                    if (isPdfReady()) {
                        // In right-to-left page mode with the PDF ready, the horizontal distance
                        // of the page's left edge is kept instead of a vertical anchor.
                        offset = pos.x
                                - viewState.scrollPos.x;
                    } else {
                        scrollToTextBlock = pos.y
                                - viewState.scrollPos.y;
                    }
                } else {
                    int y1 = pos.y
                    - viewState.scrollPos.y;
    
                    int y2 = pos.y + pos.height
                    - viewState.scrollPos.y;
                    
                    int height = getViewHeight(); 
                    if (y1 >= 0 && y1 < height) {
                        scrollToTextBlock = y1;
                    } else if (y2 >= 0 && y2 < height) {
                        // Neither edge of the page is visible here, so the bottom edge is kept
                        // instead, as a negative distance from the view bottom. Example: view
                        // height 800, bottom edge at 600, stored value -200.
                        scrollToTextBlock = -(height - y2);
                    }
                }
            } else if (!viewState.reflowMode && !lastMode && viewState.renderer.scaleX != 0 && lastPdfPosition != null) {
    
                pos = viewState.renderer.getPageRect(viewState.currentPage, false);
                
                // The anchor is stored as a fraction of the page, so it survives a zoom. Example:
                // page left 200, width 1000, scroll x 0, touch x 500 gives 0.3 across.
                dragPos = new PointF(((float)(lastPdfPosition.x + viewState.scrollPos.x - pos.x)
                        / pos.width),
                        ((float)(lastPdfPosition.y + viewState.scrollPos.y - pos.y)
                                / pos.height));
            }
    
            viewState.renderer.setViewSize(getWidth(), getHeight());
    
            int w = getWidth();
            int h = getHeight();
            if (viewState.reflowMode) {
                viewState.renderer.layoutPageMode(viewState.reflowZoom, viewState.currentPage, w, h, viewState.pagesReady, false);
            } else {
                PageRenderer renderer = viewState.renderer;
                renderer.fitPage = false;
                renderer.pageMode = false;
                renderer.currentPage = viewState.currentPage;
                renderer.scaleX = renderer.scaleY = renderer.zoomToScale(viewState.zoom);
                renderer.layoutPages();
                renderer.updateVisibleArea();
            }
            
            if(isChanged){
                DisplayMetrics dm = new DisplayMetrics();
                ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
                
                viewState.document.updateLayout(viewState.currentPage, viewState.renderer.docWidth, 
                              viewState.renderer.docHeight, viewState.renderer.scaleX, viewState.renderer.scaleY, 
                              dm.widthPixels, dm.heightPixels, viewState.reflowMode);
            }
            
            PdfPoint size = viewState.renderer.getDocumentSize();
            
            // minWidth holds the view height and minHeight the view width; the comparisons below
            // use these values as stored.
            int minWidth = getHeight();
            int minHeight = getWidth();
            
            viewState.hScrollbar = size.x > minHeight;
            viewState.vScrollbar = size.y > minWidth;
            
            // When only one scrollbar is needed, its thickness shrinks the other dimension. That
            // can make the content overflow and force the second bar too.
            if(viewState.hScrollbar != viewState.vScrollbar){
                if(viewState.hScrollbar && size.y > minWidth - getScrollbarWH()){
                    viewState.vScrollbar = true;
                }else if(viewState.vScrollbar && size.x > minHeight - getScrollbarWH()){
                    viewState.hScrollbar = true;
                }
            }
    
            pos = viewState.renderer.getPageRect(viewState.currentPage, false);
    
            if (lastPdfPosition != null && flags == 2) {
    
                // Flag 2 treats lastPdfPosition as an offset from the page origin rather than a
                // screen point. It takes precedence over every other placement rule.
                viewState.scrollPos.x = pos.x + lastPdfPosition.x;
                viewState.scrollPos.y = pos.y + lastPdfPosition.y;
    
            } else if (viewState.reflowMode) {
    
                // A pending location wins over every anchor captured before the layout, but only
                // once pages are ready.
                if (viewState.location.page != 0 && viewState.pagesReady) {
                    scrollToLocation();
                } else if (offset != null) {
                    viewState.scrollPos.x = pos.x
                            - offset;
                } else if (scrollToTextBlock != null) {
                    int vOffset = scrollToTextBlock;
                    if (vOffset >= 0) {
                        // A non-negative offset puts the page top back at the same screen y it had
                        // before the layout. A top edge exactly at 0 takes this branch.
                        viewState.scrollPos.y = pos.y
                                - vOffset;
                    } else {
                        // Negative offsets restore the bottom edge. With the stored -200 and view
                        // height 800, the page bottom lands at screen y 600 again, whatever the
                        // new page height is.
                        viewState.scrollPos.y = pos.y + pos.height
                                - vOffset - getViewHeight();
                    }
                } else if(!lastMode){
                    viewState.scrollPos.x = pos.x
                            - viewState.renderer.pageOffsetX;
                    viewState.scrollPos.y = pos.y
                            - viewState.renderer.pageOffsetY;
                }
            } else {
    
                if (viewState.location.page != 0 && viewState.pagesReady) {
                    scrollToLocation();
                } else if (dragPos != null) {
                    if (flags == 1) {
                        // Flag 1 centres the anchored page point in the view instead of keeping it
                        // under the finger.
                        viewState.scrollPos.x = (int) (pos.x + (dragPos.x * pos.width)
                                - w / 2);
                        viewState.scrollPos.y = (int) (pos.y + (dragPos.y * pos.height)
                                - getViewHeight() / 2);
                    } else if (flags == 3) {
                        // Flag 3 keeps the anchored page point under the same screen point.
                        // Continuing the example, after zoom the page has left 400 and width 2000,
                        // so scroll x = 400 + 600 - 500 = 500.
                        viewState.scrollPos.x = (int) (pos.x + (dragPos.x * pos.width) - lastPdfPosition.x);
                        viewState.scrollPos.y = (int) (pos.y + (dragPos.y * pos.height) - lastPdfPosition.y);
                    }
                } else if(lastMode){
                    viewState.scrollPos.x = pos.x
                            - viewState.renderer.pageOffsetX;
                    viewState.scrollPos.y = pos.y
                            - viewState.renderer.pageOffsetY;
                }
                
                
            }
            
            // The active search is repeated and its current match scrolled into view only in page
            // mode or on a mode switch.
            if (findManager.searching && findManager.getMatchCount() > 0
                    && (viewState.reflowMode || lastMode != viewState.reflowMode)) {
                String search = findManager.searchText;
                if (search != null && search.length() > 0) {
                    findManager.findAll(search);
                    ensureVisible(findManager.getMatch(findManager.matchIndex), false);
                }
            }
            
            if (viewState.ensureVisiblePending) {
                if (viewState.reflowMode || lastMode != viewState.reflowMode) {
                    viewState.ensureVisiblePending = false;
                }
            }
    
            calcLinks();
            // Clamping happens before the position is copied into the renderer, so the renderer
            // only ever receives a clamped scroll position.
            clampScrollPosition(null, false);
            PageRenderer renderer = viewState.renderer;
            PdfPoint scrollPos = viewState.scrollPos;
            renderer.scrollPos.x = scrollPos.x;
            renderer.scrollPos.y = scrollPos.y;
    
        } catch (Exception ex) {
            ex.printStackTrace();
    
        }
    
        hidePopupBar();
    
        if (toolBar != null) {
            // A result of -1 means no further zoom in or out, and the matching control is
            // disabled.
            int zoomIn = getClampedScroll(-1, true);
            int zoomOut = getClampedScroll(-1, false);
            toolBar.zoomControls.setIsZoomInEnabled(zoomIn != -1);
            toolBar.zoomControls.setIsZoomOutEnabled(zoomOut != -1);
        }

        continueTTS();
    }

    
    /**
     * simple lite calcView without recalculate visual state
     * @param isPageMode
     * @param refreshRender
     */
    public void calcViewForSearch(boolean isPageMode, boolean refreshRender) {
        try {
            boolean lastMode = viewState.reflowMode;
            viewState.reflowMode = isPageMode;
    
            if (refreshRender)
                viewState.renderer.clearCache(false);
    
            if (findManager.searching && findManager.getMatchCount() > 0
                    && (viewState.reflowMode || lastMode != viewState.reflowMode)) {
                String search = findManager.searchText;
                if (search != null && search.length() > 0) {
                    findManager.findAll(search);
                    ensureVisible(findManager.getMatch(findManager.matchIndex), false);
                }
            }
    
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 
     * @param openNewDocumentAfter
     * @return true if the document was closed without asking the user
     */
    public boolean closeDocWithSave(final boolean openNewDocumentAfter, final Runnable isExiting) {
        return closeDocWithSave(openNewDocumentAfter, isExiting, true, null);
    }

    
    /**
     * 
     * @param openNewDocumentAfter
     * @param showSavePrompt - true to close the document after the user answers; false to continue with the given intent instead
     * @param intent - the intent that will load the next pdf, in the event the user decides to save or not to save changes to the current pdf
     * @return true if the document was closed without asking the user
     */
    public boolean closeDocWithSave(final boolean openNewDocumentAfter, final Runnable isExiting, final boolean showSavePrompt, final Intent intent) {
        // The prompt appears only for an editable document whose annotation store reports changes.
        // Otherwise the document closes at once and true is returned.
        if(AnnotationStore.isEnabled() && viewState != null && viewState.document != null && viewState.annotEditable && viewState.document.annotationStore != null && viewState.document.annotationStore.isDirty()){
            AlertDialog.Builder b = new AlertDialog.Builder(context);
            b.setTitle(R.string.exit);
            b.setMessage(resources.getString(R.string.msg_ask_to_save, viewState.title));
            b.setPositiveButton(R.string.tfp_misc_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A document opened from a temporary copy cannot be saved in place and goes to
                    // Save As.
                    if (viewState.tempFile != null) {
                        ((RenderScreen) context).showSaveAs(true, openNewDocumentAfter);
                    } else {
                        String extra = null;
                        // The real-path extra is used once and then removed from the intent, so
                        // later saves use the stored filePath.
                        if ((extra = ((RenderScreen) context).getIntent()
                                .getStringExtra("local_contenturi_realpath")) != null) {
                            viewState.filePath = extra;
                            ((RenderScreen) context).getIntent().removeExtra("local_contenturi_realpath");
                        }
                        File inResult = new File(viewState.filePath);
                        if (inResult.canWrite()){
                            try{
                                // The save runs with doWrite true and closeDoc false, so the store
                                // is refreshed and the document stays open if an exception aborts
                                // it.
                                saveModifiedAnnots(viewState.filePath, true, false);
                                saveThumbnail();

                                String successPath = String.format(context.getString(R.string.msg_saved_to), inResult.getPath());
                                Toast.makeText(context, successPath, Toast.LENGTH_SHORT).show();
                                
                                if(showSavePrompt)
                                    closeDoc(openNewDocumentAfter);
                                else {
                                    // With showSavePrompt false and no intent, saving leaves the
                                    // document open.
                                    if (null != intent) {
                                        closeDoc(false);
                                        ((RenderScreen)context).onNewIntentContinued(intent, true);
                                    }
                                }

                            } catch (Exception ex){
                                AppUtils.showMessageRes(context, R.string.tfp_err_operation_failed, false, false);
                            }
                        } else if (inResult.exists()) {
                            AlertDialog.Builder saveAsDialog = new AlertDialog.Builder(context);
                            saveAsDialog.setTitle(R.string.tfp_app_name);
                            saveAsDialog.setMessage(R.string.tfp_err_read_only_file);
                            saveAsDialog.setPositiveButton(R.string.tfp_misc_ok,
                                                           new DialogInterface.OnClickListener() {
                                                               @Override
                                                               public void onClick(DialogInterface dialog, int which) {
                                                                   ((RenderScreen) context).showSaveAs(true, openNewDocumentAfter);
                                                               }
                                                           });
                            saveAsDialog.setNegativeButton(R.string.tfp_misc_cancel,
                                                           new DialogInterface.OnClickListener() {
                                                               @Override
                                                               public void onClick(DialogInterface dialog, int which) {
                                                                   closeDoc(openNewDocumentAfter);
                                                               }
                                                           });
                            saveAsDialog.show();
                        } else {
                            AppUtils.showMessageRes(context, R.string.tfp_err_file_not_exist, false, false);
                        }
                    }
                }
            });
            b.setNeutralButton(R.string.tfp_misc_no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(showSavePrompt)                        
                        closeDoc(openNewDocumentAfter);
                    else {
                        if (null != intent) {
                            closeDoc(false);
                            ((RenderScreen)context).onNewIntentContinued(intent, true);
                        }                                            
                    }
                }
            });
            b.setNegativeButton(R.string.tfp_misc_cancel, null);
            b.show();
            // The dialog does the closing later, so false is returned before the user has
            // answered.
            return false;
            
        } else {
            saveThumbnail();
            closeDoc(openNewDocumentAfter);
            return true;
        }
    }

    
    /**
     * Closes the active document; when exiting, releases its resources and finishes the activity.
     */
    public void closeDoc(boolean isExiting) {
        scroller.abort();
        SearchManager.getInstance().stopSearch();
        if (popupBar != null) {
            popupBar.dismiss();
            popupBar = null;
        }
        
        if (docLoadThread != null) {
            // The load thread is asked to cancel and then joined before anything it may use is
            // torn down.
            viewState.cancelLoad = true;
            try {
                docLoadThread.join();
            } catch (InterruptedException e) {}
            catch (NullPointerException e) {}
        }
        
        if (backgroundThread != null) {
            try {
                backgroundThread.join();
            } catch (InterruptedException e) {}
            catch (NullPointerException e) {}
        }
    
        // The recent entry is saved before history and the document are cleared.
        saveRecent();
    
        history.clear();
    
        dismissEditTextBoxDialog();
        
        if (isExiting && viewState != null) {
            if (viewState.renderer != null) {
                // stop the render thread and release its buffers
                PageRenderer renderer = viewState.renderer;
                // The closing flag is set before the stop command. The notify happens under the
                // renderer's lock so a waiting render thread wakes.
                renderer.closing = true;
                synchronized (renderer) {
                    renderer.command = 2;
                    renderer.notify();
                }
                // The render thread is joined before its bitmap is recycled, so it has ended
                // before the bitmap is released.
                if (renderer.renderThread != null) {
                    try {
                        renderer.renderThread.join();
                    } catch (InterruptedException e) {}
                    renderer.renderThread = null;
                }
                if (renderer.bitmap != null) {
                    renderer.bitmap.recycle();
                    renderer.bitmap = null;
                }
                renderer.pageCache = null;
                renderer.frontBuffer = null;
                renderer.backBuffer = null;
                if (renderer.drawable != null) {
                    renderer.drawable.setCallback(null);
                    renderer.drawable = null;
                }
            }
            
            if (viewState.document != null) {
                viewState.document.close();
                viewState.document = null;
            }
            
            if (viewState.tempFile != null) {
                try {
                    viewState.tempFile.delete();
                    viewState.tempFile = null;
                } catch (SecurityException ex) {
                }
            }
    
            if (viewState.pageHandler != null) {
                PageHandler handler = viewState.pageHandler;
                // Pending messages of type 1 are dropped and the handler's references cleared, so
                // a late message cannot reach a closed view.
                handler.removeMessages(1);
                handler.state = null;
                handler.view = null;
                viewState.pageHandler = null;
            }
    
            viewState.opened = false; // document no longer loaded
        }
        
        
        if(isExiting){
            // delete temporary folders older than three days
            long currentTimeMillis = System.currentTimeMillis();
            File tempDir = new File(StoragePaths2.getTempDirPath(context));
            if (tempDir.exists()) {
                File[] files = tempDir.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        File file = files[i];
                        // 259200000 ms is 3 × 24 × 3600 × 1000, i.e. three days. Only directories
                        // are removed; plain files are kept.
                        if (file.isDirectory() && currentTimeMillis - file.lastModified() > 259200000L) {
                            FileUtils.deleteRecursively(file);
                        }
                    }
                }
            }
        }
        
        if (isExiting) {
        ActionFrameWorkActivity actionFrameWorkActivity = ((ActionFrameWorkActivity)context);
            // The result is set before the optional interstitial and before finish, so it is in
            // place when the activity ends.
            actionFrameWorkActivity.setResult(Activity.RESULT_OK);
            
            actionFrameWorkActivity.finish();
        }
    }

    
    public void continueTTS() {
        // Speech resumes only when ttsState is 3, the pages are ready and the page's text is
        // loaded (PageHandler's update 10 calls again once it is).
        if (ttsState == 3 && viewState.pagesReady && viewState.pageLoaded) {
            String text = getSpeechText(false);
            speak(text);
        }
    }

    

    
    /**
     * @return true if the edit bar is visible
     *
     */
    public boolean isEditBarVisible() {
        return editBar != null;
    }

    
    /**
     * Called to show or hide the edit bar
     * 
     * @param anchorView
     * @param isVisible
     */
    public void showEditBar(final View anchorView, boolean isVisible) {
        if (!isVisible) {
            if (editBar != null) {
                editBar.dismiss();
            }
        } else {
            if (!viewState.pagesReady) {
                AppUtils.showPageLoadingToast(context);
                return;
            }
    
            int[] ids = new int[] {
                    R.string.tfp_menu_select_text, R.string.tfp_misc_select_all,
                    R.string.tfp_misc_add_sticky_note, R.string.tfp_misc_draw_rectangle,
                    R.string.tfp_misc_draw_oval, R.string.tfp_misc_draw_line,
                    R.string.tfp_misc_draw_arrow, R.string.tfp_misc_draw_freehand,
                    R.string.tfp_misc_draw_text_box
            };
    
    
            editBar = new PopupBar(anchorView, ids, null, true, 2,
                    new PopupBar.OnItemSelectedListener() {
    
                        @Override
                        public void onItemSelected(int id, String title) {
                            // The bar is dismissed before the chosen action runs.
                            showEditBar(anchorView, false);
                            
                            if (id == R.string.tfp_menu_select_text) {
                                startSelection(6);
                            } else if (id == R.string.tfp_misc_select_all) {
                                selectAll();
                            }
                            
                            else {

                                // Text selection and select-all are allowed always; the drawing
                                // tools need comment permission and are refused in page mode.
                                if(!viewState.document.allowsComments()){
                                    AppUtils.showMessageRes(getContext(), R.string.tfp_security_comments, false, false);
                                    return;
                                } else if(viewState.reflowMode){
                                    AppUtils.showMessageRes(getContext(), R.string.tfp_err_create_page_comment, false, false);
                                    return;
                                }
                                
                                if (id == R.string.tfp_misc_add_sticky_note) {
                                    setDrawMode(1);
                                } else if (id == R.string.tfp_misc_draw_rectangle) {
                                    setDrawMode(3);
                                } else if (id == R.string.tfp_misc_draw_oval) {
                                    setDrawMode(4);
                                } else if (id == R.string.tfp_misc_draw_line) {
                                    setDrawMode(5);
                                } else if (id == R.string.tfp_misc_draw_arrow) {
                                    setDrawMode(6);
                                } else if (id == R.string.tfp_misc_draw_freehand) {
                                    setDrawMode(2);
                                } else if (id == R.string.tfp_misc_draw_text_box) {
                                    setDrawMode(7);
                                }
    
                            }
                        }
    
                    });
    
            editBar.setOnDismissListener(new PopupWindow.OnDismissListener() {
    
                @Override
                public void onDismiss() {
                    // Clearing the field on dismiss is what makes isEditBarVisible report false.
                    editBar = null;
                }
            });
    
            int offsetX = anchorView.getWidth() / 2;
            // The bar is centred horizontally on the anchor and raised by the arrow height when
            // the bar has an arrow.
            int offsetY = anchorView.getHeight() - (editBar.arrow != null ? editBar.arrow.height : 0);
    
            Point offset = new Point(offsetX, offsetY);
    
            editBar.show(offset, offset);
        }
    
    }

	private static final int SCROLL_STEP_SIZE = 200;

	private static final int SWIPE_THRESH = 3;

	private int mode = 0;

	private Point2 findRange;

	private boolean blankPage = false;

	private Thread workerThread;

	private int rotation;

 
	private int pageIndexHint;

	private boolean linkSearchEnabled = true;

	private boolean forceRedraw = false;


	/**
	 * Draws a highlight around the blocks of the given item, which lie on the given page. If fill
	 * flag is true, then the highlighted area will be flooded with the color value.
	 */
	private void drawHighlight(Canvas canvas, int page, BlockItem item, int color,
			boolean fill) {

		/*
		 * We use a region so that individual blocks within the item (i.e. text
		 * lines) can be unioned into it. This prevents highlight boundaries
		 * from intersecting, which could cause over-drawing of partially
		 * transparent colors. To get rid of aliasing between blocks, we also
		 * join block boundaries if they overlap.
		 */
		Region bounds = new Region();

		if (item != null && viewState != null) {

			// Last rect
			Rect lastRect = null;

			Enumeration<IntRect> blocks = item.elements.elements();
			while (blocks.hasMoreElements()) {
				IntRect block = blocks.nextElement();
				Rect r1 = getScreenRect(page, block);
				Rect joined = r1;

				// Consecutive blocks that overlap on X get a bridging rect from the previous
				// bottom to this top, so gaps between lines fill in. For example, with the
				// previous block at y 10..30 and this one at 35..55, the joined rect spans 30..55.
				if (lastRect != null && r1.right >= lastRect.left
						&& r1.left <= lastRect.right) {
					// Join boundaries if blocks overlap along X axis
					int top = Math.min(r1.top, lastRect.bottom);
					int bottom = Math.max(r1.bottom, lastRect.top);
					joined = new Rect(r1.left, top, r1.right, bottom);
				}

				bounds.union(joined);
				// Overlap is always tested against the unjoined rect of the previous block, never
				// the bridged one.
				lastRect = r1;
			}
		}

		/*
		 * Emulate the appearance of Highlighters by first overdrawing a thick
		 * line with multiply blending; then, optionally, drawing the fill
		 * itself with a fractional opacity.
		 */
		Paint p = new Paint();

		// Multiply blend with backing
		PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
		p.setXfermode(mode);

		// Color param
		p.setColor(color);
		// setColor also sets alpha from the color, so this must come after it to force the stroke
		// opaque whatever alpha the color carries.
		p.setAlpha(255); // Opaque

		// Floats for convenience
		final int cornerThicknessInSP = 3;
		final float cornerThickness = AppUtils.spToPixels(context,cornerThicknessInSP);

		// Get boundary path
		Path boundaryPath = bounds.getBoundaryPath();
		p.setPathEffect(new CornerPathEffect(cornerThickness));
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(cornerThickness);
		p.setAntiAlias(true);
		canvas.drawPath(boundaryPath, p);

		// The fill is drawn with normal blending at half alpha over the multiplied stroke. When
		// item or viewState is null the region is empty and both draws paint nothing.
		if (fill) {
			// Filled version
			p.setXfermode(null); // No blending
			p.setAlpha(128); // 50% opacity
			p.setStyle(Paint.Style.FILL);
			canvas.drawPath(boundaryPath, p);
		}
	}

	public void ensureVisible(BlockItem r, boolean showAbove) {
		scroller.abort();
		
		if (r == null || r.elements.size() <= 0) {
			return;
		}

		IntRect i = r.elements.elementAt(0);
		Rect r1 = getScreenRect(viewState.currentPage, i);
		// Free scroll puts the block's top-left at the view origin; the other modes centre the
		// block. For example, viewWidth 1000 and block centre 700 give dx -200, so scrollPos.x
		// grows by 200.
		if (viewState.reflowMode)
		{
			viewState.scrollPos.x += r1.left;
			viewState.scrollPos.y += r1.top;
			clampScrollPosition(null, false);
			return;
		}
		final int viewWidth = getWidth();
		final int viewHeight = getViewHeight();
		int dx = (viewWidth / 2) - r1.centerX();
		int dy = (viewHeight / 2) - r1.centerY();
		
		if (isLtrPageMode()) {
			// In LTR page mode the page is pinned so that no gap opens past its leading or
			// trailing edge along the layout axis. A page narrower or shorter than the view does
			// not scroll on that axis.
			final int canvasview = 0;
			IntRect pr = viewState.renderer
					.getPageBounds(viewState.currentPage, false);
			if (!viewState.renderer.isVerticalLayout()) {
				// no need to scroll horizontal if the canvas is less than the screen width
				if (pr.width <= viewWidth) {
					dx = 0;
				} else if (dx + pr.x - viewState.scrollPos.x > canvasview) { // pin to left edge
					dx = viewState.scrollPos.x - pr.x;
				} else if (dx + pr.x + pr.width - viewState.scrollPos.x < viewWidth) { // pin to right edge
					dx = viewWidth - (pr.x + pr.width - viewState.scrollPos.x);
				}
			} else {
				// no need to scroll vertical if the canvas is less than the screen height
				if (pr.height <= viewHeight) {
					dy = 0;
				} else if (dy + pr.y - viewState.scrollPos.y > canvasview) { // pin to top edge
					dy = viewState.scrollPos.y - pr.y;
				} else if (dy + pr.y + pr.height - viewState.scrollPos.y < viewHeight) { // pin to bottom edge
					dy = viewHeight - (pr.y + pr.height - viewState.scrollPos.y);
				}
			}
		}

		viewState.scrollPos.x -= dx;
		viewState.scrollPos.y -= dy;
		clampScrollPosition(null, false);
		
		viewState.renderer.render(null,
				viewState.scrollPos, getPageMsg(), true, false);
	}

	public int getBackgroundColor() {
		return getResources().getColor(R.color.render_view_background);
	}

	public Drawable getBackgroundDrawable() {
		Drawable drawable = null;
		if(getResources().getBoolean(R.bool.drawable_background_render_view)){
			//set background
			int resID = R.drawable.tfp_render_background;
			if(resID != -1) {
				Bitmap bitmap = BitmapFactory.decodeResource(resources, resID);
				drawable = new BitmapDrawable(resources, bitmap);
				drawable.setBounds(0, 0, this.getWidth(), this.getHeight());
			}
		}else{
			drawable = null;
		}
		return drawable;
	}

	final int getViewHeight() {
		final int h = getHeight();
		// annotHandler must be set before layout queries; its toolbar height is excluded from the
		// usable height.
		final int vh = h - annotHandler.getToolbarHeight();
		return vh;
	}

	final int getContentTop() {
		final Rect r = new Rect();
		getWindowVisibleDisplayFrame(r);
		return r.top + ((RenderScreen) context).getActionBarHeight();
	}

	final int getVisibleBottom() {
		final Rect r = new Rect();
		getWindowVisibleDisplayFrame(r);
		return r.bottom;
	}

	public int getOrientationZoomLevel() {
		return viewState.renderer != null ? viewState.renderer.fitPageZoom() : 0;
	}

	public Point2 getFindRange() {
		return findRange;
	}

	private Matrix getPageMatrix(int page) {
		IntRect r = viewState.renderer
				.getPageBounds(page, false);

		Matrix m = new Matrix();

		// Reading mode applies no scale or rotation; page coordinates are already in layout units.
		if (viewState.reflowMode) {
			// Matrix for reading view maps page coords to global coords
			m.postTranslate(r.x - viewState.scrollPos.x, r.y
					- viewState.scrollPos.y);
		} else {
			// Scale page coords to view size, apply rotation,
			// and map to global coords
			boolean turned = viewState.pageRotation == 90 || viewState.pageRotation == 270;
			m.postScale(
					(float) (turned ? r.height : r.width)
							/ viewState.renderer.pageWidth,
					(float) (turned ? r.width : r.height)
							/ viewState.renderer.pageHeight);
			m.postRotate(viewState.pageRotation);
			// After rotating about the origin, the page lies in negative coordinates. Each
			// rotation is translated by the rect's width and/or height to bring it back to r's
			// top-left. Angles other than 0, 90, 180 and 270 get no translation.
			if (viewState.pageRotation == 0) {
				m.postTranslate(r.x - viewState.scrollPos.x, r.y
						- viewState.scrollPos.y);
			} else if (viewState.pageRotation == 90) {
				m.postTranslate(r.x + r.width - viewState.scrollPos.x, r.y
						- viewState.scrollPos.y);
			} else if (viewState.pageRotation == 180) {
				m.postTranslate(r.x + r.width - viewState.scrollPos.x, r.y
						+ r.height - viewState.scrollPos.y);
			} else if (viewState.pageRotation == 270) {
				m.postTranslate(r.x - viewState.scrollPos.x, r.y + r.height
						- viewState.scrollPos.y);
			}
		}
		return m;
	}

	private int getClampedScroll(int amount, boolean increase) {
		int[] positions;
		int anchor;
		int newAnchor;
		
		if (viewState.reflowMode) {
			positions = viewState.reflowZooms;
			anchor = viewState.reflowZoom;
		} else {
			Vector t1 = new Vector();
			int facingPage = viewState.renderer.fitPageZoom();
			int facingPage2 = viewState.renderer.fitWidthZoom(viewState.currentPage);
			t1.addElement(facingPage);
			// Fit-page zoom is always the first stop. Fit-width is added only when it is more than
			// SCROLL_STEP_SIZE (200) above it. Zoom levels count only when they exceed fit-width
			// plus 200.
			if (facingPage2 > facingPage + SCROLL_STEP_SIZE) {
				t1.addElement(facingPage2);
			}

			facingPage2 += SCROLL_STEP_SIZE;
			for (int i = 1; i < viewState.zoomLevels.length; i++) {
				if (viewState.zoomLevels[i] > facingPage2) {
					t1.addElement(viewState.zoomLevels[i]);
				}
			}

			positions = new int[t1.size()];
			for (int i = 0; i < positions.length; i++) {
				positions[i] = (Integer) t1.elementAt(i);
			}

			anchor = viewState.zoom;
		}
		
		// Moves at most 3000 toward the last or first stop. For example, with anchor 1000 and last
		// stop 2500 the result is 2500. A result that does not move the anchor yields -1.
		if (increase) {
			newAnchor = Math.min(anchor + 3000,
					positions[positions.length - 1]);
			return newAnchor > anchor ? newAnchor : -1;
		}

		newAnchor = Math.max(anchor - 3000, positions[0]);
		return newAnchor < anchor ? newAnchor : -1;
	}

	public int getNumPages() {
		return viewState.document != null ? viewState.document.pageCount
				: 0;
	}

	public String getPageMsg() {
		int msgId = -1;
		String tmpMsg = null;
		if (viewState.messagesEnabled) {
			// The blank-page message needs both a blank page and the blankPage flag. Only the
			// first matching message is shown.
			if (viewState.document.isBlankPage(viewState.currentPage) && blankPage)
				msgId = R.string.tfp_msg_blank_page;
			else if (!viewState.document.isPageValid(viewState.currentPage))
				msgId = R.string.tfp_msg_err_loading_page;
			else if (viewState.reflowMode
					&& !checkHasText(viewState.currentPage))
				msgId = R.string.tfp_msg_no_read_mode;
		}
		
		if(msgId != -1){
			tmpMsg = resources.getString(msgId);
		}

		return tmpMsg;
	}

	public int getPageNum() {
		return viewState.currentPage;
	}

	final Point getPointForEvent(int pageID, MotionEvent event) {
		return getPagePoint(pageID, event.getX(), event.getY());
	}

	public Point getPagePoint(int pageID, float tx, float ty) {
		float[] points = { tx, ty };
		// Screen to page. If the matrix cannot be inverted, inverse stays identity and the point
		// passes through unchanged.
		Matrix m = getPageMatrix(pageID);
		Matrix inverse = new Matrix();
		m.invert(inverse);
		inverse.mapPoints(points);
		return new Point(Math.round(points[0]), Math.round(points[1]));
	}

	public Rect getPageRect(int pageID, IntRect r) {
		Matrix m = getPageMatrix(pageID);
		Matrix inverse = new Matrix();
		m.invert(inverse);
		RectF rectf = r.toRectF();
		inverse.mapRect(rectf);
		Rect rect = new Rect();
		rectf.round(rect);
		return rect;
	}

	public int getScreenDPI() {
		final DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		// android documentation says the standard mdpi reference is 160
		return Math.round(metrics.density * 160);
	}

	final Point getScreenPoint(int pageID, float tx, float ty) {
		float[] points = { tx, ty };
		Matrix m = getPageMatrix(pageID);
		m.mapPoints(points);
		return new Point(Math.round(points[0]), Math.round(points[1]));
	}

	public Rect getScreenRect(int pageID, IntRect r) {
		Matrix m = getPageMatrix(pageID);
		RectF rectf = r.toRectF();
		m.mapRect(rectf);
		Rect rect = new Rect();
		rectf.round(rect);
		return rect;
	}

	/** An annotation's rectangle (the page's space: hundredths of a point, y up) on the screen. */
	Rect getAnnotScreenRect(int pageID, IntRect r) {
		PdfPoint a = viewState.document.pageToDevice(r.x / 100f, r.y / 100f, pageID);
		PdfPoint b = viewState.document.pageToDevice((r.x + r.width) / 100f, (r.y + r.height) / 100f, pageID);
		return getScreenRect(pageID, new IntRect(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.abs(b.x - a.x), Math.abs(b.y - a.y)));
	}

	private int getCurrentZoom() {
		return getModeZoom(viewState.zoom);
	}

	private int getModeZoom(int mode) {
		if (mode == 0) {
			return viewState.renderer.fitPageZoom();
		} else if (mode == 1) {
			return viewState.renderer.fitWidthZoom(viewState.currentPage);
		} else if (mode == 2) {
			return viewState.renderer.getActualSizeZoom();
		} else if (mode == 3) {
			return viewState.renderer.getFitHeightZoom();
		} else {
			// Modes 0 to 3 select named zoom levels. Any other value is taken as the zoom itself.
			return mode;
		}

	}

	public void gotoPage(int toPage, PdfPoint offset, boolean t1,
			boolean updateSiblings) {
		gotoPage(toPage, offset, t1, updateSiblings, true);
	}

	public void gotoPage(int page, PdfPoint offset, boolean t1,
			boolean updateSiblings, boolean animate) {
		if (this.viewState == null || this.viewState.renderer == null
				|| this.viewState.location == null || pageCache == null) {
			return;
		}
		// previousPage is overwritten even when the target is the current page.
		if (this.viewState != null) {
			this.viewState.previousPage = this.viewState.currentPage;
		}
		if (viewState.currentPage != page) {
			cancelSelection(false);
			resetMode(false);

			if (findManager != null && findManager.searching) {
				findManager.showProgress(null, false);
				findManager.searching = false;
				findManager.cancelled = false;
				findManager.resultsStale = true;
			}

			focusedIndex = -1;
			blinkOn = false;
			pageCache.setBlocks(null);

			// Zoom lock resets to view mode 0 only when the page being left is not page 0. The
			// check runs before currentPage is reassigned.
			if (isLtrPageMode() && viewState.currentPage != 0
					&& !viewState.renderer.fitPage) {
				viewState.zoom = 0;
			}

			viewState.pageLoaded = false;
			viewState.linksCalculated = false;
			viewState.layoutDirty = false;
			viewState.zoomChanged = false;
			viewState.rotationChanged = false;
			viewState.scrollChanged = false;
			viewState.currentPage = page;
			final String modeSetProp = System.getProperty(
					"com.seltatec.viewmodepolicy", "continuous");
			if (modeSetProp.equalsIgnoreCase("perpage")) {
				updatePageToast(page);
			}
			updatePageListener();
		}
		// t1 discards the caller's offset in favour of the negated layout offset.
		if (t1) {
			offset = new PdfPoint(-viewState.renderer.offsetX,
					-viewState.renderer.offsetY);
		}

		if(SearchManager.getInstance() != null && !isSearchViewIsShown() || SearchManager.getInstance().isPageChanged(page)) {
			calcView(viewState.reflowMode,
					viewState.reflowMode ? viewState.reflowZoom
							: viewState.zoom, offset, 2, animate);
		} else {
			calcViewForSearch(viewState.reflowMode, animate);
		}

		// show progress on load or first time page turn
		if (!viewState.pageLoaded) {
			updateProgress(0);
		}

		// Check if this is a reflow-allowed page
		boolean soft = false;
		int sf = viewState.location.pageType;
		// Reading mode and page types 2, 3 and 4 are loaded with soft set.
		if (viewState.reflowMode || sf == 2 || sf == 3 || sf == 4) {
			soft = true;
		}
		final DisplayMetrics metrics = new DisplayMetrics();

		if (viewState != null && viewState.renderer != null
				&& viewState.document != null) {
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(metrics);
			viewState.renderer.render(null, viewState.scrollPos, getPageMsg(), true, soft);
		}

		if(SearchManager.getInstance() != null && !isSearchViewIsShown() || SearchManager.getInstance().isPageChanged(page)) {
			postInvalidate();
		}

		if (updateSiblings) {
			updateSiblingViews(false);
		}
	}

	public Boolean isSearchViewIsShown() {
		if(((RenderScreen) context).searchView != null && ((RenderScreen) context).searchView.isShown()) {
			return true;
		} else {
			return false;
		}
	}

	public void gotoLocation(int newPage, int screenID, Object obj, int t,
			boolean updateHistory) {
		// History is recorded only when the caller asks for it and historyEnabled is set.
		if (updateHistory && historyEnabled) {
			IntRect r = viewState.renderer.getPageBounds(
					viewState.currentPage, false);
			PdfPoint position = new PdfPoint(viewState.scrollPos.x - r.x,
					viewState.scrollPos.y - r.y);
			// Position is saved relative to the page's top-left, so it stays meaningful if the
			// page is laid out elsewhere later.
			history.push(new ViewState(viewState.currentPage,
					viewState.reflowMode, viewState.reflowMode ? viewState.reflowZoom
							: viewState.zoom, position, focusedIndex));
		}

		viewState.location.setLocation(screenID, obj,
				t);

		gotoPage(newPage, null, false, true);
		forceRedraw = false;
	}

	public void gotoURI(final String url) {
		// Runs on the UI thread. Any exception from starting the activity is discarded, so the
		// caller never sees a failure.
		ActivityRunner.run((Activity) context,

		new Runnable() {
			public final void run() {
				try {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					context.startActivity(i);
				} catch (Exception e) {
				}
			}
		});
	}

	public boolean isPopupBarVisible(){
		boolean result = false;
		// Reports true whenever a popup bar exists, whether or not it is shown.
		if(popupBar != null) {
			result = true;
		}
		return result;
	}

	public boolean isReadingView() {
		return viewState.reflowMode;
	}

	private boolean trackSwipe(int action, int dHorz, int dVert) {
		switch (action) {
		case 7:
			// pageIndexHint counts consecutive horizontal moves. A reversal restarts the count
			// from zero, so +2 followed by a leftward move gives -1.
			if (dHorz > 0) {
				if (pageIndexHint < 0)
					pageIndexHint = 0;
				pageIndexHint++;
			} else if (dHorz < 0) {
				if (pageIndexHint > 0)
					pageIndexHint = 0;
				pageIndexHint--;
			}

			if (dVert > 0) {
				if (rotation < 0)
					rotation = 0;
				rotation++;
			} else if (dVert < 0) {
				if (rotation > 0)
					rotation = 0;
				rotation--;
			}

			// Returns true while either axis has fewer than SWIPE_THRESH (3) consecutive
			// same-direction moves. At the third move, control falls through to default, which
			// resets both counters and returns false.
			if ((dHorz != 0 && Math.abs(pageIndexHint) < SWIPE_THRESH)
					|| (dVert != 0 && Math.abs(rotation) < SWIPE_THRESH)) {
				return true;
			}
		default:
			rotation = 0;
			pageIndexHint = 0;
			return false;
		}
	}

	public void loadDoc(final String path, final String password) {
		if (viewState.loading) {
			return;
		}

		// At most one load starts while viewState.loading is set. The open runs on its own thread.
		docLoadThread = new Thread() {
			public final void run() {
				viewState.opened = false;

				// -1 means no message. The finally block reports any other value as a string
				// resource through pdfUpdate(1, op).
				int op = -1;

				try {
					viewState.pageHandler.pdfUpdate(2, 0);
					if (path != null) {
						viewState.password = password;
						viewState.document.open(
								path, password, viewState.pageHandler);
						op = -1;
					} else {
						// A null path is reported with the out-of-memory message.
						op = R.string.tfp_err_out_of_memory;
					}
				} catch (BadCatalogException e) {
					op = R.string.tfp_err_bad_catalog;
				} catch (DamagedException e) {
					op = R.string.msg_invalid_format;
				} catch (EncryptedException e) {
					if (PdfLog.reportedError) {
						op = R.string.tfp_err_non_standard_security_handler;
						PdfLog.reportedError = false;
					} else if (viewState.canModify) {
						if (password == null) {
							viewState.pageHandler.pdfUpdate(4, 0);
						} else {
							viewState.pageHandler.pdfUpdate(20, 0);
						}
					} else {
						op = R.string.tfp_err_non_standard_security_handler;
					}
				} catch (OpenFileException e) {
					op = R.string.tfp_err_open_file;
				} catch (Exception e) {
					if (isDrmFile(path)) {
						op = R.string.msg_secured_document_not_supported;
					} else if (viewState.document != null) {
						op = R.string.tfp_err_open_unknown;
					}
				} catch (OutOfMemoryError e) {
					op = R.string.tfp_err_out_of_memory;
				} finally {
					docLoadThread = null;
					if (op != -1) {
						viewState.pageHandler.pdfUpdate(1, op);
					}
				}
			}
		};

		docLoadThread.start();
	}

    // Input that would move the view again is ignored until this time
    private long lastDrawTime;

    private boolean surfaceReady;

    private boolean layoutDone;

    private boolean fullScreenMode;

    private int scrollState = 0;

    private TouchState touchState = new TouchState();

    protected boolean released = false;


    /**
     * Compares the file's first bytes with the marker string. A missing file, a failed read or a
     * file shorter than the marker gives false, because the unread bytes stay zero and the
     * comparison fails.
     */
    private static boolean isDrmFile(String fileName) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(fileName);
            String nascaMagic = "<## NASCA DRM FILE";
            byte[] buffer = new byte[nascaMagic.length()];
            // A single read may return fewer bytes than asked for. Any bytes it does not fill stay
            // zero and cannot match the marker.
            in.read(buffer, 0, nascaMagic.length());
            if (nascaMagic.compareTo(new String(buffer)) == 0)
                return true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (null != in) {
                try {
                    in.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * A non-null uri opens through the view state's document URI. Otherwise the given
     * RandomAccessFile is opened. In both cases the page and password are set before open is
     * called.
     */
    public PdfDocumentRenderer openDocument(final Object pdfDoc, Object lock, RandomAccessFile file, Uri uri,
            String filename, final int pageNum, final int zoom, final int rotate, final Drawable logo)
            throws BadCatalogException, DRMException, DamagedException, EncryptedException, OpenFileException {
        if (uri != null) {
            initView(uri, uri.getLastPathSegment(), uri.getPath(), filename, null, zoom, 65538,
                    false, false, false, false, false, false);
            viewState.currentPage = pageNum;
            viewState.password = filename;
            viewState.document.open(viewState.uri.getPath(), filename, null);
        }
        else {
            initView(null, null, null, filename, null, zoom, 65538,
                    false, false, false, false, false, false);
            viewState.currentPage = pageNum;
            viewState.password = filename;
            viewState.document.open(file, filename, null);
        }

        // The listener is attached only after open returns. Events raised while opening do not
        // reach it.
        viewState.document.setListener(viewState.pageHandler);

        viewState.opened = true;
        // The first update is sent only when the view is shown. Otherwise updatePending keeps
        // whatever initView left in it.
        if (isShown()) {
            viewState.updatePending = false;
            viewState.pageHandler.pdfUpdate(3, 0);
        }

        return viewState.document;
    }

    /**
     * Ignored in reflow mode. The zoom that fits the rectangle is capped at the largest entry of
     * zoomLevels, and the zoom centres on the rectangle's midpoint. For example, x=100 and
     * width=200 give a centre x of 200.
     */
    public void performZoom(IntRect rect) {
        if (viewState.reflowMode) return;

        int newzoom = Math.min(viewState.renderer.getFitZoom(rect.width, rect.height),
                viewState.zoomLevels[viewState.zoomLevels.length - 1]);
        performZoom(newzoom, new Point(rect.x + (rect.width / 2), rect.y + (rect.height / 2)));
    }

    public void performZoom(int newZoomMode) {
        // In reflow mode the zoom is skipped when the current page has no text.
        if (viewState != null && viewState.reflowMode && ! checkHasText(viewState.currentPage))
            return;
        syncVisiblePage(false);
        forceRedraw = false;
        // In LTR page mode, mode 1 is replaced by the current page's own zoom before the view is
        // recalculated.
        if (newZoomMode == 1) {
            if (isLtrPageMode()) {
                newZoomMode = viewState.renderer.getPageZoomMode(viewState.currentPage);
            }
        }
        calcView(viewState.reflowMode, newZoomMode, new PdfPoint(getWidth() / 2, getViewHeight() / 2), 1);
        invalidate();
        showZoomToast();
    }

    public void performZoom(final int newZoom, final Point clickPoint) {
        performZoom(newZoom, clickPoint, 0);
    }

    /**
     * Performs an animated zoom and then shows the zoom toast after the
     * specified delay.
     */
    public void performZoom(final int newZoom, final Point clickPoint, final int postDelay) {
        final int start = getCurrentZoom();

        final long started = System.currentTimeMillis();
        fullScreenMode = true;

        // Raise this thread's priority while the zoom animates
        final int oldPriority = Thread.currentThread().getPriority();
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

        // The previous render mode is kept so it can be put back after the loop.
        final int oldGamma = viewState.document.setRenderMode(1);

        DecelerateInterpolator interpolator = new DecelerateInterpolator();
        while (viewState != null && viewState.document != null) {
            final long now = System.currentTimeMillis();
            // The fraction eases over 375 ms. When animateZoom is off it is 1 at once, so the view
            // jumps in one step.
            float f = interpolator.getInterpolation(viewState.document.animateZoom ? Math.min(1,
                    (float) (now - started) / 375) : 1);
            // Steps linearly from the starting anchor toward the target. For example, start 100,
            // target 200 and f 0.5 give a partial zoom of 150.
            int partial = (newZoom > start) ? start + (int) (f * (newZoom - start)) : start
                    - (int) (f * (start - newZoom));
            // The click point is mapped to screen coordinates again on every step, because each
            // partial zoom moves it.
            final Point p = getScreenPoint(viewState.currentPage, clickPoint.x, clickPoint.y);
            calcView(viewState.reflowMode, partial, new PdfPoint(p.x, p.y), 1);
            if (f < 1)
                invalidate();
            else {
                break;
            }
        }
        fullScreenMode = false;
        invalidate();
        scheduleMenuCheck();

        // Priority and render mode are restored only after the loop exits.
        Thread.currentThread().setPriority(oldPriority);
        viewState.document.setRenderMode(oldGamma);

        ((RenderScreen) context).getHandler().postDelayed(new Runnable() {

            @Override
            public final void run() {
                showZoomToast();
            }
        }, postDelay);
    }

    public void rotate(final int degrees) {
        // One wrap keeps the rotation in [0, 360) when degrees lies within ±360. For example, 270
        // + 180 = 450 wraps to 90.
        viewState.rotation += degrees;
        if (viewState.rotation < 0)
            viewState.rotation += 360;
        else if (viewState.rotation >= 360)
            viewState.rotation -= 360;
        invalidate();
    }

    public void saveRecent() {

        if (viewState == null)
            return;
        // Nothing is recorded for unopened documents, documents without a URI, or documents opened
        // with a source override.
        if (!viewState.saveRecentEnabled ||
                !viewState.opened || viewState.renderer == null || viewState.uri == null
                || viewState.sourceOverride != null) {
            return;
        }

        // Recreate document history
        final RecentDocs.RecentDoc doc = new RecentDocs.RecentDoc();
        doc.uri = viewState.uri;
        doc.page = viewState.renderer.getPageAt(viewState.scrollPos);
        doc.reflowMode = viewState.reflowMode;
        if (viewState.reflowMode) {
            doc.zoom = viewState.reflowZoom;
        } else if (viewState.renderer != null && isLtrPageMode() && isAtTargetPage()) {
            doc.zoom = 1;
        } else {
            doc.zoom = viewState.zoom;
        }
        doc.anchor = -1;
        IntRect bounds = viewState.renderer.getPageBounds(doc.page, false);
        // The offsets are stored relative to the page's bounds, so the position can be restored
        // even if the page's place in the layout changes.
        doc.offsetX = viewState.scrollPos.x - bounds.x;
        doc.offsetY = viewState.scrollPos.y - bounds.y;
        doc.rotation = viewState.rotation;

        final Context context = this.context;

        /* Read in the saved settings */
        final Vector<RecentDocs.RecentDoc> v = RecentDocs.load(context);

        /* Remove this doc from the list, then prepend */
        final RecentDocs.RecentDoc old = RecentDocs.find(v, doc.uri);
        // Removing any existing entry for the same URI before prepending keeps one entry per
        // document, newest first.
        if (old != null)
            v.remove(old);
        v.insertElementAt(doc, 0);

        final int historyDepth = PreferenceManager.getDefaultSharedPreferences(context).getInt(
                "tfp_num_recent_docs", 5);

        /* trim list if it exceeds history limit */
        if (v.size() > historyDepth)
            v.removeElementAt(v.size() - 1);

        /* Write out updated list */
        final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(
                context).edit();
        // Keys are numbered from 1 in list order.
        int i = 1;
        for (RecentDocs.RecentDoc entry : v)
            edit.putString("tfp_recent_doc_info_" + (i++), entry.toString());
        edit.commit();
    }

    private void saveThumbnail() {
        // Continues only when the document was opened without a password.
        if (viewState.password != null && !viewState.password.equals("")) {
            return;
        }
        if (!(viewState.opened) || viewState.document == null) {
            return;
        }

        // Thumbnails are only saved for local files when the sandbox policy is off
        if (System.getProperty("com.seltatec.sandboxpolicy", "disabled").equalsIgnoreCase("enabled")
                || !viewState.uri.getScheme().equalsIgnoreCase("file"))
            return;

        // Save Thumbnail
        String cacheDirName = null;
        String local_contenturi_realpath = ((RenderScreen) getContext()).getIntent()
                .getStringExtra("local_contenturi_realpath");

        if (local_contenturi_realpath == null) {
            cacheDirName = StoragePaths2.getCacheDirName(this.context, viewState.uri) + "/";
        } else {
            Uri uri = Uri.fromFile(new File(local_contenturi_realpath));
            cacheDirName = StoragePaths2.getCacheDirName(this.context, uri) + "/";
        }
        Log.d("TEST_LOG", "cacheDirName : " + cacheDirName);

        File cacheDir = new File(cacheDirName);
        File thumbFile = new File(cacheDirName + "thumbnail.png");
        Bitmap origBitmap = viewState.document.getBitmap(viewState.currentPage);
        if (origBitmap == null) return;

        Bitmap bmpToDraw = null;
        // The recycled check and the scaling run while holding the bitmap's lock.
        synchronized (origBitmap) {
            if (origBitmap.isRecycled()) {
                return;
            }

            Activity activity = (Activity) this.context;
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            final int width  = Math.round(202*metrics.density);
            final int height = Math.round(202*metrics.density);

            // Fits the page inside a 480x522 box while keeping its aspect ratio. For example, a
            // 1000x2000 bitmap scales to 261x522.
            float scaleToFitWidth = (float)480/(float)origBitmap.getWidth();
            float scaleToFitHeight = (float)522/(float)origBitmap.getHeight();

            int scaledWidth = 480;
            int scaledHeight = 522;
            if (scaleToFitWidth <= scaleToFitHeight) {
                scaledHeight = (480*origBitmap.getHeight())/(origBitmap.getWidth());
            } else {
                scaledWidth = (522*origBitmap.getWidth())/(origBitmap.getHeight());
            }

            bmpToDraw = Bitmap.createScaledBitmap(origBitmap, scaledWidth, scaledHeight, true);
            if (bmpToDraw != null) {
                if (viewState.showAnnotations) {
                    Vector<PageAnnotation2> v = viewState.document.annotationStore.getRenderables(viewState.currentPage);
                    int internalAnnotationsLength = v.size();
                    if (internalAnnotationsLength > 0) {
                        // A Canvas can only draw into a mutable bitmap. An immutable result is
                        // copied, and the original is recycled.
                        if (!bmpToDraw.isMutable()) {
                            Bitmap mutbmp = bmpToDraw.copy(bmpToDraw.getConfig(), true);
                            bmpToDraw.recycle();
                            bmpToDraw = mutbmp;
                        }
                        Canvas canvas = new Canvas(bmpToDraw);
                        Paint paint = new Paint();
                        PageRenderer pr = new PageRenderer(canvas, paint, null);
                        // A large clip rectangle, so annotations are not cut off.
                        IntRect bounds = new IntRect(0, 0, 10000, 10000);
                        IntRect rawbounds = viewState.renderer.getPageRect(viewState.currentPage, false);

                        // Annotations are scaled from the raw page width to the thumbnail width.
                        pr.setup(bmpToDraw.getWidth(), rawbounds.width, 0, 0, bounds, new PageAnnotation());

                        for (int i = 0; i < internalAnnotationsLength; i++) {
                            PageAnnotation2 annot = v.elementAt(i);
                            annot.draw(pr);
                        }
                    }
                }
                if (null != bmpToDraw) {
                    try {
                        cacheDir.mkdirs();
                        cacheDir.mkdir();
                        thumbFile.createNewFile();
                        Log.d("TEST_LOG", "thumbFile : " + thumbFile.exists());
                        OutputStream fOut = new FileOutputStream(thumbFile);
                        bmpToDraw.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                        fOut.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error e) {
                        e.printStackTrace();
                    }
                    // Recycled even when writing the file failed. The broadcast is still sent
                    // afterwards.
                    bmpToDraw.recycle();

                    Intent intent = new Intent();
                    intent.setAction("com.tf.intent.action.SAVE_THUMBNAIL");
                    // The broadcast is limited to this package unless debug flags are enabled.
                    if (!DebugFlags.isEnabled()) {
                        intent.setPackage(getContext().getPackageName());
                    }
                    activity.sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * Moves the view by the given deltas.
     *
     * @param dx
     *            the change along the X axis
     * @param dy
     *            the change along the Y axis
     * @param type
     *            the kind of event that caused the motion
     */
    public boolean scrollDelta(int dx, int dy, int type) {
        if (null == viewState || null == viewState.renderer) {
            return false;
        }

        hidePopupBar();

        // Scroll types 4 and 5 are ignored while an animated scroll runs. Type 7 is also ignored
        // until lastDrawTime has passed.
        if ((type == 4 || type == 5) && scroller.active) {
            return false;
        }

        if (type == 7 && (scroller.active || System.currentTimeMillis() < lastDrawTime)) {
            return false;
        }

        // Types 1 to 3 move the view directly instead of paging by screenfuls
        final boolean directScroll = (type == 1 || type == 2 || type == 3);

        try {
            // In RTL page mode, paged gestures move one screenful along their dominant axis. The
            // first call only asks whether a move is possible.
            if (!directScroll && type != 6 && isRtlPageMode()) {
                boolean fwd = false;
                boolean single = false;
                if (!isDocumentBusy() && Math.abs(dx) > Math.abs(dy)) {
                    fwd = (dx > 0) ? true : false;
                    single = scrollScreenful(fwd, true);
                } else if (Math.abs(dy) > Math.abs(dx)) {
                    fwd = (dy > 0) ? true : false;
                    single = scrollScreenful(fwd, true);
                }
                if (single) {
                    // If flick gesture, set timer to delay next input event
                    if (triggerTimer(type, dx, dy)) {
                        // Need to wait before scrolling again
                        return false;
                    }
                    // Fling to next screen
                    scroller.abort();
                    scrollScreenful(fwd, false);
                    // Blocks further type 7 input for 500 ms after a fling.
                    lastDrawTime = System.currentTimeMillis() + 500;
                    return false;
                }
            }

            // Save position for comparison
            PdfPoint src = new PdfPoint(viewState.scrollPos);
            boolean redrawScreen = false;

            viewState.scrollPos.x += dx;
            viewState.scrollPos.y += dy;
            // Pulls the new position back inside the allowed area. Direct scrolls and type 6 use
            // the second clamping mode.
            clampScrollPosition(src, directScroll || type == 6);

            // Turn the page when the position could not move along the main axis of the gesture
            if (isLtrPageMode() && (type == 4 || type == 5 || type == 7)) {
                int toPage = -1;
                if (src.x == viewState.scrollPos.x) {
                    if (Math.abs(dx) > Math.abs(dy)) {
                        if (dx > 0 && viewState.currentPage < getNumPages()) {
                            toPage = viewState.currentPage + 1;
                        } else if (dx < 0 && viewState.currentPage > 1) {
                            toPage = viewState.currentPage - 1;
                        }
                    }
                }
                if (src.y == viewState.scrollPos.y) {
                    if (Math.abs(dy) > Math.abs(dx)) {
                        if (dy > 0 && viewState.currentPage < getNumPages()) {
                            toPage = viewState.currentPage + 1;
                        } else if (dy < 0 && viewState.currentPage > 1) {
                            toPage = viewState.currentPage - 1;
                        }
                    }
                }
                if (toPage != -1) {
                    // If flick gesture, set timer to delay next input event
                    if (triggerTimer(type, dx, dy)) {
                        // Need to wait before scrolling again
                        return false;
                    }
                    // Fling to next screen
                    scroller.abort();
                    scrollPageIntoView(toPage, true);
                    lastDrawTime = System.currentTimeMillis() + 500;
                    return false;
                }
            }

            // Only update screen if position has changed.
            if (src.x != viewState.scrollPos.x || src.y != viewState.scrollPos.y) {
                redrawScreen = true;
                postInvalidate();
                if (!drawScrollBars) {
                    awakenScrollBars();
                }
                if (type == 2) {
                    viewState.renderer.getPageAt(src);
                    updatePageToast(viewState.renderer.getPageAt(viewState.scrollPos));
                }
                updatePageListener();
            }

            if (type == 0 || type == 3 || type == 4 || type == 5 || type == 7) {
                scheduleMenuCheck();
                // Outside RTL page mode, a scroll forces a redraw, cancels the toast and syncs the
                // visible page.
                if (type != 0 && isRtlPageMode() == false) {
                    forceRedraw = true;
                    // We've scrolled, force redraw
                    ((RenderScreen) getContext()).cancelToast();
                    syncVisiblePage(false);
                }
            }

            return redrawScreen;
        }

        catch (NullPointerException npe) {
            return false;
        }
    }

    /**
     * When query is true nothing moves, and the result only says whether a screenful or page move
     * exists. Otherwise the scroller animates for 500 ms, or the view jumps to the adjacent page
     * when no further screen exists on this page.
     */
    public boolean scrollScreenful(final boolean fwd, final boolean query) {
        boolean retval = true;
        final PdfPoint p = fwd ? viewState.renderer.nextScreen(viewState.scrollPos)
                : viewState.renderer.previousScreen(viewState.scrollPos);
        if (p != null) {
            if (!query) {
                // The scroller takes the delta as the current position minus the target.
                final int dx = viewState.scrollPos.x - p.x;
                final int dy = viewState.scrollPos.y - p.y;
                scroller.startScroll(dx, dy, 500);
            }
        }
        else {
            if (fwd && viewState.currentPage < getNumPages()) {
                if (!query)
                    gotoLocation(viewState.currentPage + 1, 8, null, 0, false);
            }
            else if (!fwd && viewState.currentPage > 1) {
                if (!query)
                    gotoLocation(viewState.currentPage - 1, 5, null, 0, false);
            }
            else {
                retval = false;
            }
        }
        // Focus is cleared only after a real move.
        if (retval && ! query)
            focusedIndex = -1;
        return retval;
    }

    public void scrollSmoothly(int dx, int dy, int axisLimit) {
        if (null == viewState || null == viewState.renderer) {
            return;
        }

        final int viewHeight = getViewHeight();
        final int viewWidth = getWidth();

        final int page = viewState.renderer.getPageAt(viewState.scrollPos);
        final IntRect pageBounds = viewState.renderer.getPageBounds(viewState.currentPage, false);
        final PdfPoint size = viewState.renderer.getDocumentSize();

        // When the PDF is ready, scrolling runs along the horizontal axis. Otherwise it runs along
        // the vertical axis. A negative delta means forward.
        if (isPdfReady()) {
            if (isLtrPageMode()) {
                int xDelta = 0;
                int yDelta = 0;

                if (dx > 0) {
                    // The horizontal delta is clamped so the view stops 5 px beyond the current
                    // page's edge.
                    xDelta = Math.min(dx, viewState.scrollPos.x - pageBounds.x + 5);
                }
                else {
                    xDelta = Math.max(dx, viewState.scrollPos.x + viewWidth - pageBounds.x - pageBounds.width - 5);
                }

                if (dy > 0) {
                    yDelta = Math.min(dy, viewState.scrollPos.y);
                }
                else {
                    yDelta = Math.max(dy, viewState.scrollPos.y - size.y);
                }

                // With no room left on the page, the view moves to the neighbouring page instead.
                if (xDelta == 0 && yDelta == 0) {
                    if (dx > 0 && page > 1) {
                        scrollPageIntoView(page - 1, true);
                    }
                    else if (dx < 0 && page < getNumPages()) {
                        scrollPageIntoView(page + 1, true);
                    }
                }
                else {
                    scroller.startScroll(xDelta, yDelta, 300);
                }
            }
            else {
                scrollScreenful(dx < 0 ? true : false, false);
            }
        }
        else {
            if (isLtrPageMode()) {
                int xDelta = 0;
                int yDelta = 0;

                if (dx > 0) {
                    xDelta = Math.min(dx, viewState.scrollPos.x);
                }
                else {
                    xDelta = Math.max(dx, viewState.scrollPos.x - size.x);
                }

                if (dy > 0) {
                    // The vertical delta is clamped so the view stops 5 px beyond the current
                    // page's top or bottom.
                    yDelta = Math.min(dy, viewState.scrollPos.y - pageBounds.y - 5);
                }
                else {
                    yDelta = Math.max(dy, viewState.scrollPos.y + viewHeight - pageBounds.y - pageBounds.height - 5);
                }

                if (xDelta == 0 && yDelta == 0) {
                    if (dy > 0 && page > 1) {
                        scrollPageIntoView(page - 1, true);
                    }
                    else if (dy < 0 && page < getNumPages()) {
                        scrollPageIntoView(page + 1, true);
                    }
                }
                else {
                    scroller.startScroll(xDelta, yDelta, 300);
                }
            }
            else {
                scrollScreenful(dy < 0 ? true : false, false);
            }
        }
    }

    
    private boolean redrawPending;

    private int findColor = 49152;

    
    private boolean ignoreTouch = false;

    
    /**
     * Applies the pending target in viewState.location once, then clears it. The target's type
     * decides how it is read: an IntRect for types 1, 7 and 4, a Point2 character range for 3, a
     * PdfPoint for 6 and 9, and a "count:text" string for 2.
     */
    public void scrollToLocation() {
        int type = viewState.location.type;
        int subtype = viewState.location.align;
        
        // Type 0 returns before the redraw flag, the clear and the clamp at the end.
        if (type == 0) return;
        IntRect pageRect = viewState.renderer.getPageRect(viewState.currentPage, false);
        
        if (type == 1 || type == 7 || type == 4) {
            IntRect objRect = (IntRect)viewState.location.target;
            if (viewState.reflowMode) {
                Vector<IntRect> objs = new Vector<IntRect>();
                objs.add(objRect);
                BlockItem endItem = null;
                // In read mode only types 4 and 1 look up a block. Type 7 leaves endItem null, so
                // it does not scroll there.
                if (type == 4) {
                    endItem = new BlockItem(objs, 1);
                } else if(type == 1) {
                    endItem = new BlockItem(objs, 1);
                }
                
                if(endItem != null && endItem.elements != null) {
                    Rect endRect = getScreenRect(viewState.currentPage, endItem.elements.firstElement());
                    // When isDocumentBusy() is true, only the vertical position moves; otherwise
                    // only the horizontal one does. Only the first rectangle of the block is used.
                    if (isDocumentBusy())
                        viewState.scrollPos.y = pageRect.y + endRect.top;
                    else
                        viewState.scrollPos.x = pageRect.x + endRect.left;
                }
            } else {
                // A 10sp margin keeps the target slightly inside the top-left corner of the view.
                int margin = AppUtils.spToPixels(context, 10);
                Point target = getScreenPoint(viewState.currentPage, objRect.x, objRect.y);
                scrollDelta(target.x - margin, target.y - margin, 0);
            }
        } else if (type == 8) {
            if (isDocumentBusy())
                viewState.scrollPos.y = pageRect.y;
            else
                viewState.scrollPos.x = pageRect.x;
        } else if (type == 5) {
            // Type 5 lines up the page's far edge with the view's, e.g. page y 2000, height 1500,
            // view 800 gives scrollPos.y 2700.
            if (isDocumentBusy())
                viewState.scrollPos.y = pageRect.y + pageRect.height - getHeight();
            else
                viewState.scrollPos.x = pageRect.x + pageRect.width - getWidth();
        } else if (type == 6) {
            // Type 6 is an offset from the page's top-left corner.
            PdfPoint diff = (PdfPoint)viewState.location.target;
            viewState.scrollPos.x = pageRect.x + diff.x;
            viewState.scrollPos.y = pageRect.y + diff.y;
        } else if (type == 3) {
            Point2 charRange = (Point2)viewState.location.target;
            PdfDocumentRenderer doc = viewState.document;
            PageLayout blocker = doc.textLayer.getBlocker(viewState.currentPage);
            PdfPoint loc;
            // Without a blocker, or (for type 9) without a range at the point, the page origin is
            // used. Otherwise only the first rectangle counts.
            if (blocker != null) {
                IntRect r = PageLayout.findRects(blocker.getChars(), charRange.x, charRange.y + 1, viewState.reflowMode).elementAt(0);
                loc = new PdfPoint(r.x, r.y) ;
            } else {
                loc = new PdfPoint();
            }
            
            if (viewState.reflowMode) {
                if (isDocumentBusy())
                    viewState.scrollPos.y = pageRect.y + loc.y;
                else
                    viewState.scrollPos.x = pageRect.x + loc.x;
            } else {
                Point target = getScreenPoint(viewState.currentPage, loc.x, loc.y);
                scrollDelta(target.x, target.y, 0);
            }
        } else if (type == 9) {
            PdfPoint pos = (PdfPoint)viewState.location.target;
            PdfPoint loc = viewState.document.pageToDevice(pos.x / 100f, pos.y / 100f, viewState.currentPage);
            
            if (viewState.reflowMode) {
                PdfDocumentRenderer doc = viewState.document;
                PageLayout blocker = doc.textLayer.getBlocker(viewState.currentPage);
                PdfPoint offset;
                if (blocker != null) {
                    Vector blocks = blocker.getBlocks();
                    Point2 range = blocker.getRangeAt(loc.x, loc.y);
                    if (range != null) {
                        IntRect r = PageLayout.findRects(blocker.getChars(), range.x, range.y + 1, true).elementAt(0);
                        offset = new PdfPoint(r.x, r.y);
                    } else {
                        offset = new PdfPoint(0, 0);
                    }
                } else {
                    offset = new PdfPoint();
                }
                if (isDocumentBusy()) {
                    viewState.scrollPos.y = pageRect.y + offset.y;
                    // align 1 centers the target in the view
                    if (subtype == 1) {
                        viewState.scrollPos.x -= getWidth() / 2;
                        viewState.scrollPos.y -= getHeight() / 2;
                    }
                } else {
                    viewState.scrollPos.x = pageRect.x + offset.x;
                }
            } else {
                Point target = getScreenPoint(viewState.currentPage, loc.x, loc.y);
                if (subtype == 1) {
                    target.x -= getWidth() / 2;
                    target.y -= getHeight() / 2;
                }
                scrollDelta(target.x, target.y, 0);
            }
        } else if (type == 2) {
            // target is "<match index>:<search text>"
            String find = (String)viewState.location.target;
            // A target without ':' makes substring throw. Only the first colon splits, so the
            // search text itself may contain colons.
            int divide = find.indexOf(':');
            int count = Integer.parseInt(find.substring(0, divide));
            find = find.substring(divide + 1);
            String text = viewState.document.getPageText(viewState.currentPage);
            // mode here holds the page being searched, and the same value is handed to
            // textLayer.findPage.
            mode = viewState.currentPage;
            viewState.document.textLayer.findPage = mode;
            
            if(text != null) {
                // LITERAL makes regex metacharacters in the search text match themselves. The
                // match index is zero-based, so "2:abc" selects the third match. If there are
                // fewer matches than that, nothing scrolls and findRange is kept.
                Pattern pattern = Pattern.compile(find, Pattern.CASE_INSENSITIVE | Pattern.LITERAL);
                Matcher matcher = pattern.matcher(text);
                int num = 0;
                
                while (matcher.find()) {
                    if (num == count) {
                        // The range end is inclusive: a match at 10..13 (end exclusive) gives
                        // Point2(10, 12).
                        Point2 range = new Point2(matcher.start(), matcher.end() - 1);
                        findRange = range;
                        BlockItem item = viewState.document.getRangeBlock(range, false, viewState.reflowMode, viewState.currentPage, true);
                        ensureVisible(item, false);
                        break;
                    }
                    num++;
                }
            }
        }
        
        // Clearing the location means a later call returns at type 0. The clamp pulls any computed
        // position back inside the layout.
        forceRedraw = true;
        viewState.location.clear();
        clampScrollPosition(null, false);
    }

    
    /**
     * Ensures the viewport to show entire page.  
     * @param apage
     * @return true when the scroll position was changed, false otherwise.
     */
    final boolean scrollPageIntoView(int apage, boolean changeMode) {
        IntRect area = null;
        
        if (viewState != null && viewState.renderer != null)
            area = viewState.renderer.getPageRect(apage, false);
        
        if (area == null || viewState == null || viewState.renderer == null) 
            return false;
        
        int dx = 0, dy = 0;
        
        if (viewState != null && !viewState.reflowMode && viewState.renderer != null) {
            int vw = getWidth();
            int vh = getViewHeight();
            
            if(isPdfReady()) {
                // The delta values are the current position minus the target, which is why they
                // are subtracted from scrollPos below. Example: scrollPos.x 100, area.x 300, width
                // 600, vw 800 gives dx = 100 - (300 - 100) = -100, and the new x is 200, so the
                // page is centred.
                int deltaRight = viewState.scrollPos.x + vw - area.x - area.width - 5;
                int deltaLeft = viewState.scrollPos.x - area.x + 5;
                
                // When the page does not fit, a page before the current one has its right edge
                // brought in and a page after it has its left edge brought in. For the same page,
                // the view moves only if an edge lies outside it. Every edge keeps a 5px margin.
                if(area.width <= vw) {
                    dx = viewState.scrollPos.x - (area.x - ((vw - area.width) / 2) );
                } else {
                    if(apage < viewState.currentPage) {
                        dx = deltaRight;
                    } else if(apage > viewState.currentPage) {
                        dx = deltaLeft;
                    } else {
                        if(deltaRight > 0) {
                            dx = deltaRight;
                        } else if(deltaLeft < 0){
                            dx = deltaLeft;
                        }
                    }
                }
            } else {
                int deltaBottom = viewState.scrollPos.y + vh - area.y - area.height - 5;
                int deltaTop = viewState.scrollPos.y - area.y + 5;
                
                if(area.height <= vh) {
                    dy = viewState.scrollPos.y - (area.y - (( vh - area.height ) / 2 ) );
                } else {
                    if(apage < viewState.currentPage) {
                        dy = deltaBottom;
                    } else if(apage > viewState.currentPage) {
                        dy = deltaTop;
                    } else {
                        if(deltaBottom > 0) {
                            dy = deltaBottom;
                        } else if(deltaTop < 0) {
                            dy = deltaTop;
                        }
                    }
                }
            }
        } else {
            // In read mode the view jumps to the page origin minus the page gap, and only when
            // apage differs from the current page.
            if (apage != viewState.currentPage) {
                dx = viewState.scrollPos.x - area.x + viewState.renderer.pageGapX;
                dy = viewState.scrollPos.y - area.y + viewState.renderer.pageGapY;
            }
        }

        if (dx != 0 || dy != 0) {
            if (changeMode) {
                // Animated moves are refused while the scroller is running, and false is returned
                // then. Setting loadPending makes clampScrollPosition skip its LTR scroller bounds
                // until it is cleared.
                if (scroller.active) 
                    return false;
                scroller.startScroll(dx, dy, 10);
                loadPending = true;
            } else {
                viewState.scrollPos.x -= dx;
                viewState.scrollPos.y -= dy;                
                invalidate();
            }
            return true;
        } else
            return false;
    }

    
    /**
     * The animated scroll ended: the page that a page turn (loadPending) scrolled to becomes the current one, and read aloud goes on.
     * Read aloud's turn to the next page (ttsState 3) that the document's end stopped short of the view's middle goes to that page
     * all the same, and asks for its text, which the renderer (it loads the page under the middle) does not.
     */
    void scrollFinished() {
        if (loadPending) {
            loadPending = false;
            forceRedraw = true;
            if (ttsState == 3 && viewState.renderer.getPageAt(viewState.scrollPos) <= viewState.currentPage) {
                gotoPage(viewState.currentPage + 1, null, false, true);
                viewState.document.requestText(viewState.currentPage, false);
            } else
                syncVisiblePage();
        }
        continueTTS();
    }

    /**
     * @category setter
     */
    public void setFindColor(int color) {
        findColor = color;
    }

    
    /**
     * @category setter
     */
    
    public void setFindRange(Point2 findRange) {
        this.findRange = findRange;
    }

    
    /**
     * @category setter
     */
    public void setReadMode(boolean mode) {
        // Selection and tool mode are reset before the view is recalculated. Leaving read mode
        // restores a zoom no lower than the renderer's minimum, while read mode uses its own
        // reflowZoom.
        cancelSelection(false);

        resetMode(false);
        
        if (!mode) {
            viewState.zoom = Math.max(getCurrentZoom(), viewState.renderer.getMinZoom());
        }
        calcView(mode, mode ? viewState.reflowZoom : viewState.zoom, null, 0);
        
        invalidate();
    }

    
    /**
     * 
     * @category getter
     */
    public boolean getReadMode() {
        boolean mode = false;
        // A missing viewState counts as not being in read mode.
        if(viewState == null) 
            mode = false;
        else
            mode = viewState.reflowMode;
        return mode;
    }

    
    public boolean syncVisiblePage() {
        return syncVisiblePage(true);
    }

    
    /**
     * Acts only when forceRedraw is set. Returns false when the visible page differed and
     * navigation happened, true otherwise.
     */
    public boolean syncVisiblePage(boolean doToast) {
        if (viewState != null && viewState.renderer != null && forceRedraw) {
            int page = viewState.renderer.getPageAt(viewState.scrollPos);
            if (page != viewState.currentPage) {
                gotoPage(page, null, false, true);
                if (doToast)
                    updatePageToast(page);
                updatePageListener();
                return false;
            }
        }
        return true;
    }

    
    public void updateLayout() {
        boolean isReadMode = (viewState != null) ? viewState.reflowMode : false;
        int mode;
        // layout flags understood by the renderer
        if (AnnotationPrefs.getLayoutMode(context).equalsIgnoreCase("cont") 
            && !isReadMode) {
            mode = 131073;
        } else if (AnnotationPrefs.getLayoutMode(context).equalsIgnoreCase("horz")) {
            mode = 65538;
        } else
            mode = 131074;
            
        if (viewState != null && viewState.renderer != null && mode != viewState.renderer.layoutMode) {
            // The visible page is read before the relayout so the same page is shown again
            // afterwards. Pages are laid out under the new mode before sizes are computed and
            // pages refreshed.
            int thisPage = viewState.renderer.getPageAt(null);
            viewState.layoutMode = mode;
            
            if(mode != viewState.renderer.layoutMode) {
                viewState.renderer.reset(true);
                viewState.renderer.layoutMode = mode;
                viewState.renderer.layoutPages();
                viewState.renderer.computeSize();
                viewState.renderer.refreshPages();
            }
            
            forceRedraw = true;
            gotoPage(thisPage, null, true, true);
        }
    }

    
    public void updateSiblingViews(boolean zoom) {
        ((RenderScreen)context).updateSiblingViews(zoom);
    }

    
    public void updatePageListener() {
        updatePageListener(-1);
    }

    
    @SuppressLint("ShowToast")
    public void updatePageToast(int curPage) {
        if(!pageToastEnabled) return;
        if(ignoreTouch) return;

        NumberFormat pageFormatter, allPagesFormatter;
        // Arabic locales use US digits and put the total first: page 3 of 12 shows "12/3" instead
        // of "3/12".
        if(LocaleUtils.isArabic(getContext())) {
            pageFormatter = NumberFormat.getNumberInstance(Locale.US);
            allPagesFormatter = NumberFormat.getNumberInstance(Locale.US);
        } else {
            pageFormatter = NumberFormat.getNumberInstance();
            allPagesFormatter = NumberFormat.getNumberInstance();
        }
        
        String pageString = pageFormatter.format(curPage);
        String allPagesString = allPagesFormatter.format(getNumPages());

        String display = "";
        if(LocaleUtils.isArabic(getContext())) {
            display = allPagesString + "/" + pageString;
        } else {
            display = pageString + "/" + allPagesString;
        }
        
        ((RenderScreen) getContext()).showMessage(display, 1000);
    }

    
    public void updateProgress(int percent) {
        
        if(viewState == null || context == null) return;
        
        Activity me = (Activity) context;
        if(viewState.useCustomProgress) {
            if(viewState.showProgress) {
                ProgressBar pb = (ProgressBar) me.findViewById(-1);
                // -1 and 100 both hide the indicators, and 0 shows the spinner. With custom
                // progress the method returns before setKeepScreenOn is touched.
                if(percent == -1 || percent == 100) {
                    pb.setVisibility(View.GONE);
                } else if(percent > 0) {
                    pb.setVisibility(View.VISIBLE);
                    pb.setProgress(percent*100);
                }
            }
            
            if(viewState.showSpinner) {
                ProgressBar pb = (ProgressBar) me.findViewById(-1);
                if(percent == 0) {
                    pb.setVisibility(View.VISIBLE);
                } else if(percent == -1 || percent == 100) {
                    pb.setVisibility(View.GONE);
                }
            }
            
            return;
        }
        
        if(viewState.showProgress) {
            if(percent == -1) {
                me.setProgressBarVisibility(false);
            } else if(percent > 0){
                // The window progress bar runs 0..10000, so 45 percent becomes 4500.
                me.setProgress(percent*100);
            }
        }
        if(viewState.showSpinner) {
            if(percent == 0) {
                me.setProgressBarIndeterminateVisibility(true);
            } else if(percent == -1 || percent == 100) {
                me.setProgressBarIndeterminateVisibility(false);
            }
        }
        // The screen is kept on from 0 until -1 or 100 arrives.
        if(percent == 0) {
            this.setKeepScreenOn(true);
        } else if(percent == -1 || percent == 100) {
            this.setKeepScreenOn(false);
        }
    }

    protected String getArabicZoomString(String str) {
        String result = "";
        
        if (LocaleUtils.isArabic(getContext())) {
            // Moves the last character to the front, e.g. "150%" becomes "%150".
            result = str.substring(str.length() - 1) + str.substring(0, str.length() - 1);
        } else {
            result = str;
        }
        
        return result;
    }

    
    @SuppressLint("ShowToast")
    private void showZoomToast() {
        // The zoom message can be switched off through this system property. In read mode it is
        // also skipped for pages without text.
        if(System.getProperty("com.seltatec.zoomtoastpolicy", "enabled").equalsIgnoreCase("disabled")) return;
        if(!showZoomToast) return;
        if(viewState.reflowMode && !checkHasText(viewState.currentPage)) return;

        int zoom = 0;
        if(viewState.reflowMode) zoom = viewState.reflowZoom;
        else zoom = getCurrentZoom();
        float ratio = zoom / 100;
        float multiplied = ratio * 0.01F;

        NumberFormat percentFormat;
        if(LocaleUtils.isArabic(getContext())) {
            percentFormat = NumberFormat.getPercentInstance(Locale.US);
        } else {
            percentFormat = NumberFormat.getPercentInstance();
        }
        
        String display = percentFormat.format(multiplied);
        display = getArabicZoomString(display);

        ((RenderScreen) getContext()).showMessage(display, 1000);
    }

    
    @Override
    public void bringToFront() {

        // Each bringChildToFront puts that child on top, so the order here matters. This view goes
        // first and the annotation tools end up topmost. The shadow views are looked up in this
        // view and may be absent.
        ViewGroup parent = (ViewGroup) getParent();

        requestFocus();
        parent.bringChildToFront(this);
        
        parent.bringChildToFront(((Activity)context).findViewById(R.id.tfp_gallery_port));
        parent.bringChildToFront(((Activity)context).findViewById(R.id.tfp_gallery_land));
        
        View left = findViewById(R.id.tfp_land_thumb_background_shadow);  
        if(left != null) 
            parent.bringChildToFront(left);
        
        View right = findViewById(R.id.tfp_port_thumb_background_shadow); 
        if(right != null) 
            parent.bringChildToFront(right);
        
        parent.bringChildToFront(((Activity)context).findViewById(R.id.tfp_btn_left));
        parent.bringChildToFront(((Activity)context).findViewById(R.id.tfp_btn_right));
        parent.bringChildToFront(((Activity)context).findViewById(R.id.tfp_btn_up));
        parent.bringChildToFront(((Activity)context).findViewById(R.id.tfp_btn_down));
        parent.bringChildToFront(((Activity)context).findViewById(R.id.tfp_annot_tools));
    }

    
    // Keeps the scroll position inside the range allowed by the current layout.
    private void clampScrollPosition(PdfPoint scrollTo, boolean adjustScroller) {
        int minx, miny, maxx, maxy;
        
        if (viewState == null && viewState.renderer == null && scrollTo == null)
            return;
        
        PdfPoint pageSize = viewState.renderer.getContentSize();
        int vw = getWidth();
        int vh = getViewHeight();

        // Default bounds let the view travel over the whole content and never go below 0, e.g.
        // content 3000 tall in an 800 view gives y in 0..2200.
        minx = 0;
        maxx = Math.max(0, pageSize.x - vw);
        miny = 0;
        maxy = Math.max(0, pageSize.y - vh);

        // In RTL page mode without adjustScroller, the range collapses to a single value: the
        // offset of the last page that starts at or before the current scroll position. This snaps
        // the view to that page's start.
        if(isRtlPageMode()) {
            PdfPoint firstPageOffset = viewState.renderer.getFirstPageOffset();
            if (adjustScroller) {
                PdfPoint lastPageOffset = viewState.renderer.getLastPageOffset();
                minx = firstPageOffset.x;
                miny = firstPageOffset.y;
                maxx = lastPageOffset.x;
                maxy = lastPageOffset.y;
            } else {
                if(isDocumentBusy()) {
                    maxy = firstPageOffset.y;
                    PdfPoint nextpage = viewState.renderer.getNextPageOffset(firstPageOffset);
                    miny = maxy;
                    while (nextpage != null) {
                        if (nextpage.y <= viewState.scrollPos.y) {
                            maxy = nextpage.y;
                            miny = maxy;
                        }
                        nextpage = viewState.renderer.getNextPageOffset(nextpage);
                    }
                } else {
                    maxx = firstPageOffset.x;
                    PdfPoint nextpage = viewState.renderer.getNextPageOffset(firstPageOffset);
                    while (nextpage != null) {
                        if (nextpage.x <= viewState.scrollPos.x) maxx = nextpage.x;
                        nextpage = viewState.renderer.getNextPageOffset(nextpage);
                    }
                    minx = maxx;
                }
            }
        } else if (isLtrPageMode()) {
            // While loadPending is set, this block is skipped and the bounds stay at the
            // content-size defaults, so a scroller started by scrollPageIntoView is not cut short.
            if (adjustScroller) {
                if (!loadPending) {
                    int page = viewState.renderer.getPageAt(viewState.scrollPos); 
                    IntRect ir = viewState.renderer.getPageRect(page, false);
                    IntRect f = viewState.renderer.getPageRect(1, false);
                    IntRect l = viewState.renderer.getPageRect(getNumPages(), false);

                    if (isPdfReady()) {
                        // Along the paging axis the range runs from the first page to the last
                        // page. Along the other axis it covers only the current page. Each edge
                        // gets a margin of half the leftover view space, but at least 5px.
                        minx = f.x - Math.max((vw - f.width) / 2, 5);
                        maxx = l.x + l.width + Math.max((vw - l.width) / 2, 5) - vw;
                        maxx = Math.max(0, maxx);

                        miny = ir.y - Math.max((vh - ir.height) / 2, 5);
                        maxy = ir.y + ir.height + Math.max((vh - ir.height) / 2, 5) - vh;
                        maxy = Math.max(0, maxy);
                    } else {
                        minx = ir.x - Math.max((vw - ir.width) / 2, 5);
                        maxx = ir.x + ir.width + Math.max((vw - ir.width) / 2, 5) - vw;
                        maxx = Math.max(0, maxx);

                        miny = f.y - Math.max((vh - f.height) / 2, 5);
                        maxy = l.y + l.height + Math.max((vh - l.height) / 2, 5) - vh;
                        maxy = Math.max(0, maxy);
                    }
                }
            } else {
                IntRect firstRect = viewState.renderer.getPageRect(viewState.currentPage, false);
                if (isPdfReady()) {
                    // A page narrower than the view is pinned centred. Otherwise the view is
                    // pinned only when a page edge plus its 5px margin shows inside the view. If
                    // neither edge shows, the content-size bounds from above stay in force.
                    if (firstRect.width <= vw) {
                        minx = firstRect.x - ((vw - firstRect.width) / 2);
                        maxx = minx;
                    } else if (firstRect.x - 5 > viewState.scrollPos.x) {
                        minx = firstRect.x - 5;
                        maxx = minx;
                    } else if (firstRect.x + firstRect.width + 5 < viewState.scrollPos.x + vw) {
                        maxx = firstRect.x + firstRect.width + 5 - vw;
                        minx = maxx;
                    }

                    miny = firstRect.y - Math.max((vh - firstRect.height) / 2, 5);
                    maxy = firstRect.y + firstRect.height + Math.max((vh - firstRect.height) / 2, 5) - vh;
                } else {
                    minx = firstRect.x - Math.max((vw - firstRect.width) / 2, 5);
                    maxx = firstRect.x + firstRect.width + Math.max((vw - firstRect.width) / 2, 5) - vw;
                    
                    if (firstRect.height <= vh) {
                        miny = firstRect.y - (vh - firstRect.height) / 2;
                        maxy = miny;
                    } else if (firstRect.y - 5 > viewState.scrollPos.y) {
                        miny = firstRect.y - 5;
                        maxy = miny;                        
                    } else if (firstRect.y + firstRect.height + 5 < viewState.scrollPos.y + vh) {
                        maxy = firstRect.y + firstRect.height + 5 - vh;
                        miny = maxy;                    
                    }
                }
            }
        }
        
        // With an annotation layer active, vertical movement is confined to the current page plus
        // the page gap. While the scroller runs, the range is widened to include scrollTo.y so the
        // animation can reach its end.
        if (scrollTo != null) {
            int layer = annotHandler.getLayer();
            if (layer > 0 && isPdfReady()) {
                IntRect firstRect = viewState.renderer.getPageRect(viewState.currentPage, false);
                if (firstRect.height < vh) {
                    miny = (getHeight() - vh)/2;
                    maxy = (getHeight() - vh)/2;
                } else {
                    miny = firstRect.y - viewState.renderer.pageGapY;
                    maxy = firstRect.y + firstRect.height  + viewState.renderer.pageGapY + 4 - vh;
                }
                
                if (scroller.active) {
                    miny = Math.min(scrollTo.y, miny);
                    maxy = Math.max(scrollTo.y, maxy);
                }
            } else if (layer == 0 && isDocumentBusy()) {
                maxy = Math.max(scrollTo.y, maxy);
            }
        }
        
        // X is clamped against minx first, so if minx ends up above maxx the lower bound wins. The
        // same holds for y below.
        if (viewState.scrollPos.x < minx) {
            viewState.scrollPos.x = minx;
        } else if (viewState.scrollPos.x > maxx) {
            viewState.scrollPos.x = maxx;
        }

        if (viewState.scrollPos.y < miny) {
            viewState.scrollPos.y = miny;
        } else if (viewState.scrollPos.y > maxy) {
            viewState.scrollPos.y = maxy;
        }
    }

    
    public void zoomIn() {
        // A result of -1 leaves the zoom unchanged.
        int zoom = getClampedScroll(-1, true);
        if (zoom != -1) {
            performZoom(zoom);
        }
    }

    
    public void zoomOut() {
        int zoom = getClampedScroll(-1, false);
        if (zoom != -1) {
            performZoom(zoom);
        }
    }

  private boolean animating;

  private Point selectionEnd = new Point();

  private BlockNode highlight;

  // for Animation
  private int gestureMode = 0x00;

  private Bitmap bitmapFront;

  private Point animPoint = new Point();

  private Point curlOrigin2 = new Point();

  private long firstDrawTime = -1L;

  /**
   * When a document is open, this redraws in order: layout after a size, orientation or rotation
   * change, page contents, annotations, highlights, selection, cursor, page curl. Otherwise it
   * draws a blank page and may retry loading or show the load error.
   */
  @Override
  protected void onDraw(Canvas canvas) {
    int canvasWidth = getWidth();
    int canvasHeight = getHeight();
    // A view with no size draws nothing, including scroll bars.
    if(canvasWidth <= 0 || canvasHeight <= 0) return;

    // draw the whole by the page matrix
    boolean contMode = false;
    if(viewState != null && viewState.opened && viewState.renderer != null) {
      // refresh before start painting
      boolean showAnnots = AnnotationPrefs.isCommentsVisible(context) && !viewState.reflowMode;
      PageRenderer renderer = viewState.renderer;
      // Toggling annotation visibility marks the whole view dirty so the renderer repaints every
      // page area.
      if (renderer.annotsShown != showAnnots) {
        renderer.dirtyRects.addElement(new IntRect(0, 0, renderer.viewWidth, renderer.viewHeight));
        renderer.annotsShown = showAnnots;
      }
      // The render thread draws the annotations into the pages as the render options say: Show
      // and Hide comments draw the pages again.
      PageAnnotation options = viewState.document.getRenderOptions();
      if (options.isAnnotationsShown() != AnnotationPrefs.isCommentsVisible(context)) {
        viewState.document.setRenderOptions(options.withAnnotations(!options.isAnnotationsShown()));
      }

      // An orientation of 0 counts as not yet recorded, so the first draw never reports a change.
      // The current value is stored right after for the next frame.
      boolean orientationChanged = (viewState.renderer.orientation != 0 && viewState.renderer.orientation != resources.getConfiguration().orientation);
      viewState.renderer.orientation = resources.getConfiguration().orientation;

      boolean sizeChanged = canvasWidth != viewState.renderer.viewWidth || canvasHeight != viewState.renderer.viewHeight;

      boolean rotationChanged = viewState.rotation != viewState.renderer.rotation;

      if (orientationChanged || sizeChanged || rotationChanged) {
        boolean atTargetPage = isAtTargetPage();
        //////point of screen change///////
        IntRect targetPageRectBeforeResize = viewState.renderer.getPageRect(viewState.currentPage, false);
        PdfPoint offsetInTargetPageBeforeResize = new PdfPoint(
            viewState.scrollPos.x - targetPageRectBeforeResize.x,
            viewState.scrollPos.y - targetPageRectBeforeResize.y);
        //to distinguish between this landscape and each other's landscape(by rotated degrees)
        if(rotationChanged){
          renderer=viewState.renderer;
          int rotatedDegrees = viewState.rotation;
          if(renderer.rotation!=rotatedDegrees){
            // The order matters: reset, set the new rotation, lay out pages, update bounds, then
            // invalidate, so the layout uses the new rotation.
            renderer.reset(true);
            renderer.rotation=rotatedDegrees;
            renderer.layoutPages();
            renderer.updateBounds();
            renderer.invalidateAll();
          }
        }
        viewState.renderer.setViewSize(canvasWidth, canvasHeight);

        viewState.renderer.setBackground(getBackgroundDrawable());

        int zoom = 1;
        if(viewState.reflowMode) {
          zoom = viewState.reflowZoom;
        } else if(atTargetPage) {
          if(isLtrPageMode()) {
            // refreshes zoom to fit-width
            zoom = viewState.renderer.fitWidthZoom(viewState.currentPage);
          } else {
            // refreshes zoom to fit-page
            zoom = viewState.renderer.fitPageZoom();
          }
        } else {
          // A stored zoom is kept only when it is above 1000; anything else falls back to 1.
          zoom = viewState.zoom > 1000 && viewState.zoom != 0? viewState.zoom: 1;
        }
        calcView(viewState.reflowMode, zoom, null, 0);

        // refreshes view position
        if (viewState.renderer.pageAt((PdfPoint)null) != viewState.currentPage) {
          IntRect rc = viewState.renderer.getPageRect(viewState.currentPage, false);
          viewState.scrollPos.x = rc.x + rc.width / 2 - getWidth() / 2;
          viewState.scrollPos.y = rc.y + rc.height / 2 - getViewHeight() / 2;
        } else if(viewState.reflowMode && sizeChanged) {
          //brief view approach
          IntRect targetPageRect = viewState.renderer.getPageRect(viewState.currentPage, false);
          if(isPdfReady()) {
            // The long cast keeps width times offset from overflowing int before the divide. The
            // new x keeps the same fraction across the page: old width 1000, offset 250, new width
            // 1200 gives 300 past the new left edge.
            viewState.scrollPos.x = targetPageRect.x + (int)(((long)targetPageRect.width * offsetInTargetPageBeforeResize.x) / targetPageRectBeforeResize.width);
            viewState.scrollPos.y = 0;
          } else {
            viewState.scrollPos.x = 0;
            viewState.scrollPos.y = targetPageRect.y + (int)(((long)targetPageRect.height * offsetInTargetPageBeforeResize.y) / targetPageRectBeforeResize.height);
          }
        }
        // ensures position validity.
        clampScrollPosition(null, false);
      }

      // Draws basic contents
      boolean showContents = !fullScreenMode && gestureMode==0 && (viewState.reflowMode || viewState.showAllContent || viewState.document.isPageLoaded(viewState.currentPage) || viewState.document.getVisiblePage() == 0);
      // While the curl animates, page contents are drawn only in brief view.
      if(animating) showContents = viewState.reflowMode;
      contMode = scroller.active && inContinuousViewMode();
      viewState.renderer.draw(canvas, viewState.scrollPos, getPageMsg(), showContents, contMode);
      RenderScreen rs = (RenderScreen)context;
      // The scroll indicator is refreshed only in the "cont" view mode, during continuous
      // scrolling with scroll bars or in brief view.
      if(rs != null && rs.pdfScrollView != null && (contMode && drawScrollBars || viewState.reflowMode) && AnnotationPrefs.getLayoutMode(context).equalsIgnoreCase("cont")){
        rs.pdfScrollView.invalidate();
      }
      // Kind 4 draws the handler first so annotations appear above it. Otherwise the handler draws
      // over the annotations.
      if(showAnnots) {
        if(annotHandler.getKind()==4){
          annotHandler.draw(canvas);
          viewState.renderer.drawAnnotations(canvas);
        } else {
          viewState.renderer.drawAnnotations(canvas);
          annotHandler.draw(canvas);
        }
      } else {
        annotHandler.draw(canvas);
      }

      annotHandler.drawOverlay(canvas);

      // Draws find highlight
      if(findManager.searching) {
        int index = findManager.matchIndex;
        for (int i=0, size=findManager.getMatchCount(); i<size; i++) {
          BlockItem item = findManager.getMatch(i);
          drawHighlight(canvas, viewState.currentPage, item, findColor, i == index);
        }
      } else if(findRange != null && viewState != null) {
        // When no search is running, only the single find range is highlighted, and only if it
        // resolves to an item.
        BlockItem item = viewState.document.getRangeBlock(findRange, false, viewState.reflowMode, mode, true);
        if(item != null) {
          drawHighlight(canvas, mode, item, findColor, true);
        }
      }

      // Draw TTS highlight
      int ttsFocus = focusedIndex;
      boolean ttsBlink = blinkOn;
      if (pageCache.hasBlocks()&& ttsFocus!=-1) {
        drawHighlight(canvas, viewState.currentPage, pageCache.getBlockAt(ttsFocus), 0xE77921, ttsBlink);
      }
      // Block and selection highlights are skipped with the legacy renderer below API 21.
      if(!(FileTypes.isLowEndDevice(context)&&Build.VERSION.SDK_INT<21)){
        // draw block highlight
        if (highlight != null) {
          Paint highlightPaint = new Paint();
          highlightPaint.setColor(0xffa8cdf1);
          highlightPaint.setStyle(Paint.Style.FILL);
          highlightPaint.setXfermode(new PorterDuffXfermode(
              PorterDuff.Mode.MULTIPLY));

          // Brief view highlights the block's inner bounds; the normal view uses its outer bounds.
          IntRect rect =
              viewState.reflowMode ? new IntRect(highlight.innerLeft,
                  highlight.innerTop, highlight.innerRight
                      - highlight.innerLeft, highlight.innerBottom
                      - highlight.innerTop) : new IntRect(highlight.left,
                          highlight.top, highlight.right - highlight.left,
                          highlight.bottom - highlight.top);
          canvas.drawRect(this.getScreenRect(viewState.currentPage, rect), highlightPaint);
        } else if (textSelection != null) {
          BlockItem item =
              viewState.document.getBlockItem(textSelection, false,
                  viewState.reflowMode, viewState.currentPage);
          if (item != null&&item.kind==1) {
            // get selection box bounds
            Region bounds = new Region();
            for (Enumeration<IntRect> e = item.elements.elements(); e
                .hasMoreElements();) {
              IntRect rect = e.nextElement();
              Rect bound =
                  new Rect(rect.x, rect.y, rect.x + rect.width, rect.y + rect.height + 10);
              bounds.union(bound);
            }

            // adjust highlight color by context
            TypedValue value = new TypedValue();
            this.getContext().getTheme().resolveAttribute(
                android.R.attr.textColorHighlight, value, true);
            int highlightResId = value.resourceId;
            int highlightColor = resources.getColor(highlightResId);

            // set color
            Paint selectionPaint = new Paint();
            selectionPaint.setColor(highlightColor);
            selectionPaint.setStyle(Paint.Style.FILL);
            selectionPaint.setXfermode(new PorterDuffXfermode(
                PorterDuff.Mode.DARKEN));

            // get path, then draw
            Path path = bounds.getBoundaryPath();
            path.transform(this.getPageMatrix(viewState.currentPage));
            selectionPaint.setColor(Color.parseColor("#6633b5e5"));
            canvas.drawPath(path, selectionPaint);
            // The stored region stays in page coordinates; only the path was transformed to screen
            // space.
            selectionRegion = bounds;
            // draw frame
            selectionPaint.setStyle(Paint.Style.STROKE);
            // The xfermode is cleared so the frame stroke is drawn normally, without the DARKEN
            // blend used for the fill.
            selectionPaint.setXfermode(null);
            canvas.drawPath(path, selectionPaint);
            if(viewState.showHandles && selectionMode != 7){
              if(startHandle != null){
                Paint startPaint = new Paint();
                startPaint.setStyle(Paint.Style.FILL);
                startPaint.setColor(0xff2ea9ff);
                startPaint.setStrokeWidth(AppUtils.spToPixels(context, 1));
                // These two shifts move the handle bitmaps left so they line up with the selection
                // edge. For width 48, the start shift is (3552 + 73) / 94 = 38 and the end shift
                // is 48 - 38 = 10.
                int startYCompens = (startHandle.getWidth()*74 + 73)/94;
                int endYCompens = startHandle.getWidth() - startYCompens;
                IntRect start = item.elements.firstElement();
                IntRect end = item.elements.lastElement();
                Point startLeft = new Point(start.x, start.y);
                Point startRight = new Point(start.x, start.y + start.height);
                Point endLeft = new Point(end.x + end.width, end.y);
                Point endRight = new Point(end.x + end.width, end.y + end.height);
                // Only the handle nearer to selectionEnd is drawn. The distance is measured to the
                // bottom end of each edge line, and a tie picks the start handle.
                double startDist = Math.sqrt(Math.pow((double)(selectionEnd.x - startLeft.x), 2) + Math.pow((double)(selectionEnd.y - startRight.y), 2));
                double endDist = Math.sqrt(Math.pow((double)(selectionEnd.x - endLeft.x), 2) + Math.pow((double)(selectionEnd.y - endRight.y), 2));
                if(startDist <= endDist){
                  startLeft = getScreenPoint(viewState.currentPage, startLeft.x, startLeft.y);
                  startRight = getScreenPoint(viewState.currentPage, startRight.x, startRight.y);
                  canvas.drawLine(startLeft.x, startLeft.y, startRight.x, startRight.y, startPaint);
                  canvas.drawBitmap(startHandle, startRight.x - startYCompens, startRight.y, startPaint);
                }else{
                  endLeft = getScreenPoint(viewState.currentPage, endLeft.x, endLeft.y);
                  endRight = getScreenPoint(viewState.currentPage, endRight.x, endRight.y);
                  canvas.drawLine(endLeft.x, endLeft.y, endRight.x, endRight.y, startPaint);
                  canvas.drawBitmap(endHandle, endRight.x - endYCompens, endRight.y, startPaint);
                }
              }else{
                // The handle circle radius is a fraction of the screen DPI: 240 dpi gives 10 px.
                int y = this.getScreenDPI()/24;

                // draw a edge of leftupper
                Paint leftUpperPaint = new Paint();
                leftUpperPaint.setStyle(Paint.Style.FILL);
                leftUpperPaint.setColor(0xffff9900);
                Point leftUpperSpotNodeRect;
                IntRect head = item.elements.firstElement();

                // A zero first y offset, or brief view, draws the edge as a vertical bar.
                // Otherwise it is a horizontal bar with the knob placed to its right.
                if(viewState.reflowMode || item.yOffsets.firstElement().intValue() == 0){ //Horizontal
                  Point topLeft = getScreenPoint(viewState.currentPage, head.x, head.y);
                  Point bottomLeft = getScreenPoint(viewState.currentPage, head.x, head.y+head.height - 1);
                  // The bar is 3 px wide, 1.5 px each side of the edge.
                  canvas.drawRect(topLeft.x - 1.5f, topLeft.y, topLeft.x + 1.5f, bottomLeft.y, leftUpperPaint); //drawing a line
                  leftUpperSpotNodeRect = new Point(topLeft.x, topLeft.y-y);//selection-spot node position from drawing line
                }else{
                  Point leftStart = getScreenPoint(viewState.currentPage, head.x, head.y);
                  Point leftEnd = getScreenPoint(viewState.currentPage, head.x+head.width-1, head.y);
                  canvas.drawRect(leftStart.x, leftStart.y - 1.5f, leftEnd.x, leftStart.y + 1.5f, leftUpperPaint); //drawing a line
                  leftUpperSpotNodeRect = new Point(leftEnd.x+y, leftEnd.y);//selection-spot node position from drawing line
                }

                // The gradient center sits y/2 above the circle center, so the light part is
                // toward the top.
                RadialGradient leftUpperSpotNodeGradiant = new RadialGradient(
                    leftUpperSpotNodeRect.x, leftUpperSpotNodeRect.y-y/2,
                    y, 0xffffcc00, 0xffff9900, Shader.TileMode.CLAMP);
                leftUpperPaint.setShader(leftUpperSpotNodeGradiant);
                canvas.drawCircle(leftUpperSpotNodeRect.x, leftUpperSpotNodeRect.y, y, leftUpperPaint);
                leftUpperPaint.setShader(null);
                leftUpperPaint.setColor(0xffffffff);
                leftUpperPaint.setStyle(Paint.Style.STROKE);
                leftUpperPaint.setShadowLayer(2,0,2,0xff888888);
                leftUpperPaint.setStrokeWidth(2);
                canvas.drawCircle(leftUpperSpotNodeRect.x, leftUpperSpotNodeRect.y,
                    y, leftUpperPaint);
                // The shadow layer is cleared so it does not stay on this paint after the outline.
                leftUpperPaint.clearShadowLayer();

                // draw a edge of rightbottom
                Paint rightBottomPaint = new Paint();
                rightBottomPaint.setStyle(Paint.Style.FILL);
                rightBottomPaint.setColor(0xffff9900);
                Point rightBottomSpotNodeRect;
                IntRect tail = item.elements.lastElement();
                if(viewState.reflowMode || item.yOffsets.lastElement().intValue() == 0){ //Horizontal
                  Point topRight = getScreenPoint(viewState.currentPage, tail.x+tail.width - 1, tail.y);
                  Point bottomRight = getScreenPoint(viewState.currentPage, tail.x+tail.width - 1, tail.y + tail.height - 1);
                  canvas.drawRect(
                      topRight.x - 1.5f, topRight.y,
                      topRight.x + 1.5f, bottomRight.y, rightBottomPaint);
                  rightBottomSpotNodeRect = new Point(bottomRight.x, bottomRight.y+y);
                }else{
                  Point rightStart = getScreenPoint(viewState.currentPage, tail.x, tail.y + tail.height - 1);
                  Point rightEnd = getScreenPoint(viewState.currentPage, tail.x+tail.width-1, tail.y + tail.height - 1);
                  canvas.drawRect(rightStart.x, rightStart.y - 1.5f, rightEnd.x, rightStart.y + 1.5f, rightBottomPaint); //drawing a line
                  rightBottomSpotNodeRect = new Point(rightStart.x-y, rightStart.y);
                }

                RadialGradient rightBottomSpotNodeGradiant = new RadialGradient(rightBottomSpotNodeRect.x, rightBottomSpotNodeRect.y-y/2,
                    y, 0xffffcc00, 0xffff9900, Shader.TileMode.CLAMP);
                rightBottomPaint.setShader(rightBottomSpotNodeGradiant);
                canvas.drawCircle(rightBottomSpotNodeRect.x, rightBottomSpotNodeRect.y, y, rightBottomPaint);
                rightBottomPaint.setShader(null);
                rightBottomPaint.setColor(0xffffffff);
                rightBottomPaint.setStyle(Paint.Style.STROKE);
                rightBottomPaint.setShadowLayer(2,0,2,0xff888888);
                rightBottomPaint.setStrokeWidth(2);
                canvas.drawCircle(rightBottomSpotNodeRect.x, rightBottomSpotNodeRect.y, y, rightBottomPaint);
                rightBottomPaint.clearShadowLayer();
              }
            }
          }
        }
      }

      // draws the text cursor
      if(selectionMode == 6 || selectionMode == 7) {
        Bitmap cursor = BitmapFactory.decodeResource(resources, R.drawable.tfp_cur_select_text);
        Point cursorPoint = getScreenPoint(viewState.currentPage, selectionEnd.x, selectionEnd.y);
        int cursorWidth = cursor.getWidth();
        int cursorHeight = cursor.getHeight();
        int halfWidth = cursorWidth / 2;
        int cursorLeft = cursorPoint.x - halfWidth;
        int halfHeight = cursorHeight / 2;
        int cursorTop = cursorPoint.y - halfHeight;
        // For any rotation other than 0 or 180, the cursor is turned 90 degrees about its own
        // center and then moved so it stays centered on the point.
        if(viewState.rotation != 0 && viewState.rotation != 180) {
          Matrix matrix = new Matrix();
          matrix.postRotate(90.0f, halfWidth, halfHeight);
          matrix.postTranslate(cursorLeft, cursorTop);
          canvas.drawBitmap(cursor, matrix, null);
        } else {
          canvas.drawBitmap(cursor, cursorLeft, cursorTop, null);
        }
      }

      // draws the page curl
      if(animating) {
        // The drag point is clamped into the page rect, x to at most right - 1. This changes the
        // field itself, so the clamped value stays for later frames.
        if(animPoint.x >= animRect.right) {
          animPoint.x = (int) animRect.right - 1;
        }
        if(animPoint.y < animRect.top) {
          animPoint.y = (int) animRect.top;
        } else if(animPoint.y > animRect.bottom) {
          animPoint.y = (int) animRect.bottom;
        }
        Paint curlPaint = new Paint();
        curlPaint.setAntiAlias(true);
        PointF corner = new PointF(animRect.right, curlOrigin2.y);
        PointF mid = new PointF((corner.x + animPoint.x) / 2.0f, (corner.y + animPoint.y) / 2.0f);
        // slope of the fold line, perpendicular to the drag direction
        float dy = corner.y - animPoint.y;
        // A zero dy or dx is replaced by 0.001 so neither division is by zero. The slope is
        // -dx/dy, perpendicular to the drag: corner (100,0), drag point (60,30) gives dy -30, dx
        // -40, slope -1.333.
        float safeDy = dy == 0.0f ? 0.001f : dy;
        float dx = animPoint.x - corner.x;
        float slope = -1.0f / (safeDy / (dx == 0.0f ? 0.001f : dx));

        // where the fold line crosses the page edges
        float topX = mid.x + (mid.y - animRect.top) / slope;
        PointF topHit;
        if(topX >= animRect.left && topX <= animRect.right) {
          topHit = new PointF(topX, animRect.top);
        } else {
          topHit = null;
        }
        float bottomX = mid.x + (mid.y - animRect.bottom) / slope;
        PointF bottomHit;
        if(bottomX >= animRect.left && bottomX <= animRect.right) {
          bottomHit = new PointF(bottomX, animRect.bottom);
        } else {
          bottomHit = null;
        }
        float leftY = mid.y + (mid.x - animRect.left) * slope;
        PointF leftHit;
        if(leftY >= animRect.top && leftY <= animRect.bottom) {
          leftHit = new PointF(animRect.left, leftY);
        } else {
          leftHit = null;
        }
        float rightY = mid.y + (mid.x - animRect.right) * slope;
        PointF rightHit;
        if(rightY >= animRect.top && rightY <= animRect.bottom) {
          rightHit = new PointF(animRect.right, rightY);
        } else {
          rightHit = null;
        }

        // page corners mirrored over the fold line
        PointF projTopLeft = projectPoint(mid.x, mid.y, animRect.left, leftY, animRect.left, animRect.top);
        // Each fold point is the corner reflected through the point returned by projectPoint, that
        // is 2 * proj - corner on both axes.
        PointF foldTopLeft = new PointF(projTopLeft.x - (animRect.left - projTopLeft.x), projTopLeft.y + (projTopLeft.y - animRect.top));
        PointF projTopRight = projectPoint(mid.x, mid.y, topX, animRect.top, animRect.right, animRect.top);
        PointF foldTopRight = new PointF(projTopRight.x - (animRect.right - projTopRight.x), projTopRight.y + (projTopRight.y - animRect.top));
        PointF projBottomRight = projectPoint(mid.x, mid.y, bottomX, animRect.bottom, animRect.right, animRect.bottom);
        PointF foldBottomRight = new PointF(projBottomRight.x - (animRect.right - projBottomRight.x), projBottomRight.y + (projBottomRight.y - animRect.bottom));
        PointF projBottomLeft = projectPoint(mid.x, mid.y, bottomX, animRect.bottom, animRect.left, animRect.bottom);
        PointF foldBottomLeft = new PointF(projBottomLeft.x - (animRect.left - projBottomLeft.x), projBottomLeft.y + (projBottomLeft.y - animRect.bottom));

        // These flags pick which mirrored corners close the flap polygon; a bottom-left or
        // top-left corner is added only when the fold meets the left edge, chosen by the sign of
        // the slope.
        boolean addTopRight = (leftHit != null || topHit != null) && foldTopRight.x <= animRect.right;
        boolean addBottomRight = (leftHit != null || bottomHit != null) && foldBottomRight.x <= animRect.right;
        boolean addBottomLeft = leftHit != null && !(slope <= 0.0f);
        boolean addTopLeft = leftHit != null && slope <= 0.0f;

        // flatPath: the part of the page still lying flat; foldPath: the folded-over flap
        Path foldPath;
        Path flatPath;
        PointF lineStart;
        PointF lineEnd;
        // The cases depend on which two page edges the fold line crosses. flatPath is the part
        // still lying flat and foldPath starts along the fold line; their order matters because
        // lineStart and lineEnd feed the shadow below.
        if(topHit != null && bottomHit != null) {
          flatPath = new Path();
          flatPath.moveTo(animRect.left, animRect.top);
          flatPath.lineTo(topHit.x, animRect.top);
          flatPath.lineTo(bottomHit.x, animRect.bottom);
          flatPath.lineTo(animRect.left, animRect.bottom);
          foldPath = new Path();
          foldPath.moveTo(topHit.x, topHit.y);
          foldPath.lineTo(bottomHit.x, bottomHit.y);
          lineStart = topHit;
          lineEnd = bottomHit;
        } else if(topHit != null && rightHit != null) {
          flatPath = new Path();
          flatPath.moveTo(animRect.left, animRect.top);
          flatPath.lineTo(topHit.x, animRect.top);
          flatPath.lineTo(animRect.right, rightHit.y);
          flatPath.lineTo(animRect.right, animRect.bottom);
          flatPath.lineTo(animRect.left, animRect.bottom);
          foldPath = new Path();
          foldPath.moveTo(topHit.x, topHit.y);
          foldPath.lineTo(rightHit.x, rightHit.y);
          lineStart = topHit;
          lineEnd = rightHit;
        } else if(topHit != null && leftHit != null) {
          flatPath = new Path();
          flatPath.moveTo(animRect.left, animRect.top);
          flatPath.lineTo(topHit.x, animRect.top);
          flatPath.lineTo(animRect.left, leftHit.y);
          foldPath = new Path();
          foldPath.moveTo(topHit.x, topHit.y);
          foldPath.lineTo(leftHit.x, leftHit.y);
          lineStart = topHit;
          lineEnd = leftHit;
        } else if(rightHit != null && bottomHit != null) {
          flatPath = new Path();
          flatPath.moveTo(animRect.left, animRect.top);
          flatPath.lineTo(animRect.right, animRect.top);
          flatPath.lineTo(animRect.right, rightHit.y);
          flatPath.lineTo(bottomHit.x, animRect.bottom);
          flatPath.lineTo(animRect.left, animRect.bottom);
          foldPath = new Path();
          foldPath.moveTo(rightHit.x, rightHit.y);
          foldPath.lineTo(bottomHit.x, bottomHit.y);
          lineStart = rightHit;
          lineEnd = bottomHit;
        } else if(leftHit != null && rightHit != null) {
          flatPath = new Path();
          foldPath = new Path();
          if(addBottomLeft) {
            flatPath.moveTo(animRect.left, animRect.top);
            flatPath.lineTo(animRect.right, animRect.top);
            flatPath.lineTo(animRect.right, rightHit.y);
            flatPath.lineTo(animRect.left, leftHit.y);
            foldPath.moveTo(rightHit.x, rightHit.y);
            foldPath.lineTo(leftHit.x, leftHit.y);
          } else {
            flatPath.moveTo(animRect.left, leftHit.y);
            flatPath.lineTo(animRect.right, rightHit.y);
            flatPath.lineTo(animRect.right, animRect.bottom);
            flatPath.lineTo(animRect.left, animRect.bottom);
            foldPath.moveTo(leftHit.x, leftHit.y);
            foldPath.lineTo(rightHit.x, rightHit.y);
          }
          lineStart = leftHit;
          lineEnd = rightHit;
        } else if(leftHit == null || bottomHit == null) {
          lineStart = null;
          lineEnd = null;
          foldPath = null;
          flatPath = null;
        } else {
          flatPath = new Path();
          flatPath.moveTo(animRect.left, leftHit.y);
          flatPath.lineTo(bottomHit.x, animRect.bottom);
          flatPath.lineTo(animRect.left, animRect.bottom);
          foldPath = new Path();
          foldPath.moveTo(leftHit.x, leftHit.y);
          foldPath.lineTo(bottomHit.x, bottomHit.y);
          lineStart = leftHit;
          lineEnd = bottomHit;
        }

        if(flatPath != null && foldPath != null) {
          flatPath.close();
          if(addBottomLeft) {
            foldPath.lineTo(foldBottomLeft.x, foldBottomLeft.y);
          }
          if(addBottomRight) {
            foldPath.lineTo(foldBottomRight.x, foldBottomRight.y);
          }
          if(addTopRight) {
            foldPath.lineTo(foldTopRight.x, foldTopRight.y);
          }
          if(addTopLeft) {
            foldPath.lineTo(foldTopLeft.x, foldTopLeft.y);
          }
          foldPath.close();
          // The back page goes in first so that the front page, clipped to the flat part, covers
          // it everywhere except under the flap.
          canvas.drawBitmap(backBitmap, 0.0f, 0.0f, curlPaint);
          canvas.save();
          canvas.clipPath(flatPath);
          canvas.drawBitmap(bitmapFront, 0.0f, 0.0f, curlPaint);
          canvas.restore();

          // maps the page onto the mirrored flap
          Matrix matrix = new Matrix();
          // This maps the four page corners onto their mirrored positions, so the front bitmap is
          // drawn flipped onto the flap.
          matrix.setPolyToPoly(new float[]{animRect.right, animRect.top, animRect.left, animRect.top, animRect.left, animRect.bottom,
              animRect.right, animRect.bottom}, 0,
              new float[]{foldTopRight.x, foldTopRight.y, foldTopLeft.x, foldTopLeft.y, foldBottomLeft.x, foldBottomLeft.y, foldBottomRight.x, foldBottomRight.y}, 0, 4);
          curlPaint.setStyle(Paint.Style.FILL);
          curlPaint.setColor(0xffffffff);
          // The flap is filled white and the front image is laid over it at alpha 48 of 255, so it
          // only shows faintly. Alpha goes back to 255 before the outline stroke.
          canvas.drawPath(foldPath, curlPaint);
          curlPaint.setAlpha(48);
          canvas.save();
          canvas.clipPath(foldPath);
          canvas.drawBitmap(bitmapFront, matrix, curlPaint);
          curlPaint.setAlpha(255);
          canvas.restore();
          curlPaint.setColor(0xff000000);
          curlPaint.setStyle(Paint.Style.STROKE);
          canvas.drawPath(foldPath, curlPaint);

          // shadow along the fold line
          Path shadowPath = new Path();
          double angle;
          // A vertical fold line gets angle PI, which gives a purely horizontal offset. Otherwise
          // the angle is perpendicular to the line, and the band reaches 8 px to each side of it.
          if(lineStart.x == lineEnd.x) {
            angle = Math.PI;
          } else {
            float lineDx = lineEnd.x - lineStart.x;
            angle = Math.atan((lineEnd.y - lineStart.y) / lineDx) + Math.PI / 2;
          }
          float offsetX = (float) Math.cos(angle) * 8.0f;
          float offsetY = (float) Math.sin(angle) * 8.0f;
          shadowPath.moveTo(lineStart.x - offsetX, lineStart.y - offsetY);
          shadowPath.lineTo(lineEnd.x - offsetX, lineEnd.y - offsetY);
          shadowPath.lineTo(lineEnd.x + offsetX, lineEnd.y + offsetY);
          shadowPath.lineTo(lineStart.x + offsetX, lineStart.y + offsetY);
          shadowPath.close();
          canvas.save();
          // The shadow is clipped to the page rect outside the flat part, plus the flap. It
          // therefore falls only on the uncovered back page and the flap.
          canvas.clipRect(animRect);
          canvas.clipPath(flatPath, Region.Op.DIFFERENCE);
          canvas.clipPath(foldPath, Region.Op.UNION);
          curlPaint.setColor(0xff888888);
          curlPaint.setMaskFilter(new BlurMaskFilter(8.0f, BlurMaskFilter.Blur.NORMAL));
          curlPaint.setStyle(Paint.Style.FILL);
          canvas.drawPath(shadowPath, curlPaint);
          canvas.restore();
        }
      }

      if(DrawMonitor.isActive()) {
        long currentTime = System.currentTimeMillis();
        // A negative value means no draw has been timed yet. After 1500 ms from that first draw,
        // every later draw reports, since nothing resets the time.
        if(firstDrawTime < 0L) {
          firstDrawTime = currentTime;
        } else if(currentTime - firstDrawTime > 1500L) {
          DrawMonitor.report(getContext());
        }
      }
    }else{
    	Paint paint = new Paint();
    	paint.setColor(0xFFFFFFFF);
      // draws without page contents
      Rect rc = new Rect(0, 0, canvasWidth, canvasHeight);
      canvas.drawRect(rc, paint);

      if(viewState != null) {
        // The flag is cleared before retrying so each request retries once. An opened document
        // asks its requester for an update; otherwise the file is loaded again.
        if(viewState.retryPending) {
          viewState.retryPending = false;
          if(viewState.opened) {
            // retries to load
            viewState.pageHandler.pdfUpdate(3, 0);
          } else {
            loadDoc(viewState.filePath, viewState.password);
          }
        } else if(viewState.loadFailed) {
          PageRenderer.drawMessage(canvas, rc, resources.getString(R.string.tfp_msg_err_loading_file));
        }
      }
    }

    // draw scrollbars
    if(!drawScrollBars){
      onDrawScrollBars(canvas);
    }
  }


	private boolean renderPending;

	private boolean drawEnabled = true;

	private RenderInfo renderInfo = new RenderInfo();

	private PdfPoint currentPage = new PdfPoint();

	private Point selectionStart = new Point();

	private long lastSelectTime;

	private boolean selectionActive;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event != null && viewState != null && viewState.opened) {
			// cancel toast
			if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
					&& toast != null) {
				toast.cancel();
			}

			final RenderScreen screen = (RenderScreen) getContext();

			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
				if ((getPageNum() - 1) > 0)
					scrollPageIntoView(
							getPageNum() - 1,
							true);
				return true;

			case KeyEvent.KEYCODE_DPAD_DOWN:
				// Unlike the right and page-down keys, this also shows the page toast and notifies
				// the listener.
				if (getNumPages() >= getPageNum() + 1) {
					scrollPageIntoView(
							getPageNum() + 1,
							true);
					updatePageToast(getPageNum() + 1);
					updatePageListener();
				}
				return true;

			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_PAGE_DOWN:
				if (getNumPages() >= getPageNum() + 1)
					scrollPageIntoView(
							getPageNum() + 1,
							true);
				return true;

			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_PAGE_UP:
				if ((getPageNum() - 1) > 0)
					scrollPageIntoView(
							getPageNum() - 1,
							true);
				return true;

			case KeyEvent.KEYCODE_MENU:
				if (!screen.getActionBar().isShowing()) {
					screen.fullScreener.toggle();

					// The delay gives the full-screen toggle time to take effect before the
					// options menu opens.
					screen.getWindow().getDecorView().postDelayed(new Runnable() {
						@Override
						public final void run() {
							screen.openOptionsMenu();
						}
					}, 300L);
					return true;
				}
				break;

			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				if (selectionMode == 6
						|| selectionMode == 7) {
					advanceSelection();
				} else if (focusedIndex != -1) {
					blinkOn = true;
					invalidate();
				} else
					screen.fullScreener.toggle();
				return true;

			case KeyEvent.KEYCODE_VOLUME_UP:
				if (viewState.ttsEnabled
						&& ttsState == 0) {
					// track the key so a long press can start TTS
					ttsState = 1;
					// startTracking is what makes the system call onKeyLongPress for this key, so
					// a long press can start TTS.
					event.startTracking();
					hoverActive = true;
				}
				// While the key is tracked, returning true keeps the volume change from reaching
				// the system.
				if (hoverActive)
					return true;
				break;

			case KeyEvent.KEYCODE_ZOOM_IN:
				zoomIn();
				break;

			case KeyEvent.KEYCODE_ZOOM_OUT:
				zoomOut();
				break;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
				&& ttsState == 1) {
			((RenderScreen) context).triggerTTS();
			return true;
		}
		return false;
	}

	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// When a long press has already been handled, the key-up arrives cancelled and is consumed
		// here, so no short-press action runs as well.
		if (event.isCanceled())
			return true;

		if (viewState != null) {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				hoverActive = false;
			} else {

				if (focusedIndex != -1) {
					// The link opens on key-up, after the blink turned on at key-down is cleared.
					if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
						blinkOn = false;
						invalidate(); // flush out 'blink'
						handleLinkClick(focusedIndex);
					}
				} else {
					if (keyCode == KeyEvent.KEYCODE_FORWARD_DEL && popupBar != null) {
						return true;
					}
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return backPressed();
					}
				}
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	
	public void lockToast(boolean l) {
		ignoreTouch = l;
	}

	
	@Override
	protected Parcelable onSaveInstanceState() {
		// An active search is reset and the view returns to the current page, so no half-finished
		// search is kept while the state is saved.
		if (findManager.searching && findManager.progressDialog != null) {
			findManager.reset();
			gotoPage(viewState.currentPage, null, false, true);
		}
		((RenderScreen) getContext()).cancelToast();
		this.saveRecent();
		return super.onSaveInstanceState();
	}

	
	@Override
	public boolean onDragEvent(DragEvent event) {
		// Same cleanup as the touch ACTION_UP path: clear the tool selection and refresh the
		// sibling views.
		if(event.getAction() == DragEvent.ACTION_DRAG_ENDED) {
			forceRedraw = !inContinuousViewMode();
			((AnnotTools)((Activity)context).findViewById(R.id.tfp_annot_tools)).clearSelection();			
			updateSiblingViews(true);		
			onSelectionChanged();
		}
		return super.onDragEvent(event);
	}

	@TargetApi(8)
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves events unconsumed until a layout exists and the state is ready.
		if (viewState == null || viewState.renderer == null || !viewState.opened)
			return false;

		// During an animation that is not a scroll, every event is swallowed.
		if(animating && !scrolling){
            return true;
		}
		
		if (isTTSActive(true))
			return true;
		
		int scrollX = (int)event.getX(), scrollY = (int)event.getY();
		scrollPoint.set(scrollX, scrollY);
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			forceRedraw = false;
			lastTouchTime = System.currentTimeMillis();
			// Keeps the position at touch-down so later moves can be measured against it.
			currentPage.x = viewState.scrollPos.x;
			currentPage.y = viewState.scrollPos.y;
			// In continuous mode the current page follows the page under the finger.
			if(inContinuousViewMode()) {
				PdfPoint p = new PdfPoint(scrollX, scrollY);
				int page = viewState.renderer.pageAt(p);
				if (page != viewState.currentPage)
					gotoPage(page, null, false, true);
			}
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			forceRedraw = !inContinuousViewMode();
			((AnnotTools)((Activity)context).findViewById(R.id.tfp_annot_tools)).clearSelection();
			updateSiblingViews(true);
			if(drawScrollBars){
				drawScrollBars = false;
				((RenderScreen)context).getWindow().getDecorView().post(new Runnable() {
					@Override
					public final void run() {
						((RenderScreen)context).getWindow().getDecorView().requestLayout();
					}
				});
			}
		}

		if (selectionActive) {
			// swallow the rest of the gesture until the finger goes up
			if (event.getAction() == MotionEvent.ACTION_UP) {
				selectionActive = false;
			}
			return true;
		}

		if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP 
				|| gestureMode != 0){
			longPressHandler.removeMessages(0);
		}
		
		if (popupBar != null) {
			// pass along only if it is on the popupBar view
			int[] location = new int[2];
			popupBar.getContentView().getLocationOnScreen(location);
			
			// A copy is relocated into the popup bar's own coordinates so the original event keeps
			// its screen position for the handlers below.
			MotionEvent event2 = MotionEvent.obtain(event);
			event2.setLocation(event.getRawX() - location[0], event.getRawY() - location[1]);
			
			boolean res = popupBar.getContentView().onTouchEvent(event2);
			if (res) {
				return true;
			}
		}
		
		if (annotHandler.onTouchEvent(event))
			return true;
		
		if (annotHandler.isZooming())
			resetMode(false);
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (selectionMode == 6
					|| selectionMode == 7) {
				selectionMode = 4;

				resetMode(false);
				hidePopupBar();
				invalidate();
			} else if (selectionMode == 2) {
				// check whether one of the selection handles was grabbed
				boolean handled = false;

				if (viewState.handlesEnabled) {
					delayHandler.removeMessages(0);

					// The handle hit test only runs when the selection has at least one rect.
					// Nothing is handled when it is empty.
					BlockItem cell = viewState.document.getBlockItem(
							textSelection, false, viewState.rotated,
							viewState.currentPage);

					if (cell.elements.size() > 0) {
						IntRect first = cell.elements.firstElement();
						IntRect last = cell.elements.lastElement();

						Point start = getScreenPoint(viewState.currentPage,
								first.x, first.y + first.height);
						Point end = getScreenPoint(viewState.currentPage,
								last.x + last.width, last.y + last.height);

						if (startHandle != null) {
							double distStart = Math.sqrt(Math.pow(
									selectionEnd.x - first.x, 2.0)
									+ Math.pow(selectionEnd.y
											- (first.y + first.height), 2.0));
							double distEnd = Math.sqrt(Math.pow(
									selectionEnd.x
											- (last.x + last.width), 2.0)
									+ Math.pow(selectionEnd.y
											- (last.y + last.height), 2.0));

							// offset of the handle tip inside the handle bitmap
							int delta = (startHandle.getWidth() * 74 + 73) / 94;
							Rect hs = new Rect(start.x
									- delta, start.y, 
									start.x + startHandle.getWidth() - delta, start.y
											+ startHandle.getHeight());
							Rect he = new Rect(end.x
									- startHandle.getWidth()
									+ delta, end.y, end.x + delta, end.y
									+ startHandle.getHeight());

							// Grabbing the start handle anchors the selection at the end of the
							// last rect, so the finger moves the start.
							if (distStart <= distEnd && hs.contains(scrollX, scrollY)) {
								selectionStart.x = last.x + last.width;
								selectionStart.y = last.y + last.height / 2;
								selectionEnd.x = first.x;
								selectionEnd.y = first.y + first.height / 2;
								handled = true;
							} else if (distStart > distEnd && he.contains(scrollX, scrollY)) {
								selectionStart.x = first.x;
								selectionStart.y = first.y + first.height / 2;
								selectionEnd.x = last.x + last.width;
								selectionEnd.y = last.y + last.height / 2;
								handled = true;
							}
						} else {
							// Without a handle bitmap, the grab radius scales with screen density.
							// At 240 dpi the threshold is 10 px and a touch within 40 px counts.
							int threshold = getScreenDPI() / 24;

							// Vertical text puts the handles beside the run instead of below it,
							// so the anchor points move to the rect's middle edges.
							boolean left2right = viewState.rotated ||
									 cell.yOffsets.firstElement().intValue() == 0;
							if (left2right) {
								start = getScreenPoint(viewState.currentPage,
										first.x, first.y + first.height);
								start.y += threshold;
							} else {
								start = getScreenPoint(viewState.currentPage,
										first.x + first.width, first.y);
								start.x += threshold;
							}

							boolean top2bottom = viewState.rotated ||
									cell.yOffsets.lastElement().intValue() == 0;
							if (top2bottom) {
								end = getScreenPoint(viewState.currentPage,
										last.x + last.width, last.y + last.height);
								end.y += threshold;
							} else {
								end = getScreenPoint(viewState.currentPage,
										last.x, last.y + last.height);
								end.x -= threshold;
							}

							double distStart = Math.sqrt((scrollX - start.x)
									* (scrollX - start.x) + (scrollY - start.y)
									* (scrollY - start.y));
							double distEnd = Math.sqrt((scrollX - end.x)
									* (scrollX - end.x) + (scrollY - end.y)
									* (scrollY - end.y));
							if (distStart <= threshold * 4) {
								if (left2right) {
									selectionStart.x = last.x + last.width;
									selectionStart.y = last.y + last.height / 2;
									selectionEnd.x = first.x;
									selectionEnd.y = first.y + first.height / 2;
								} else {
									selectionStart.x = last.x + last.width / 2;
									selectionStart.y = last.y + last.height;
									selectionEnd.x = first.x + first.width / 2;
									selectionEnd.y = first.y;
								}
								handled = true;
							} else if (distEnd <= threshold * 4) {
								if (top2bottom) {
									selectionStart.x = first.x;
									selectionStart.y = first.y + first.height / 2;
									selectionEnd.x = last.x + last.width;
									selectionEnd.y = last.y + last.height / 2;
								} else {
									selectionStart.x = first.x + first.width / 2;
									selectionStart.y = first.y;
									selectionEnd.x = last.x + last.width / 2;
									selectionEnd.y = last.y + last.height;
								}
								handled = true;
							}
						}

						if (handled) {
							long currTime = System.currentTimeMillis();
							// A second handle grab within the double-tap timeout swaps start and
							// end. Resetting lastSelectTime keeps a third grab from counting as
							// another double tap.
							if (currTime - lastSelectTime <= ViewConfiguration
									.getDoubleTapTimeout()) {
								doubleTapped = true;
								int x = selectionStart.x, y = selectionStart.y;
								selectionStart.x = selectionEnd.x;
								selectionStart.y = selectionEnd.y;
								selectionEnd.x = x;
								selectionEnd.y = y;
								lastSelectTime = 0; // reset
							} else {
								doubleTapped = false;
								lastSelectTime = currTime;
							}

							Point loc = getScreenPoint(viewState.currentPage,
									selectionEnd.x, selectionEnd.y);
							// Offset from the finger to the handle point. ACTION_MOVE adds it back
							// so the handle stays put relative to the finger instead of jumping
							// under it.
							selectStart.x = loc.x - scrollX;
							selectStart.y = loc.y - scrollY;

							selectionMode = 4;
							hidePopupBar();
						}
					}
				}

				if (handled)
					return true;
			}
		}

		if (selectionMode == 3) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				Point point = getPointForEvent(
						viewState.currentPage, event);
				highlight = viewState.document.blockAt(
						point, viewState.rotated, viewState.currentPage);
				if (highlight != null) {
					invalidate();
				}

			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (highlight != null) {
					Point point = getPointForEvent(
							viewState.currentPage, event);
					if (highlight != viewState.document.blockAt(
							point, viewState.rotated, viewState.currentPage)) {
						highlight = null;
						invalidate();
					}
				}

			} else if (event.getAction() == MotionEvent.ACTION_UP)
				onSelectionChanged();
			
			return true;
		}

		if (selectionMode == 4) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				Point point = getPointForEvent(
						viewState.currentPage, event);
				// A fresh drag starts as an empty selection at the touch point.
				selectionStart.x = selectionEnd.x = point.x;
				selectionStart.y = selectionEnd.y = point.y;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				Point loc = getPagePoint(viewState.currentPage, scrollX
						+ selectStart.x, scrollY + selectStart.y);
				selectionEnd.x = loc.x;
				selectionEnd.y = loc.y;
				textSelection = selectText(selectionStart,
						selectionEnd, false, viewState.rotated, false, false,
						viewState.currentPage);
				invalidate();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (textSelection != null) {
					onSelectionChanged();

					if (doubleTapped)
						delayHandler.removeMessages(0);
				} else { // no text, cancel selection handles
					selectionMode = 0;
					postInvalidate();
				}
			}
			return true;
		}

		if (selectionMode == 5) {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				invalidate();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (textSelection != null) {
					onSelectionChanged();
				} else { // no text, cancel selection handles
					selectionMode = 0;
					postInvalidate();
				}
			}
			return true;
		}
		
		// Pinch zoom is on only when the property contains "pinch", compared case-insensitively.
		// The default is "pinch".
		String multiTouch = System.getProperty("com.seltatec.zoompolicy", "pinch");
		if (multiTouch.toLowerCase(Locale.US).indexOf("pinch") >= 0)
			scaleDetector.onTouchEvent(event);
		
		// don't listen for scroll while a pinch gesture is running
		if (gestureMode == 0)
			gestureDetector.onTouchEvent(event);

		if(event.getAction() == MotionEvent.ACTION_UP){
			if (isLtrPageMode()) {
				// After a non-fling release in page mode, the view snaps to the nearest page. If
				// no scroll was needed but that page is not current, the visible page is synced
				// directly.
				if (!scroller.flinging) {
					int page = viewState.renderer.getPageAt(viewState.scrollPos);
					if (!scrollPageIntoView(page, drawEnabled)
							&& viewState.currentPage != page) {
						syncVisiblePage();
					}
				}
			} else
				syncVisiblePage();

			// Only touches that lasted longer than the tap timeout plus 50 ms schedule the menu
			// check.
			if (System.currentTimeMillis() - lastTouchTime
					> ViewConfiguration.getTapTimeout() + 50)
				scheduleMenuCheck();
		}

		return true;
	}

    private boolean RenderHelper;

    public boolean onTrackballEvent(MotionEvent event)
    {
        // While text-to-speech is active, all trackball input is consumed.
        if(isTTSActive(true))
        {
            return true;
        } 

        if(viewState == null || !viewState.opened)
            return super.onTrackballEvent(event);
        // A locked annotation tool gets the default trackball behaviour, with no selection or link
        // navigation.
        if(annotHandler.isLocked())
            return super.onTrackballEvent(event);
        // Trackball deltas are scaled by the device precision and truncated to whole steps. Small
        // motions can therefore round to 0.
        int speedX = (int)(event.getX() * event.getXPrecision());
        int speedY = (int)(event.getY() * event.getYPrecision());
        if (event.getAction() == MotionEvent.ACTION_MOVE)
        {
            if(selectionMode == 6 || selectionMode == 7)
            {
                // Moves the selection end in screen space, then converts it back to page space so
                // the motion follows the current zoom and rotation.
                Point point = getScreenPoint(viewState.currentPage, selectionEnd.x, selectionEnd.y);
                point.x += speedX;
                point.y += speedY;
                Point point1 = getPagePoint(viewState.currentPage, point.x, point.y);
                IntRect synch1 = viewState.renderer.getPageBounds(viewState.currentPage, false);
                // Clamps the end point into the page. For 90 and 270 degree rotation the page
                // width and height swap roles.
                if(point1.x < 0)
                    point1.x = 0;
                if(point1.y < 0)
                    point1.y = 0;
                if(viewState.rotation == 0 || viewState.rotation == 180)
                {
                    if(point1.x > synch1.width)
                        point1.x = synch1.width;
                    if(point1.y > synch1.height)
                        point1.y = synch1.height;
                } else
                {
                    if(point1.x > synch1.height)
                        point1.x = synch1.height;
                    if(point1.y > synch1.width)
                        point1.y = synch1.width;
                }
                selectionEnd.x = point1.x;
                selectionEnd.y = point1.y;
                // Only mode 7 has an anchored start, so only then is the text selection
                // recomputed. Mode 6 just moves the caret point.
                if(selectionMode == 7)
                    textSelection = selectText(selectionStart, selectionEnd, false, viewState.rightToLeft, false, false, viewState.currentPage);
                // Scrolls the view along with the selection point when it leaves the visible area
                // on either axis.
                if(point.x < 0 || point.x > getWidth())
                    viewState.scrollPos.x += speedX;
                if(point.y < 0 || point.y > getViewHeight())
                    viewState.scrollPos.y += speedY;
                clampScrollPosition(null, false);
                invalidate();
                return true;
            }
            boolean focusChanged = false;
            if(!annotHandler.isLocked() && pageCache.hasBlocks())
            {
                float x = event.getX();
                float y = event.getY();
                // Maps the trackball motion into page orientation so that "left" and "down" follow
                // the rotated page. In right-to-left mode the raw screen motion is used unchanged.
                if (!viewState.rightToLeft) 
                {
                    if (viewState.rotation == 90) 
                    {
                        float tmp = x;
                        x = y;
                        y = -tmp;
                    } 
                    else if (viewState.rotation == 180) 
                    {
                        x = -x;
                        y = -y;
                    } 
                    else if (viewState.rotation == 270) 
                    {
                        float tmp = x;
                        x = -y;
                        y = tmp;
                    }
                }
                boolean horizontal = Math.abs(x) > Math.abs(y);
                // 1 = left, 2 = up, 3 = right, 4 = down
                int direction = horizontal ? (x < 0 ? 1 : 3) : (y < 0 ? 2 : 4);
                int bestpos = -1;
                
                int oldFocus = focusedIndex;
                // picks the nearest visible link in the swipe direction, preferring links
                // that overlap the focused link across that direction
                if (pageCache.hasBlocks()) 
                {
                    int numBlocks = pageCache.getSize();
                    if (numBlocks != 0)
                    {
                        int refX0 = Integer.MAX_VALUE;
                        int refY0 = Integer.MAX_VALUE;
                        int refY1 = Integer.MAX_VALUE;
                        int refX1 = Integer.MAX_VALUE;
                        IntRect focusRect = null;
                        if (oldFocus != -1)
                        {
                            Vector<IntRect> focusRects = collectVisibleRects(pageCache.getBlockAt(oldFocus));
                            if (focusRects.size() != 0)
                                focusRect = focusRects.elementAt(0);
                        }
                        if (focusRect != null)
                        {
                            refX0 = focusRect.x;
                            refX1 = focusRect.x + focusRect.width;
                            refY0 = focusRect.y;
                            refY1 = focusRect.y + focusRect.height;
                        }
                        else if (direction == 3 || direction == 4)
                        {
                            refX0 = 0;
                            refX1 = 0;
                            refY0 = 0;
                            refY1 = 0;
                        }
                        int inLineDistance = Integer.MAX_VALUE, offLineDistance = Integer.MAX_VALUE;
                        int bestInLine = -1;
                        int bestOffLine = -1;
                        if(direction == 1 || direction == 3)
                        {
                            for(int k1 = 0; k1 < numBlocks; k1++)
                            {
                                int distance;
                                if(!isLinkVisible(k1))
                                    continue;
                                // Horizontal moves measure only the first rectangle of each link,
                                // even if the link spans several lines.
                                IntRect rectCandidate = pageCache.getBlockAt(k1).elements.elementAt(0);
                                if(direction == 1)
                                {
                                    distance = refX0 - (rectCandidate.x + rectCandidate.width);
                                } else
                                {
                                    distance = rectCandidate.x - refX1;
                                }
                                // The candidate must lie strictly beyond the reference edge in the
                                // swipe direction. Touching or overlapping links are skipped.
                                if(distance <= 0)
                                    continue;
                                // A candidate that overlaps the reference rectangle vertically
                                // goes into bestInLine. It is ranked only by horizontal distance and
                                // later wins over any off-row candidate.
                                if(rectCandidate.y < refY1 && refY0 < rectCandidate.y + rectCandidate.height)
                                {
                                    if(distance < inLineDistance )
                                    {
                                        inLineDistance = distance;
                                        bestInLine = k1;
                                    } 
                                } else
                                {
                                    // A candidate off the reference row is considered only when
                                    // its vertical gap is under half its horizontal distance and
                                    // under 450. Its score is then the distance plus twice the
                                    // gap, so a distance of 100 with a gap of 30 scores 160.
                                    int dy = Math.abs(rectCandidate.y - refY0);
                                    if(dy < distance / 2 && dy < 450)
                                    {
                                        distance += 2 * dy;
                                        if(distance < offLineDistance)
                                        {
                                            offLineDistance = distance;
                                            bestOffLine = k1;
                                        }
                                    }
                                }
                            }

                        } else
                        {
                            for(int k1 = 0; k1 < numBlocks; k1++)
                            {
                                Vector<IntRect> rects = collectVisibleRects(pageCache.getBlockAt(k1));
                                int rectCount = rects.size();
                                if(rectCount <= 0)
                                    continue;
                                int delta = Integer.MIN_VALUE;
                                int cv = Integer.MIN_VALUE;
                                IntRect rect = null;
                                // Takes the first visible rectangle of the link that lies past the
                                // reference edge. In right-to-left mode a downward move measures
                                // from the rectangle's bottom and an upward move from the
                                // reference bottom.
                                for(int l = 0; l < rectCount; l++)
                                {
                                    rect = rects.elementAt(l);
                                    cv = rect.y + rect.height;
                                    if(direction == 4)
                                    {
                                        if(viewState.rightToLeft)
                                        {
                                            delta = cv - refY0;
                                        } else
                                        {
                                            delta = rect.y - refY0;
                                        }
                                    } else if(viewState.rightToLeft)
                                    {
                                        delta = refY1 - rect.y;
                                    } else
                                    {
                                        delta = refY0 - rect.y;
                                    }
                                    if(delta > 0 )
                                        break;
                                }

                                // Skips links with no rectangle past the edge. In right-to-left
                                // mode it also skips links still beside or behind the focused one
                                // in reading order.
                                if(delta <= 0 || viewState.rightToLeft && (direction == 4 ? refY1 > rect.y && refX0 >= rect.x : refY0 < cv && refX0 <= rect.x))
                                    continue;
                                // Links that overlap the reference horizontally are preferred over
                                // links in other columns, as in the horizontal case.
                                if(rect.x < refX1 && rect.x + rect.width > refX0)
                                {
                                    if(delta < inLineDistance)
                                    {
                                        inLineDistance = delta;
                                        bestInLine = k1;
                                    }
                                } else if(delta < offLineDistance)
                                {
                                    offLineDistance = delta;
                                    bestOffLine = k1;
                                }
                            }

                        }
                        // An overlapping candidate always beats a diagonal one, whatever their
                        // distances.
                        if(bestInLine != -1)
                            bestOffLine = bestInLine;
                        bestpos = bestOffLine;
                    }
                }
                
                if (bestpos != -1) {
                    focusedIndex = bestpos;
                    blinkOn = false;
                    invalidate();
                    focusChanged = true;
                }
            }
        
            if(!focusChanged)
            {
                // With no link to move to, the view scrolls by one twentieth of its smaller side
                // per trackball step. On a 480x800 view that is 24 pixels per step.
                int maxSpeed = Math.min(getWidth(), getViewHeight());
                int smallSpeed = maxSpeed / 20;
                scrollDelta(speedX * smallSpeed, speedY * smallSpeed, 7);
            }

            return true;
        }
        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
            // Pressing the trackball steps the selection forward: mode 6 anchors the start, and
            // mode 7 completes it.
            if((selectionMode == 6 || selectionMode == 7))
            {
                advanceSelection();
                return true;
            }
        }
        return super.onTrackballEvent(event);

    }

    protected int computeHorizontalScrollOffset() 
    {
        if (viewState != null)
        {
            return viewState.scrollPos.x;
        }
        else
            return 0;
    }

    protected int computeHorizontalScrollRange() 
    {
        // Reports 0 until a document is loaded and a renderer exists.
        if (viewState != null && viewState.opened && (viewState.renderer != null))
        {
            return viewState.renderer.getContentSize().x;
        }
        else
            return 0;
    }

    protected int computeVerticalScrollExtent() 
    {
        return getViewHeight();
    }

    protected int computeVerticalScrollOffset() 
    {
        if (viewState != null)
        {
            return viewState.scrollPos.y;
        }
        else
            return 0;
    }

    protected int computeVerticalScrollRange() 
    {
        if (viewState != null && viewState.opened && viewState.renderer != null)
        {
            return viewState.renderer.getContentSize().y;
        }
        else
            return 0;
    }

    public FindBar getFindBar() 
    {
        return findBar;
    }

    public void setFindBar(FindBar fb) 
    {
        // A null find bar is ignored and keeps the previous one.
        if (fb != null) {
            findBar = fb;
            findBar.init(this);
        }
    }

    public ToolBar getToolBar() 
    {
        return toolBar;
    }

    public void setToolBar(ToolBar toolbar)
    {
        toolBar = toolbar;
        // toolbar must be non-null. Zoom clicks show the toolbar again before changing the zoom.
        toolBar.zoomControls.setOnZoomInClickListener(new View.OnClickListener() 
        {
            public final void onClick(View view) 
            {
                toolBar.show(true);
                zoomIn();
            }
        });
        toolBar.zoomControls.setOnZoomOutClickListener(new View.OnClickListener() 
        {
            public final void onClick(View view) 
            {
                toolBar.show(true);
                zoomOut();
            }
        });
    }

    public void calcLinks() 
    {
        boolean needsLinks = linkSearchEnabled && viewState.linksSupported && !viewState.linksCalculated;
        // Runs at most one link search at a time, and only until linksCalculated is set. The cache
        // is cleared first so hasBlocks() stays false while the search runs.
        if (needsLinks && backgroundThread == null)
        {
            pageCache.setBlocks(null);
            backgroundThread = new Thread() 
            {
                public final void run()
                {
                    try 
                    {
                        Vector<BlockItem> links = viewState.document.findLinks(viewState.rightToLeft, viewState.currentPage);
                        pageCache.setBlocks(links);
                        if (pageCache.hasBlocks() && focusedIndex != -1)
                        {
                            viewState.pageHandler.pdfUpdate(18, viewState.currentPage);
                        }
                        // Set only when findLinks returns the page's links (null before the page
                        // is rendered). Otherwise, and after an exception or OutOfMemoryError,
                        // the next call searches again.
                        viewState.linksCalculated = links != null;
                    } 
                    catch (Exception exception) 
                    {
                        // ignore
                    } 
                    catch (OutOfMemoryError e)
                    {
                        // ignore
                    }
                     finally 
                    {
                        // Cleared in every case so that a later calcLinks call can start a new
                        // search.
                        backgroundThread = null;
                    }
                }
            };
            backgroundThread.start();
        }
    }

    private int firstVisibleLink() {
        if (pageCache.hasBlocks())
        {
            int numBlocks = pageCache.getSize();
            for (int j = 0; j < numBlocks; j++)
            {
                if (isLinkVisible(j))
                {
                    return j;
                }
            }

        }
        return -1;
    }

    private int nextVisibleLink(int oldFocus) 
    {
        if (pageCache.hasBlocks() && oldFocus != -1)
        {
            int numBlocks = pageCache.getSize();
            // Searches forward only, without wrapping. Returns -1 past the last visible link or
            // when nothing is focused.
            for (int j = oldFocus + 1; j < numBlocks; j++)
                if (isLinkVisible(j))
                    return j;

        }
        return -1;
    }

    private void handleLinkClick(int nextFocus) 
    {
        BlockItem blockItem;
        try {
            blockItem = pageCache.getBlockAt(nextFocus);
        } catch (ArrayIndexOutOfBoundsException e){
            e.printStackTrace();
            return;
        }

        if (blockItem.kind == 3)
        {
            if(blockItem.destination instanceof NamedAction) {
                NamedAction uriAction = (NamedAction) blockItem.destination;
                String cmd = uriAction.name;
                int targetPage = viewState.currentPage;
                // Unknown named actions leave the target on the current page. Previous and next
                // are clamped to the range 1 through getNumPages().
                if(cmd.equals("FirstPage"))
                    targetPage = 1;
                else if(cmd.equals("PrevPage"))
                    targetPage = Math.max(1, targetPage-1);
                else if(cmd.equals("NextPage"))
                    targetPage = Math.min(getNumPages(), targetPage+1);
                else if(cmd.equals("LastPage"))
                    targetPage = getNumPages();

                PdfPoint pageTop;
                try
                {
                    // The location uses the page height as y. In PDF coordinates, where y grows
                    // upward, this is the top edge of the page.
                    pageTop = new PdfPoint(0, viewState.document

                            .getPageHeight(targetPage));
                    gotoLocation(targetPage, 9, pageTop, 0, true);
                } 
                catch (BadPageNumException e)
                {
                    e.printStackTrace();
                }
            } 
            else if (blockItem.destination instanceof GotoAction)
            {
                GotoDestination p = new GotoDestination((GotoAction)blockItem.destination, viewState.document);
                if(p.resolve())
                {
                    gotoLocation(p.getPage(), 9,p.getLocation(), 0, true);
                }
            }
        }
        else if (blockItem.kind == 4)
        {
            gotoURI(blockItem.text);
        }
    }

    private void addAnnotation(int subType, String contents, String title) {
        addAnnotation(subType, contents, title, AnnotationPrefs.getDefaultColor(getContext()));
    }

    /** Adds an annotation of the type over the selection or the tool's marks, in the colour (that of its type where one is kept). */
    private void addAnnotation(int subType, String contents, String title, int lineColor) {
        if (viewState == null || viewState.renderer == null || viewState.document == null)
            return;

        Vector<Integer> yOffsets = null;
        Vector markups = null;
        // A text selection takes precedence over the active tool's geometry when collecting the
        // annotation's markup.
        if (textSelection != null) {
            BlockItem selectionBlock = viewState.document.getSelectionBlock(textSelection, true, false, viewState.currentPage);
            markups = selectionBlock.elements;
            yOffsets = selectionBlock.yOffsets;
        }
        else {
            switch (annotHandler.getKind()) {
                case 3:
                    Vector<Vector<PdfPoint>> strokes = ((PenTool) annotHandler)
                            .strokes;
                    if ((strokes == null) || strokes.isEmpty()) {
                        markups = null;
                    }
                    else {
                        markups = new Vector<Vector<?>>();
                        Enumeration<Vector<PdfPoint>> ee = strokes
                                .elements();
                        while (ee.hasMoreElements()) {
                            Vector<PdfPoint> stroke = new Vector<PdfPoint>();
                            for (PdfPoint p : ee.nextElement())
                                stroke.addElement(viewState.document.deviceToPage(p.x, p.y, viewState.currentPage));
                            markups.addElement(stroke);
                        }
                    }
                    break;
                case 1:
                    // A point tool produces a zero-size rectangle at its anchor. The tools' points are
                    // in the view's page space (points, y down), an annotation's in the page's
                    // (hundredths of a point, y up).
                    Point p1 = ((GestureTool) annotHandler).anchor;
                    PdfPoint a1 = viewState.document.deviceToPage(p1.x, p1.y, viewState.currentPage);
                    markups = new Vector<IntRect>();
                    markups.addElement(new IntRect(a1.x, a1.y, 0, 0));
                    break;
                case 2:
                    IntRect r1 = ((ShapeTool) annotHandler)
                            .getRect();
                    PdfPoint a2 = viewState.document.deviceToPage(r1.x, r1.y, viewState.currentPage);
                    PdfPoint b2 = viewState.document.deviceToPage(r1.x + r1.width, r1.y + r1.height, viewState.currentPage);
                    markups = new Vector<IntRect>();
                    // a line keeps its direction
                    markups.addElement(subType == 10 || subType == 11 ? new IntRect(a2.x, a2.y, b2.x - a2.x, b2.y - a2.y)
                            : new IntRect(Math.min(a2.x, b2.x), Math.min(a2.y, b2.y), Math.abs(b2.x - a2.x), Math.abs(b2.y - a2.y)));
                    break;
                default:
                    markups = null;
            }
        }
        // Runs only after the markup has been read, because cancelSelection clears textSelection.
        cancelSelection(false);
        resetMode(false);
        if (markups != null)
        {
            int color = lineColor;
            switch (subType)
            {
                case 1:
                    color = PreferenceManager.getDefaultSharedPreferences(this.getContext()).getInt("tfp_sticky_note_color", 0xFFFFFF00);
                    break;

                case 2:
                    color = PreferenceManager.getDefaultSharedPreferences(this.getContext()).getInt("tfp_highlight_color", 0xFFFFFF00);
                    break;

                case 7:
                    color = AnnotationPrefs.getTextBoxLineColor(getContext());
                    break;

                case 18:
                    color = getFreehandColor();
                    break;

                case 4:
                    color = PreferenceManager.getDefaultSharedPreferences(this.getContext()).getInt("tfp_cross_out_color", 0xFFFF0000);
                    break;

                case 3:
                    color = PreferenceManager.getDefaultSharedPreferences(this.getContext()).getInt("tfp_underline_color", 0xFF00FF00);
                    break;
            }
            Annotation2 annot = Annotation2.create(subType, contents, "", markups,
                    yOffsets, viewState.currentPage, color,
                    subType == 7 ? AnnotationPrefs
                            .getTextBoxFontColor(getContext()) : 0, subType == 7 ? PreferenceManager.getDefaultSharedPreferences(this.getContext()).getFloat("tfp_text_box_font_size", 16) : 0, subType == 7 ? AnnotationPrefs
                            .getTextBoxThickness(getContext()) : subType == 18 ? AnnotationPrefs
                            .getFreehandWidth(getContext()) : AnnotationPrefs
                            .getLineThickness(getContext()), viewState.document.annotationStore);
            AnnotationStore as = viewState.document.annotationStore;
            if (AnnotationStore.enabled) {
                Integer key = annot.getPageKey();
                Vector<Annotation2> v = as.annotsByPage.get(key);
                // emptyList is a shared placeholder, so a fresh vector is stored before the first
                // annotation is added to a page.
                if (v == null || v == as.emptyList) {
                    v = new Vector<Annotation2>();
                    as.annotsByPage.put(key, v);
                }
                // Each added annotation takes an id one below the previous value of nextId.
                as.nextId--;
                annot.setId(as.nextId);
                annot.markAdded();
                v.addElement(annot);
                as.dirty = true;
            }
            annot.setTitle(title);
            // In right-to-left mode the page annotations are refreshed instead of opening an
            // editor for the new shape.
            if (viewState.rightToLeft) {
                viewState.document.annotationStore.refreshAll();
            }
            else if (annot.isShape() && !annot.isLocked()) {
                annotHandler = new AnnotationEditTool(
                        this, annot, true);
                showAnnotContextMenu();
            }
        }
        // The page is redrawn even when no annotation was created, which clears the cancelled
        // selection from the screen.
        viewState.renderer.setNeedsRedraw(true);
        viewState.renderer.render(null, viewState.scrollPos,
                getPageMsg(), true, false);
        updateSiblingViews(true);
    }

    private Vector<IntRect> collectVisibleRects(BlockItem block) {
        Vector<IntRect> quads = new Vector<IntRect>();
        if (viewState.renderer == null || block == null)
            return quads;

        RectF onScreen = new RectF(0, 0, getWidth(),getViewHeight());
        // Rectangles are mapped to screen space only for the visibility test. The vector returned
        // holds the original page-space rectangles.
        Matrix m = getPageMatrix(viewState.currentPage);
        RectF r = new RectF();
        Vector<?> v = block.elements;
        int n = v.size();
        for (int i = 0; i < n; i++) {
            IntRect quad = ((IntRect) v.elementAt(i));
            RectF b = quad.toRectF();
            m.mapRect(r, b);
            RectF visible = new RectF(onScreen);
            if (!visible.intersect(r))
                continue;
            // Rectangles whose visible part is 2 pixels or less on either side count as hidden.
            // isLinkVisible uses the same rule.
            if (visible.width() <= 2 || visible.height() <= 2)
                continue;
            quads.addElement(quad);
        }

        return quads;
    }

    public void hidePopupBar() {
        if (popupBar != null)
            popupBar.dismiss();
    }

    public boolean inContinuousViewMode() 
    {
        return (this.viewState != null
                && this.viewState.renderer != null
                && ((this.viewState.renderer.layoutMode & 1) == 1));
    }

    private boolean isLtrPageMode()
    {
        return ((this.viewState != null)
                && !this.viewState.rightToLeft
                && (this.viewState.renderer != null)
                && this.viewState.renderer.isPageMode());
    }

    private boolean isRtlPageMode() 
    {
        return ((this.viewState != null)
                && this.viewState.rightToLeft
                && (this.viewState.renderer != null)
                && this.viewState.renderer.isPageMode());
    }

    private boolean isAtTargetPage() 
    {
        // Right-to-left mode and zoom modes 0, 2 and 3 are never at the target. Zoom mode 1 always
        // is.
        boolean bVar = !this.viewState.rightToLeft && (this.viewState.zoomMode != 0) && (this.viewState.zoomMode != 2) && (this.viewState.zoomMode != 3);
        if (bVar) {
            if (this.viewState.zoomMode == 1) {
                return true;
            }
            bVar = isLtrPageMode();
            if (bVar) {
                // In page mode each page has its own zoom mode, so the current page's mode is
                // compared.
                int currentPage = this.viewState.renderer.getPageZoomMode(this.viewState.currentPage);
                bVar = (this.viewState.zoomMode == currentPage);
            } else {
                bVar = (this.viewState.zoomMode == this.viewState.renderer.getZoomMode());
            }
        }
        return bVar;
    }

    private boolean isPdfReady()
    {
        return (((this.viewState != null) && (this.viewState.renderer != null)) && this.viewState.renderer.isReady());
    }

    private boolean isLinkVisible(int block) {
        if (this.viewState.renderer == null || !pageCache.hasBlocks() || block == -1)
            return false;
        RectF onScreen = new RectF(0, 0, getWidth(), getViewHeight());
        Matrix m = getPageMatrix(this.viewState.currentPage);
        RectF r = new RectF();
        BlockItem bi = pageCache.getBlockAt(block);
        for (Enumeration<?> e = bi.elements.elements();e.hasMoreElements();) {
            IntRect quad = (IntRect) e.nextElement();
            RectF b = quad.toRectF();
            m.mapRect(r, b);
            RectF visible = new RectF(onScreen);
            if (!visible.intersect(r))
                continue;
            if (visible.width() <= 2 || visible.height() <= 2)
                continue;

            return true;
        }
        return false;
    }

    private boolean isDocumentBusy() {
        return viewState != null && viewState.renderer != null&& viewState.renderer.isBusy();
    }

    public int getFreehandColor() {
        return AnnotationPrefs.getPenColor(this.getContext());
    }

    public float getFreehandWidth() {
        // Scales the stored width by a fixed factor, so a stored width of 3 gives 12.5.
        return AnnotationPrefs.getFreehandWidth(this.getContext()) * 4.1666665F;
    }

    public void onDrawingPath(PenTool s) {
        showAnnotContextMenu();
    }

    public void cancelSelection(boolean refresh) {
        // Selection state is cleared only when a selection is active, so repeated calls do no
        // extra work.
        if (selectionMode != 0) {
            selectionMode = 0;
            highlight = null;
            textSelection = null;
            selectionRegion = null;
            if (refresh)
                postInvalidate();
        }
        // The popup bar stays open while the annotation tool is panning.
        if (this.annotHandler.isPanning())
            return;
        
        hidePopupBar();
    }

    final void scheduleMenuCheck() {
        // Posted so that the check runs after the current event has been handled. A menu is shown
        // only if none is open and no scroll is in progress.
        post(new Runnable() {
            public final void run() {
                if ((selectionMode == 2 || annotHandler
                        .isPanning())
                        && (popupBar == null)
                        && !scroller.active)
                    showAnnotContextMenu();
            }
        });
    }

    private void advanceSelection() {
        if (selectionMode == 6) {
            selectionMode = 7;
            selectionStart.x = selectionEnd.x;
            selectionStart.y = selectionEnd.y;
            invalidate();
        }
        else if (selectionMode == 7) {
            onSelectionChanged();
        }
    }

    private void copySelectionToClipboard() {
        String text = getSelectedText();
        // A null selection copies nothing and shows no toast.
        if (text != null) {
            if (FileTypes.useAlternateClipboard(context)) {
                ClipboardUtils.copyText(context,text);
                Toast toast = Toast.makeText(context, R.string.msg_copy_completed,Toast.LENGTH_SHORT);
                // The toast sits a quarter of the view height below centre, which is 200 pixels on
                // an 800-pixel view.
                toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL,0, this.getViewHeight()/4);
                toast.show();
            }
            else {
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (cm != null) {
                    cm.setText(text);
                    Toast toast = Toast.makeText(context, R.string.msg_copy_completed,Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL,0, this.getViewHeight()/4);
                    toast.show();
                }
            }
        }
    }

    private NoteDialog stickyNoteDialog;

    private BlockNode highlightStartNode;

    public RenderListener renderListener;

    private boolean highlightImmediately;

    private boolean ttsReady;

    private int searchDirection = 0;

    /**
     * Any message shows the context menu; it is queued with a delay by onSelectionChanged.
     */
    private Handler highlightDelayHandler = new Handler() {

        @Override
        public final void handleMessage(Message message)
        {
            showAnnotContextMenu();
        }

    };

    protected boolean documentModified = false;

    // Projects the point (px, py) onto the line through (x1, y1) and (x2, y2).
    private static PointF projectPoint(float x1, float y1, float x2, float y2, float px, float py)
    {
        float dx = x2 - x1;
        float dy = y2 - y1;
        // t is the position along the line in units of its length and is not clamped, so the
        // result can lie outside the segment. For example, (0,0) to (10,0) with point (3,4) gives
        // t = 30 / 100 = 0.3 and the result (3,0). Coincident end points make the divisor zero and
        // the coordinates NaN.
        float t = ((px - x1) * dx + (py - y1) * dy) / (dx * dx + dy * dy);
        return new PointF(x1 + dx * t, y1 + t * dy);
    }

    /**
     * A highlight in progress takes priority over a text selection. With neither, the menu appears
     * only when no tool is active.
     */
    private void onSelectionChanged()
    {
        if(highlightStartNode != null)
        {
            selectionMode = 1;
            invalidate();
            showAnnotContextMenu();
            return;
        }
        if(textSelection != null)
        {
            // In reflow (page mode), where no annotation is made, or in selection mode 7, a
            // selection is copied and dropped at once instead of being shown with a menu.
            if(viewState.reflowMode || selectionMode == 7)
            {
                copySelectionToClipboard();
                cancelSelection(true);
                return;
            }
            // Mode 4 keeps the current handle points. Every other mode recomputes them from the
            // selected element rectangles.
            if(selectionMode != 4)
            {
                BlockItem blockitem = viewState.document.getBlockItem(textSelection, false, viewState.reflowMode, viewState.currentPage);
                if(blockitem.elements.size() > 0)
                {
                    // The start handle sits on the left edge of the first rect at half its height,
                    // and the end handle on the right edge of the last rect. For example, a first
                    // rect x=10, y=20, h=8 gives start (10, 24).
                    IntRect intrect = blockitem.elements.firstElement();
                    IntRect intrect1 = blockitem.elements.lastElement();
                    selectionStart.x = intrect.x;
                    selectionStart.y = intrect.y + intrect.height / 2;
                    selectionEnd.x = intrect1.x + intrect1.width;
                    selectionEnd.y = intrect1.y + intrect1.height / 2;
                }
            }
            selectionMode = 2;
            invalidate();
            // Only one delayed menu is queued at a time: while a message is pending, further
            // selection changes just redraw, so the menu appears once, a double-tap timeout after
            // the first change.
            if(!highlightDelayHandler.hasMessages(0))
            {
                highlightDelayHandler.sendEmptyMessageDelayed(0, ViewConfiguration.getDoubleTapTimeout());
                return;
            }
        } else
        if(!annotHandler.isActive())
        {
            showAnnotContextMenu();
        }
    }

    final String getSelectedText()
    {
        if(textSelection != null)
        {
            BlockItem blockitem = viewState.document.getBlockItem(textSelection, true, viewState.reflowMode, viewState.currentPage);
            if(blockitem != null)
                return blockitem.text;
        }
        // Null when there is no selection or no block item for it.
        return null;
    }

    public boolean isTextSelected()
    {
        // Mode 2 is set by onSelectionChanged whenever a text selection is shown.
        return selectionMode == 2;
    }

    public void selectAll()
    {
        Point point = new Point(0, 0);
        // Integer.MAX_VALUE as the end corner reaches past any page coordinate, so the range
        // covers the whole current page.
        Point point1 = new Point(0x7fffffff, 0x7fffffff);
        textSelection = selectText(point, point1, true, viewState.reflowMode, false, false, viewState.currentPage);
        if(textSelection != null)
        {
            onSelectionChanged();
            return;
        }
        AppUtils.showMessageRes(context, R.string.tfp_misc_no_selection, false, false);
    }

    final void resetMode(boolean cancel)
    {
        // Only an inactive handler is deactivated and replaced with a fresh ToolBase; an active
        // one is kept. The bar is hidden either way.
        if(annotHandler != null && !annotHandler.isActive())
        {
            annotHandler.reset(cancel);
            annotHandler = new ToolBase(this);
        }
        hidePopupBar();
    }

    final void showAnnotContextMenu()
    {
        // Viewer-only builds show no context menu below API 21.
        if(FileTypes.isLowEndDevice(context) && Build.VERSION.SDK_INT < 21)
            return;
        // Any existing bar is hidden first, so at most one popup is up.
        hidePopupBar();
        if(highlightStartNode == null)
        {
            if(textSelection != null)
            {
                showSelectionMenu(false);
                return;
            }
            int mode = annotHandler.getKind();
            int deleteIndex = 4;
            int searchMenuSize = 3;
            if(mode == 4)
            {
                Annotation2 annotation = ((AnnotationEditTool)annotHandler).annotation;
                IntRect bounds;
                if(viewState.reflowMode)
                {
                    // In reflow mode the first quad rect with y above zero is used. If none
                    // qualifies, the last rect examined is used, and an empty list leaves bounds
                    // null.
                    Vector<IntRect> rects = annotation.getQuadRects();
                    int size = rects.size();
                    bounds = null;
                    for(int index = 0; index < size; index++)
                    {
                        bounds = rects.elementAt(index);
                        if(bounds.y > 0)
                            break;
                    }
                } else
                {
                    bounds = annotation.getBounds();
                }
                Rect screenRect = getAnnotScreenRect(viewState.currentPage, bounds);
                // The menu is shown only when the annotation's screen rect overlaps the view's
                // visible area. Otherwise nothing is shown.
                if(screenRect.left <= getWidth() && screenRect.right >= 0 && screenRect.top <= getViewHeight()
                        && screenRect.bottom >= 0)
                {
                    int topX = screenRect.centerX();
                    int top = screenRect.top;
                    int bottomX = screenRect.centerX();
                    int bottom = screenRect.bottom;
                    int itemCount;
                    // Text box annotations (type 7) get four style items plus delete. Others get
                    // note, color, thickness only when bordered, and delete. This makes 5, 4 or 3
                    // items, and the count must match the indices filled below.
                    if(annotation.getType() == 7)
                        itemCount = 5;
                    else
                    if(annotation.hasBorder())
                        itemCount = 4;
                    else
                        itemCount = 3;
                    int labels[] = new int[itemCount];
                    String keys[] = new String[itemCount];
                    int type = annotation.getType();
                    if(type == 7)
                    {
                        labels[0] = R.string.tfp_misc_line_color;
                        keys[0] = "bordercolor";
                        labels[1] = R.string.tfp_misc_fill_color;
                        keys[1] = "fillcolor";
                        labels[2] = R.string.tfp_misc_font_size;
                        keys[2] = "fontsize";
                        labels[3] = R.string.tfp_misc_thickness;
                        keys[3] = "thickness";
                    } else
                    {
                        labels[0] = R.string.tfp_misc_note;
                        keys[0] = "note";
                        // Types 1 and 2 label the color entry as fill color and others as line
                        // color; both use the key "color".
                        if(type != 1 && type != 2)
                            labels[1] = R.string.tfp_misc_line_color;
                        else
                            labels[1] = R.string.tfp_misc_fill_color;
                        keys[1] = "color";
                        if(annotation.hasBorder())
                        {
                            labels[2] = R.string.tfp_misc_thickness;
                            keys[2] = "thickness";
                            deleteIndex = 3;
                        } else
                        {
                            deleteIndex = 2;
                        }
                    }
                    // deleteIndex is 4 for type 7, 3 with a border and 2 without, always the last
                    // slot of the array.
                    labels[deleteIndex] = R.string.tfp_menu_delete;
                    keys[deleteIndex] = "delete";
                    // The listener casts annotHandler when an item is picked, so the handler must
                    // still be an AnnotationEditTool at that time.
                    popupBar = new PopupBar(this, labels, keys, false, 1, new PopupBar.OnItemSelectedListener() {

                        @Override
                        public final void onItemSelected(int index, String key)
                        {
                            // The bar is hidden for every item, including unknown keys, which do
                            // nothing else. When the permission check fails, the bar stays hidden.
                            hidePopupBar();
                            // Each editing item checks the comment permission; only "delete" skips it.
                            if (!key.equals("delete") && !viewState.document.allowsComments()) {
                                AppUtils.showMessageRes(context, R.string.tfp_security_comments, false, false);
                                return;
                            }
                            if (key.equals("note")) {
                                NoteDialog dialog = new NoteDialog(getContext(), annotation.contents, false,
                                        new NoteDialog.NoteListener() {
                                            @Override
                                            public final void onNoteEntered(String value) {
                                                // the text is stored as entered
                                                annotation.setContents(value);
                                            }
                                        });
                                // Restores the bar hidden above when the note dialog closes for any reason.
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public final void onDismiss(DialogInterface d) {
                                        showAnnotContextMenu();
                                    }
                                });
                                dialog.show();
                            } else if (key.equals("color")) {
                                // Annotations of type 7 have both a line and a fill color, so ask which to change
                                if (annotation.getType() == 7) {
                                    String[] options = { resources.getString(R.string.tfp_misc_line_color),
                                            resources.getString(R.string.tfp_misc_fill_color) };
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                    builder.setTitle(R.string.tfp_misc_color);
                                    // The selected list position decides the target, so keep the line color option first.
                                    builder.setItems(options, new DialogInterface.OnClickListener() {
                                        @Override
                                        public final void onClick(DialogInterface d, int which) {
                                            // Item 0 is the line color (target 1); any other item the fill color (target 2).
                                            showColorDialog(RenderView.this, annotation, which == 0 ? 1 : 2);
                                        }
                                    });
                                    // Canceling skips the item click handler, so the hidden bar is restored here.
                                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public final void onCancel(DialogInterface d) {
                                            showAnnotContextMenu();
                                        }
                                    });
                                    builder.show();
                                } else {
                                    // Single-color annotations open the color picker directly
                                    showColorDialog(RenderView.this, annotation, 1);
                                }
                            } else if (key.equals("fontsize")) {
                                showFontSizeDialog(RenderView.this, annotation);
                            } else if (key.equals("bordercolor")) {
                                // Target 1 sets the border color.
                                showColorDialog(RenderView.this, annotation, 1);
                            } else if (key.equals("fillcolor")) {
                                // Target 2 sets the fill color.
                                showColorDialog(RenderView.this, annotation, 2);
                            } else if (key.equals("thickness")) {
                                showThicknessDialog(RenderView.this, annotation);
                            } else if (key.equals("delete")) {
                                showAnnotDeleteDialog(annotation);
                            }
                        }

                    });
                    popupBar.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public final void onDismiss()
                        {
                            // Clearing the field on dismiss means popupBar is non-null only while
                            // a bar is shown.
                            popupBar = null;
                        }

                    });
                    popupBar.show(new Point(topX, top), new Point(bottomX, bottom));
                    invalidate();
                    return;
                }
            } else
            {
                // In pen mode the method returns here even when there are no pen bounds to anchor
                // a bar to.
                if(annotHandler.getKind() == 3)
                {
                    IntRect bounds = getPenBounds();
                    if(bounds != null)
                    {
                        Rect screenRect = getScreenRect(viewState.currentPage,
                                new IntRect(bounds.x, bounds.y, bounds.width, bounds.height));
                        int topX = screenRect.centerX();
                        int top = screenRect.top;
                        int bottomX = screenRect.centerX();
                        int bottom = screenRect.bottom;
                        int labels[] = {R.string.tfp_misc_done, R.string.tfp_misc_undo, R.string.tfp_misc_cancel};
                        String keys[] = {"done", "undo", "cancel"};
                        popupBar = new PopupBar(this, labels, keys, false, 1, new PopupBar.OnItemSelectedListener() {

                            @Override
                            public final void onItemSelected(int index, String key)
                            {
                                hidePopupBar();
                                Vector<Vector<PdfPoint>> strokes = ((PenTool)annotHandler).strokes;
                                if (key.equals("done")) {
                                    // With no strokes, "done" only redraws and leaves the bar hidden.
                                    if (!strokes.isEmpty()) {
                                        String pencilName = resources.getString(R.string.tfp_misc_pencil);
                                        int pencilColor = AnnotationPrefs.getPenColor(getContext());
                                        // Kind 18 is the same kind that pencil thickness is saved under.
                                        addAnnotation(18, pencilName, null);
                                        showAnnotContextMenu();
                                    }
                                    invalidate();
                                } else if (key.equals("undo")) {
                                    if (!strokes.isEmpty()) {
                                        // Removes only the most recent stroke.
                                        strokes.removeElementAt(strokes.size() - 1);
                                        invalidate();
                                        // Once the last stroke is undone, the bar stays hidden.
                                        if (!strokes.isEmpty()) {
                                            showAnnotContextMenu();
                                        }
                                    }
                                } else if (key.equals("cancel")) {
                                    resetMode(false);
                                    invalidate();
                                }
                            }

                        });
                        popupBar.setOnDismissListener(new PopupWindow.OnDismissListener() {

                            @Override
                            public final void onDismiss()
                            {
                                popupBar = null;
                            }

                        });
                        popupBar.show(new Point(topX, top), new Point(bottomX, bottom));
                    }
                    return;
                }
                // The search menu is offered only when showTextMenu is set and no sticky note
                // dialog is showing.
                if(annotHandler.getKind() == 1 && viewState.showTextMenu && (stickyNoteDialog == null || !stickyNoteDialog.isShowing()))
                {
                    Point point = ((GestureTool) annotHandler).anchor;
                    Rect screenRect = getScreenRect(viewState.currentPage, new IntRect(point.x, point.y, 0, 0));
                    int topX = screenRect.centerX();
                    int top = screenRect.top;
                    int bottomX = screenRect.centerX();
                    int bottom = screenRect.bottom;
                    int labels[] = new int[!isUsableAnnotEditTools() ? 2 : searchMenuSize];
                    labels[0] = R.string.search;
                    labels[1] = R.string.tfp_misc_select_all;
                    if(isUsableAnnotEditTools())
                        labels[2] = R.string.tfp_misc_sticky_note;
                    // keys is null here, so the listener dispatches on position: 0 search, 1
                    // select all, 2 sticky note.
                    popupBar = new PopupBar(this, labels, null, false, 1, new PopupBar.OnItemSelectedListener() {

                        @Override
                        public final void onItemSelected(int index, String key)
                        {
                            hidePopupBar();
                            if(index == 0)
                            {
                                // The selected text is read before the mode is reset below.
                                String text = getSelectedText();
                                ((RenderScreen)context).expandSearch(text);
                                resetMode(false);
                            }
                            else
                            if(index == 1)
                            {
                                resetMode(false);
                                selectAll();
                            }
                            else
                            if(index == 2)
                            {
                                // Each refusal resets the mode before returning. A sticky note
                                // that is created leaves the mode as it is.
                                if (!viewState.document.allowsComments()) {
                                    AppUtils.showMessageRes(context, R.string.tfp_security_comments, false, false);
                                    resetMode(false);
                                    return;
                                }
                                if (viewState.pageCommentLocked) {
                                    AppUtils.showMessageRes(context, R.string.tfp_err_create_page_comment, false, false);
                                    resetMode(false);
                                    return;
                                }
                                showStickyNoteDialog(null);
                            }
                        }

                    });
                    popupBar.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public final void onDismiss()
                        {
                            popupBar = null;
                        }

                    });
                    popupBar.show(new Point(topX, top), new Point(bottomX, bottom));
                }
            }
        }
    }

    final void editAnnotation(Annotation2 annotation)
    {
        // Editing is refused in reading view. The previous tool is reset without cancelling before
        // the edit tool takes over.
        if(annotHandler != null && annotation != null && !isReadingView())
        {
            resetMode(false);
            annotHandler = new AnnotationEditTool(this, annotation, false);
            annotHandler.selectMode = 3;
            showAnnotContextMenu();
        }
    }

    private void showSelectionMenu(boolean annotateItems)
    {
        int index = 0;
        Rect rect = new Rect(0, 0, getWidth(), getViewHeight());
        int topX = rect.centerX();
        int top = getViewHeight();
        int bottomX = rect.centerX();
        BlockItem blockitem = viewState.document.getBlockItem(textSelection, false, viewState.reflowMode, viewState.currentPage);
        if(blockitem == null)
            return;
        if(blockitem.elements == null)
            return;
        Enumeration<IntRect> enumeration = blockitem.elements.elements();
        int visible = 0;
        // Anchors start past the visible edges (top at the visible height, bottom at 0), so the
        // first visible rect replaces both.
        int bottom = 0;
        while(enumeration.hasMoreElements())
        {
            Rect screenRect = getScreenRect(viewState.currentPage, enumeration.nextElement());
            // Rect.intersect clips screenRect to the visible area when it returns true, so the
            // anchors below come from the clipped rectangle, not the full element.
            if(screenRect.intersect(rect))
            {
                if(screenRect.top < top)
                {
                    topX = screenRect.centerX();
                    top = screenRect.top;
                }
                if(screenRect.bottom > bottom)
                {
                    bottomX = screenRect.centerX();
                    bottom = screenRect.bottom;
                }
                visible = 1;
            }
        }
        // No menu is shown when no selected element is on screen.
        if(visible == 0)
            return;
        int itemCount = 2;
        int labels[] = null;
        String keys[];
        if(annotateItems)
        {
            labels = new int[]{R.string.tfp_misc_sticky_note, R.string.tfp_misc_underline, R.string.tfp_misc_crossout};
            keys = new String[]{"sticky", "underline", "crossout"};
        } else
        {
            keys = null;
        }
        boolean copyPastVisible = ((RenderScreen)context).getActionController().isCopyPastVisible();
        if(labels == null)
        {
            // Viewer-only builds get a single slot that holds copy; with copy hidden no menu shows.
            if(FileTypes.isLowEndDevice(context))
            {
                if(!copyPastVisible)
                    return;
                labels = new int[1];
                keys = new String[1];
                if(copyPastVisible)
                {
                    labels[0] = R.string.tfp_misc_copy;
                    keys[0] = "copy";
                }
            } else
            {
                // Full layout: copy, highlight, search, more. Without annotation tools it is copy
                // and search, and hiding copy drops one slot and shifts the rest down.
                if(isUsableAnnotEditTools())
                    itemCount = 4;
                labels = new int[!copyPastVisible ? itemCount - 1 : itemCount];
                // keys is sized for the largest layout and may be longer than labels.
                keys = new String[4];
                if(copyPastVisible)
                {
                    labels[0] = R.string.tfp_misc_copy;
                    keys[0] = "copy";
                    index = 1;
                }
                int searchIndex;
                if(isUsableAnnotEditTools())
                {
                    labels[index] = R.string.tfp_misc_highlight;
                    searchIndex = index + 1;
                    keys[index] = "highlight";
                } else
                {
                    searchIndex = index;
                }
                labels[searchIndex] = R.string.search;
                int moreIndex = searchIndex + 1;
                keys[searchIndex] = "search";
                if(isUsableAnnotEditTools())
                {
                    labels[moreIndex] = R.string.tfp_misc_more;
                    keys[moreIndex] = "more";
                }
            }
        }
        popupBar = new PopupBar(this, labels, keys, false, 1, new PopupBar.OnItemSelectedListener() {

            @Override
            public final void onItemSelected(int position, String key)
            {
                RenderView.this.hidePopupBar();
                if(key.equals("copy"))
                {
                    if(RenderView.this.viewState.document.allowsCopy())
                    {
                        RenderView.this.copySelectionToClipboard();
                        return;
                    }
                    AppUtils.showMessageRes(RenderView.this.context, R.string.tfp_security_copy, false, false);
                    return;
                }
                if(key.equals("highlight"))
                {
                    if(RenderView.this.viewState.document.allowsComments())
                    {
                        RenderView.this.addAnnotation(2, RenderView.this.getSelectedText(), null);
                        return;
                    }
                    AppUtils.showMessageRes(RenderView.this.context, R.string.tfp_security_comments, false, false);
                    return;
                }
                if(key.equals("underline"))
                {
                    if(RenderView.this.viewState.document.allowsComments())
                    {
                        RenderView.this.addAnnotation(3, RenderView.this.getSelectedText(), null);
                        return;
                    }
                    AppUtils.showMessageRes(RenderView.this.context, R.string.tfp_security_comments, false, false);
                    return;
                }
                if(key.equals("crossout"))
                {
                    if(RenderView.this.viewState.document.allowsComments())
                    {
                        RenderView.this.addAnnotation(4, RenderView.this.getSelectedText(), null);
                        return;
                    }
                    AppUtils.showMessageRes(RenderView.this.context, R.string.tfp_security_comments, false, false);
                    return;
                }
                if(key.equals("search"))
                {
                    // The text is captured before cancelSelection runs, while the current
                    // selection still supplies it.
                    String text = RenderView.this.getSelectedText();
                    RenderView.this.cancelSelection(true);
                    ((RenderScreen)RenderView.this.context).expandSearch(text);
                    return;
                }
                if(key.equals("more"))
                {
                    RenderView.this.showSelectionMenu(true);
                    return;
                }
                if(key.equals("sticky"))
                {
                    if(!RenderView.this.viewState.document.allowsComments())
                    {
                        AppUtils.showMessageRes(RenderView.this.getContext(), R.string.tfp_security_comments, false, false);
                        return;
                    }
                    if(RenderView.this.viewState.reflowMode)
                    {
                        AppUtils.showMessageRes(RenderView.this.context, R.string.tfp_err_create_page_comment, false, false);
                        return;
                    }
                    String text = RenderView.this.getSelectedText();
                    RenderView.this.showStickyNoteDialog(text);
                }
            }

        });
        if(popupBar != null)
        {
            popupBar.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public final void onDismiss()
                {
                    RenderView.this.popupBar = null;
                }

            });
            popupBar.show(new Point(topX, top), new Point(bottomX, bottom));
        }
    }

    // target: 0 asks which color to change, 1 is the line color, 2 the fill color.
    public void showColorPicker(int target)
    {
        // Only text box mode asks which color to change; other modes go straight to the line
        // color.
        if(target == 0)
        {
            if(drawMode == 7)
            {
                String items[] = {resources.getString(R.string.tfp_misc_line_color), resources.getString(R.string.tfp_misc_fill_color)};
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.tfp_misc_color);
                builder.setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        if(which == 0)
                        {
                            RenderView.this.showColorPicker(1);
                            return;
                        }
                        RenderView.this.showColorPicker(2);
                    }

                });
                builder.show();
            } else
            {
                showColorPicker(1);
            }
        }
        // Text box mode reads its own line or fill preference; other modes read the pen color in
        // mode 2 and the line color otherwise. Only the text box fill opens with the fill flag.
        if(target != 0)
        {
            int color;
            boolean fill;
            if(drawMode == 7)
            {
                if(target == 2)
                {
                    color = AnnotationPrefs.getTextBoxFillColor(context);
                    fill = true;
                } else
                {
                    color = AnnotationPrefs.getTextBoxLineColor(context);
                    fill = false;
                }
            } else
            {
                color = drawMode == 2 ? AnnotationPrefs.getPenColor(context) : AnnotationPrefs.getLineColor(context);
                fill = false;
            }
            int titleRes = R.string.tfp_misc_fill_color;
            new ColorPickerDialog(getContext(), resources.getString(titleRes), color, fill,
                    new ColorPickerDialog.ColorPickerListener() {

                @Override
                public final void onColorSelected(int selectedColor)
                {
                    // A fill color is stored only in modes 7 and 1. Target 2 in any other mode
                    // changes nothing.
                    if(target == 1)
                    {
                        if(RenderView.this.drawMode == 7)
                            AnnotationPrefs.setTextBoxLineColor(RenderView.this.context, selectedColor);
                        else
                        if(RenderView.this.drawMode == 2)
                            AnnotationPrefs.setPenColor(RenderView.this.context, selectedColor);
                        else
                            AnnotationPrefs.setLineColor(RenderView.this.context, selectedColor);
                    } else
                    if(RenderView.this.drawMode == 7)
                        AnnotationPrefs.setTextBoxFillColor(RenderView.this.context, selectedColor);
                    else
                    if(RenderView.this.drawMode == 1)
                        AnnotationPrefs.setTextBoxFillColor(RenderView.this.context, selectedColor);
                    // Re-entering the current mode rebuilds the tool so it picks up the new
                    // preference.
                    RenderView.this.setDrawMode(RenderView.this.drawMode);
                }

            }).show();
        }
    }

    public void showThicknessPicker()
    {
        // Text box mode has a leading "no border" entry, so the list has 7 entries; with index 1
        // the last write lands at index 6.
        String items[] = new String[drawMode == 7 ? 7 : 6];
        int mode = drawMode;
        int index = 0;
        if(mode == 7)
        {
            items[0] = resources.getString(R.string.tfp_misc_no_border);
            index = 1;
        }
        int index1 = index + 1;
        items[index] = resources.getString(R.string.tfp_misc_05_point);
        int index2 = index1 + 1;
        items[index1] = resources.getString(R.string.tfp_misc_1_point);
        int index3 = index2 + 1;
        items[index2] = resources.getString(R.string.tfp_misc_2_points);
        int index4 = index3 + 1;
        items[index3] = resources.getString(R.string.tfp_misc_3_points);
        items[index4] = resources.getString(R.string.tfp_misc_5_points);
        items[index4 + 1] = resources.getString(R.string.tfp_misc_9_points);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.tfp_misc_thickness);
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public final void onClick(DialogInterface dialog, int which)
            {
                // Without the "no border" entry the list starts at 0.5 point.
                int choice = RenderView.this.drawMode != 7 ? which + 1 : which;
                float thickness = 1.0F;
                // Choices map to 0, 0.5, 1, 2, 3, 5 and 9 points; choice 2 (1 point) takes the 1.0
                // default. For example, tapping the third entry outside text box mode gives which
                // 2, choice 3, 2.0 points.
                switch(choice)
                {
                case 0:
                    thickness = 0.0F;
                    break;
                case 1:
                    thickness = 0.5F;
                    break;
                case 3:
                    thickness = 2.0F;
                    break;
                case 4:
                    thickness = 3.0F;
                    break;
                case 5:
                    thickness = 5.0F;
                    break;
                case 6:
                    thickness = 9.0F;
                    break;
                default:
                    break;
                }
                if(RenderView.this.drawMode == 7)
                    AnnotationPrefs.setTextBoxThickness(RenderView.this.getContext(), thickness);
                else
                if(RenderView.this.drawMode == 2)
                    AnnotationPrefs.setPenThickness(RenderView.this.getContext(), thickness);
                else
                    AnnotationPrefs.setLineThickness(RenderView.this.getContext(), thickness);
                // The mode is re-applied so the rebuilt tool uses the new thickness.
                RenderView.this.setDrawMode(RenderView.this.drawMode);
            }

        });
        builder.show();
    }

    private void showStickyNoteDialog(String text)
    {
        // The dialog is kept in a field so showContextMenu can hold back the search menu while it
        // is showing.
        stickyNoteDialog = new NoteDialog(getContext(), text, true, new NoteDialog.NoteListener() {

            @Override
            public final void onNoteEntered(String note)
            {
                // the note is the annotation's contents, which its editor shows; the label is its title
                RenderView.this.addAnnotation(1, note,
                        RenderView.this.resources.getString(R.string.tfp_misc_sticky_note));
            }

        });
        stickyNoteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public final void onDismiss(DialogInterface dialog)
            {
                RenderView.this.dismissAddStickyNoteAnnotationDialog();
            }

        });
        stickyNoteDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public final void onCancel(DialogInterface dialog)
            {
                // Cancelling the note dialog resets the mode with cancel set, which differs from
                // the plain dismiss path.
                RenderView.this.resetMode(true);
            }

        });
        stickyNoteDialog.show();
    }

    @TargetApi(11)
    public void setDrawMode(int mode)
    {
        drawMode = mode;
        // Uncommitted pen strokes are saved as a drawing annotation before the pen tool is
        // deactivated below, and only when there is at least one stroke.
        if(annotHandler.getKind() == 3 && !annotHandler.isCommitted() && !((PenTool)annotHandler).strokes.isEmpty())
        {
            String pencilName = resources.getString(R.string.tfp_misc_pencil);
            AnnotationPrefs.getLineColor(getContext());
            addAnnotation(18, pencilName, null);
            showAnnotContextMenu();
        }
        // The selection, bar and old tool are cleared before the new tool is created; any mode not
        // listed keeps the deactivated handler.
        cancelSelection(false);
        hidePopupBar();
        annotHandler.reset(true);
        if(mode == 0)
        {
            annotHandler = new ToolBase(this);
        } else
        if(mode == 2)
        {
            annotHandler = new PenTool(this);
        } else
        if(mode == 1)
        {
            resetMode(false);
            // A new note is anchored at the page point under the view's centre.
            Point pagePoint = getPagePoint(viewState.currentPage, getWidth() / 2, getHeight() / 2);
            annotHandler = new GestureTool(this, pagePoint, null);
            showStickyNoteDialog(null);
        } else
        if(mode == 3)
        {
            // Modes 3 to 6 create shape tools 0 to 3 that finish as annotation types 12, 13, 10
            // and 11, all using the line thickness and color preferences.
            annotHandler = new ShapeTool(this, 0, AnnotationPrefs.getLineThickness(getContext()), AnnotationPrefs.getLineColor(getContext()), 0, new ShapeTool.OnShapeCompleteListener() {

                @Override
                public final void onShapeComplete()
                {
                    RenderView.this.addAnnotation(12,
                            RenderView.this.getResources().getString(R.string.tfp_misc_rectangle), null,
                            AnnotationPrefs.getLineColor(RenderView.this.getContext()));
                }

            });
        } else
        if(mode == 4)
        {
            annotHandler = new ShapeTool(this, 1, AnnotationPrefs.getLineThickness(getContext()), AnnotationPrefs.getLineColor(getContext()), 0, new ShapeTool.OnShapeCompleteListener() {

                @Override
                public final void onShapeComplete()
                {
                    RenderView.this.addAnnotation(13,
                            RenderView.this.getResources().getString(R.string.tfp_misc_oval), null,
                            AnnotationPrefs.getLineColor(RenderView.this.getContext()));
                }

            });
        } else
        if(mode == 5)
        {
            annotHandler = new ShapeTool(this, 2, AnnotationPrefs.getLineThickness(getContext()), AnnotationPrefs.getLineColor(getContext()), 0, new ShapeTool.OnShapeCompleteListener() {

                @Override
                public final void onShapeComplete()
                {
                    RenderView.this.addAnnotation(10,
                            RenderView.this.getResources().getString(R.string.tfp_misc_line), null,
                            AnnotationPrefs.getLineColor(RenderView.this.getContext()));
                }

            });
        } else
        if(mode == 6)
        {
            annotHandler = new ShapeTool(this, 3, AnnotationPrefs.getLineThickness(getContext()), AnnotationPrefs.getLineColor(getContext()), 0, new ShapeTool.OnShapeCompleteListener() {

                @Override
                public final void onShapeComplete()
                {
                    RenderView.this.addAnnotation(11,
                            RenderView.this.getResources().getString(R.string.tfp_misc_line), null,
                            AnnotationPrefs.getLineColor(RenderView.this.getContext()));
                }

            });
        } else
        if(mode == 7)
        {
            // Text box mode reuses shape 0 but takes the text box thickness, line and fill colors
            // and finishes as type 7.
            annotHandler = new ShapeTool(this, 0, AnnotationPrefs.getTextBoxThickness(getContext()), AnnotationPrefs.getTextBoxLineColor(getContext()), AnnotationPrefs.getTextBoxFillColor(getContext()), new ShapeTool.OnShapeCompleteListener() {

                @Override
                public final void onShapeComplete()
                {
                    RenderView.this.addAnnotation(7,
                            RenderView.this.getResources().getString(R.string.tfp_misc_text_box), null);
                }

            });
        }
        ((RenderScreen)context).invalidateOptionsMenu();
    }

    
    int fontSizeIndex;

    private long lastEventTime;

    private Point2 selection;

    private boolean touchActive;

    private boolean touchMoved;

    private PageAnimator pageAnimator = new PageAnimator(this);

    private int touchMode = 0;

    private boolean fitToScreen = false;

    public void showAnnotDeleteDialog(final Annotation2 annotation) {
		        
        // Deleting is refused with a message when the document forbids commenting.
        if (!viewState.document.allowsComments()) { // commenting is not permitted
			
        	AppUtils.showMessageRes(context, R.string.tfp_security_comments, false, false);
        	
		} else {

        	AlertDialog.Builder builder = new AlertDialog.Builder(context);            	
        	builder.setTitle(R.string.delete);
        	builder.setMessage(resources.getString(R.string.tfp_confirm_delete_comment));
        	
        	builder.setPositiveButton(R.string.tfp_misc_yes, new DialogInterface.OnClickListener() {
        	
        		public final void onClick(DialogInterface dialog, int which) {
        			
        			// On confirmation the annotation is hidden (left out on save) and refreshed, then the mode
        			// is reset and annotations are redrawn. Any exception shows a generic failure.
        			try {
        				
        				annotation.setVisible(false);
        				viewState.document.annotationStore.refresh(annotation);
			    		
			    		resetMode(true);
				    		        			    		
			    		redrawAnnotations();
			    		
        			} catch (Exception ex) {	
        				
        				AppUtils.showMessageRes(context, R.string.tfp_err_operation_failed, false, false);
        			}        		
        		}
        	});
        	
        	builder.setNegativeButton(R.string.tfp_misc_no, new DialogInterface.OnClickListener() {
        		
        		// Declining goes back to the annotation context menu.
        		public final void onClick(DialogInterface dialog, int which) {
        			
        			showAnnotContextMenu();
        		}
        	});		    		
        	
        	builder.show();
		}
	}

    
    private IntRect getAnnotationBounds() {
    	
    	// Only type 3 handlers have strokes; the handler is read as PenTool. Other types,
    	// or no strokes, give null.
    	if (annotHandler.getKind() == 3) {
			
    		Vector<Vector<PdfPoint>> hls = ((PenTool) annotHandler).strokes; 
    		
    		if (!hls.isEmpty()) {
    			
    			int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
    			
    			for (Vector<PdfPoint> hl : hls) {
    				
					for (PdfPoint hlPt : hl) {
					    			    	
						if (minX > hlPt.x) {
	        				
	        				minX = hlPt.x;
	        			}
						
						if (minY > hlPt.y) {
	        				
	        				minY = hlPt.y;
	        			}
						
						if (maxX < hlPt.x) {

							maxX = hlPt.x;
					    }
												
						if (maxY < hlPt.y) {

							maxY = hlPt.y;
					    }
					}
    			}
			
				// The bounding box of all stroke points. Example: points (10,20) and (40,5) give
				// IntRect(10, 5, 30, 15).
				return new IntRect(minX, minY, maxX - minX, maxY - minY);
			}
		}
    	
    	return null;
    }

    
    public boolean isDrawModeStarted() {
    	
    	return annotHandler.getKind() != 0 && annotHandler.isEngaged();
    }

    
    public void redrawAnnotations() {
    	
    	// Continuous mode reloads the current page's annotations before marking them dirty, so the
    	// render picks them up.
    	if (viewState.continuous) {
    		
    		viewState.document.annotationStore.refreshAll();
    	}
    	
    	viewState.renderer.setNeedsRedraw(true);
    		    		
		viewState.renderer.render(null, viewState.scrollPos, getPageMsg(), true, false);
		
		updateSiblingViews(true);    	
    }

	
    public void startSelection(int action) {
    	
    	// Any previous selection is cleared before the new mode is set.
    	cancelSelection(true);
    	
    	selectionMode = action;
    	
    	// Action 6 starts with start and end both at the page point under the centre of the view,
    	// so the selection begins empty.
    	if (action == 6) {
    		
    		Point visTopLeft = getPagePoint(viewState.currentPage, getWidth()/2, getViewHeight()/2);
		        
    		selectionStart.x = selectionEnd.x = visTopLeft.x;
		    selectionStart.y = selectionEnd.y = visTopLeft.y;    		    		
    	}
    	
        focusedIndex = -1;   	
    
    	invalidate();
    }

	        
	protected void setPdfAutoHideEnabled(boolean enabled) {
				
		RenderScreen renderScreen = (RenderScreen)context;
		
		renderScreen.fullScreener.setAutoHide(enabled);
	}

	
	private int savedOrientation;

	
	public boolean cancelTTS() {
		
		// Returns true only when reading was active, after stopping speech, hiding the toast and
		// releasing the screen-on flag.
		if (ttsState != 0) {
		
			ttsState = 0;
			
			if (toast != null) {
				
				toast.cancel();
			}
							
			if (tts != null) {
				
				tts.stop();
			}
			
			// Orientation is restored only when onInit locked it.
			if (orientationLocked) {
				
				((Activity)context).setRequestedOrientation(savedOrientation);				
				orientationLocked = false;
			}
			
			setKeepScreenOn(false);
			
			return true;
		}
		
		return false;
	}

	public boolean isTTSActive(boolean showToast) {
		
		if (ttsState != 0) {
			
			if (showToast) {
				
				// The toast is created once and reused, so cancelTTS can cancel the same instance.
				if (toast == null) {
					
				    toast = Toast.makeText(context, resources.getString(R.string.tfp_misc_cancel_audio), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				
				toast.show();
			}
			
			return true;
		}
		
		return false;
	}

	
    private String getSpeechText(boolean forward) {
    	
    	String text = null;
    	
    	if (viewState.continuous) {
    		
    		int w = getWidth();
    		int h = getHeight();    		
    		
    		Point p1, p2;    		
        	
    		// The read window is one screen; forward, while the pages stand down, it is shifted by
    		// one screen height, otherwise by one screen width. Example w=1080, h=1920: pages down
    		// and forward reads (0,1920)-(1080,3840).
    		if (!isPdfReady()) {
    			
        		if (forward) {
        		
        			p1 = getPagePoint(viewState.currentPage, 0, h);
		    		p2 = getPagePoint(viewState.currentPage, w, 2 * h);	    		        		
        		} else {
        			
        			p1 = getPagePoint(viewState.currentPage, 0, 0);
		    		p2 = getPagePoint(viewState.currentPage, w, h);        			
        		}
        	} else {
        				
        		if (forward) {
        			
        			p1 = getPagePoint(viewState.currentPage, w, 0);
        			p2 = getPagePoint(viewState.currentPage, 2 * w, h);        					
        		} else {
        			
        			p1 = getPagePoint(viewState.currentPage, 0, 0);
        			p2 = getPagePoint(viewState.currentPage, w, h);        			        			        			
        		}    			    			
        	}
        	
        	BlockQuery pt = viewState.document.findTextQuery(p1, p2, true, viewState.continuous, false, false, viewState.currentPage);
        	    		        					    					    		    		
    		if (pt != null) {
    		
    			text = viewState.document.extractText(pt, true, viewState.continuous, viewState.currentPage).text;
    		}    		    		
    	} else {
    		
    		text = viewState.document.getPageText(viewState.currentPage);
    	}

    	// Never returns null; missing or empty text gives "".
    	if (text != null && text.length() > 0) {
    		
    		return text;
    	}
    	
    	return "";
    }

               
	@Override
	@SuppressWarnings("deprecation")
	public void onInit(int status) {
        
        if (status == TextToSpeech.SUCCESS) {
            
        	// Speaks first, then locks the orientation the screen already has, so rotating does
        	// not disrupt reading. The saved value is restored in cancelTTS.
        	speak(getSpeechText(false)); // start from the top of the current screen
        	
        	Activity activity = (Activity)context;
        	
        	savedOrientation = activity.getRequestedOrientation();
        	
        	Configuration config = resources.getConfiguration();
        	
        	// Only plain landscape or portrait are locked. Otherwise orientationLocked stays false
        	// and cancelTTS leaves the orientation alone.
        	if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	
        		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        		
        		orientationLocked = true;
        	} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
        		
        		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        		
        		orientationLocked = true;
        	}
        	
        	setKeepScreenOn(true);						
    	}
    }

	@Override
	public void onUtteranceCompleted(String utteranceId) {
	    		    	
    	// Called on a speech-engine thread, so the work moves to the UI thread. A zero ttsState
    	// means cancelTTS ran and reading stops.
    	if (ttsState != 0) { // check if we were canceled
    		
	    	((Activity)context).runOnUiThread(new Runnable() {
	    		
				public void run() {
				    						
				    if (viewState.continuous) {
				    	
				    	// In continuous mode the next screen of the current page is read if there
				    	// is one (the page goes on below the view), once the scroll to it has ended
				    	// (scrollFinished calls continueTTS). Otherwise, while currentPage is below
				    	// getNumPages(), the next page is scrolled into view and read from its top
				    	// once it is there; otherwise reading ends.
				    	IntRect page = viewState.renderer.getPageRect(viewState.currentPage, false);
				    	if (page.y + page.height > viewState.scrollPos.y + getViewHeight()) {
				    		
				    		scrollScreenful(true, false);
				    					    					    		
			    			ttsState = 3;
				    	} else if (viewState.currentPage < getNumPages()) {
				    		
			    			ttsState = 3;
				    		
				    		scrollPageIntoView(viewState.currentPage + 1, true);
				    	} else {
			    			
			    			cancelTTS();
				    	}
				    } else {
				    
				    	if (viewState.currentPage < getNumPages()) {
					    	
					    	ttsState = 3;
					    	
			    			scrollPageIntoView(viewState.currentPage + 1, true);
				    	} else {
				    		
				    		cancelTTS();
				    	}
				    }
				}
			});
    	}
	}

	
	public void startTTS() {
				
		// The first call creates the engine, and onInit follows asynchronously. Later calls reuse
		// it by calling onInit directly.
		if (tts == null) {
			
			tts = new TextToSpeech(context, this);
		} else {
			
			this.onInit(TextToSpeech.SUCCESS);
		}
	}

	
			
	private void speak(String text) {
	    
		tts.setOnUtteranceCompletedListener(this);

		HashMap<String, String> map = new HashMap<String, String>();
		
		// An utterance ID is set so the engine reports completion through onUtteranceCompleted,
		// which drives reading the next screen.
		map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "UID");
		
		// QUEUE_FLUSH drops anything still queued, so only the latest text is spoken.
		tts.speak(text, TextToSpeech.QUEUE_FLUSH, map);
		
		// Any nonzero ttsState counts as active in cancelTTS and isTTSActive.
		ttsState = 2;
	}

		
	
	protected boolean errorHandling = false;

	
	@Override
	@SuppressLint("WrongCall")
	public void invalidate() {
		
		long currentTime = System.currentTimeMillis();
				
		// redraws closer together than one frame are postponed
		if (currentTime - lastFlingTime < (1000/60)) {
			
			if (!flinging) {
				
				flinging = true;
				
				Runnable r = new Runnable() {
				    
					public void run() {
						
						invalidate();
					}
			    };
							    
			    postDelayed(r, (1000/60) - (currentTime - lastFlingTime));
			}
					    
			return;
		} else {
			
			flinging = false;
			
			// The timestamp is taken before the surface check, so a call made while the surface is
			// not ready still starts a new 16 ms window.
			lastFlingTime = currentTime;
		}
				
        if (surfaceReady) {
        
        	Canvas c = null;
        	
        	try {
				
                c = surfaceHolder.lockCanvas();				
					
    			if (c != null) {
    			
    				// Drawing holds the holder's lock so it cannot interleave with other code
    				// synchronising on surfaceHolder.
    				synchronized (surfaceHolder) {					
    					
    					onDraw(c);			        		    			    				    			       			  
    				
    					currentTime = System.currentTimeMillis();
    					
    					// fpsStartTime starts at -1, so the first drawn frame only sets the
    					// baseline. Afterwards a rate is logged once more than 1000 ms has passed,
    					// e.g. 45 frames in 1500 ms logs 30.0.
    					if (fpsStartTime < 0l) {
		        			 
		        			fpsStartTime = currentTime;
		        			
		        			frameCount = 0l;    	    
		                } else {
		        	        
		        	        frameCount++;
		        	        
		        	        long elapsed = currentTime - fpsStartTime;
		        	        
		        	        if (elapsed > 1000) {
		        	        		        	        		        		        
		        	        	float fps = frameCount * 1000.0f / elapsed;		        	        	        	        		        	        		        	        		                
				        	    
		        	        	Log.v("RenderView", "FPS: " + fps);
		        	        	
		            			fpsStartTime = currentTime;	  
		            			
		            			frameCount = 0l;
		        	        }		        	        
		                }
    					
    					AutoTestUtil.onFrameDrawn(getContext(), 400);
    				}
    			}
			} catch (Exception ex) {
				
				// a failed frame is skipped
			} finally {

				if (c != null) {
					
					// Posting in finally always returns a locked canvas, even when onDraw throws;
					// the catch above only drops that frame.
					surfaceHolder.unlockCanvasAndPost(c);
				}
			}
		}		
	}

	
	
	private long fpsStartTime = -1;

	
	private long frameCount;

	
	@Override
	public void postInvalidate() {
		
		invalidate();
	}

	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	    
		surfaceReady = true;
		
		invalidate();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {	 

		invalidate();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	    
		surfaceReady = false;
		
		AutoTestUtil.reset();
	}

	
	
	public static float dipToPixels(Context context, float dipValue) {  
				
	    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, context.getResources().getDisplayMetrics());  
	}

 

	/**
	 * False when there is no state, no document, or the current page's text is null or empty.
	 */
	public boolean checkHasText(int targetPageNo) {
		
		if(viewState ==null){
			return false;
		}
		
		if (viewState.document == null) {
			return false;
		}
		
		String string = viewState.document.getPageText(viewState.currentPage);
		
		if (string == null) {
			
			return false;
		}
		
		return string.length() != 0;
	}

	
	protected void dismissAddStickyNoteAnnotationDialog() {
		
		if (stickyNoteDialog != null) {
			
			stickyNoteDialog.dismiss();
			
			stickyNoteDialog = null;
		}		
	}

	
	
	private EditTextDialog editTextDialog;

	
	protected void dismissEditTextBoxDialog() {
		
		if (editTextDialog != null) {
			
			editTextDialog.dismiss();
		}
	}

	
	protected void showEditTextBoxDialog(String message, Annotation2 annot) {

		dismissEditTextBoxDialog();
		
		editTextDialog = new EditTextDialog(context, message, annot, this);					
                    		        		            		        		        
		editTextDialog.show();        		
	}

	
	public void setOnPositionChangeListener(RenderListener listener) {

		this.listener = listener;
	}

	
	public void setShowPageToast(boolean showPageToast) {
		
		pageToastEnabled = showPageToast;
	}

	
	public void setShowZoomToast(boolean showZoomToast) {
		
		this.showZoomToast = showZoomToast;		
	}

	
	public void setErrorHandling(boolean errorHandling) {
		
		this.errorHandling = errorHandling;
	}

	public boolean isErrorHandling() {
		
		return errorHandling;
	}

	
	public void setErrorHandlingListener(RenderScreen.ErrorListener listener) {
		
		this.errorListener = listener;
	}

	
    
    @Override
    protected int computeHorizontalScrollExtent() {
    	
    	return getWidth();
    }

    static void startTextDrag(RenderView view) {

    	// A null selection is dragged as an empty string. The view itself is the drag's local
    	// state.
    	ClipData data = ClipData.newPlainText("PDFVIEWER", view.getSelectedText() == null ? "" : view.getSelectedText());

    	// 100 dp in pixels, e.g. 200 px at density 2.0.
    	int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100.0F, view.context.getResources().getDisplayMetrics());

    	Drawable icon = view.getResources().getDrawable(R.drawable.drag_text_individual);

    	view.startDrag(data, new DragShadow(view, icon, size, size), view, 0);
    }

    // returns the topmost visible annotation under the touch point
    static Annotation2 findAnnotAt(RenderView view, MotionEvent event) {

    	if (view.isUsableAnnotEditTools() && view.viewState != null && view.viewState.annotEditable && view.viewState.document != null) {

    		AnnotationStore manager = view.viewState.document.annotationStore;

    		if (view.viewState.renderer != null && AnnotationStore.isEnabled() && manager.hasPage(view.viewState.currentPage)) {

    			Point tap = view.getPointForEvent(view.viewState.currentPage, event);
    			PdfPoint point = view.viewState.document.deviceToPage(tap.x, tap.y, view.viewState.currentPage);

    			Vector<Annotation2> annots = manager.getAnnotations(view.viewState.currentPage, true);

    			// Walks from the end of the list so the last annotation, drawn on top, wins.
    			for (int i = annots.size() - 1; i >= 0; i--) {

    				Annotation2 annot = annots.elementAt(i);

    				if (annot.isVisible() && annot.contains(point.x, point.y, view.viewState.continuous)) {

    					// A hit on a non-editable annotation while commenting is disallowed shows
    					// a message and returns null. Annotations below it are not tried.
    					if (!annot.isEditable() && !view.viewState.document.allowsComments()) {

    						AppUtils.showMessageRes(view.getContext(), R.string.tfp_security_comments, false, false);

    						return null;
    					}

    					return annot;
    				}
    			}

    			return null;
    		}
    	}

    	return null;
    }

    static void showColorDialog(final RenderView view, final Annotation2 annot, final int target) {

    	boolean fill;

    	// Target 2 edits the fill color; any other target edits the line color.
    	if (target == 2) {
    		fill = true;
    	} else {
    		fill = false;
    	}

    	int color = (fill ? annot.getFillColor() : annot.getLineColor()).toArgb();

    	// Types 1 and 2 are always titled as fill color.
    	int titleId = !fill && annot.getType() != 1 && annot.getType() != 2 ? R.string.tfp_misc_line_color : R.string.tfp_misc_fill_color;

    	ColorPickerDialog dialog = new ColorPickerDialog(view.getContext(), view.resources.getString(titleId), color,
    			fill, new ColorPickerDialog.ColorPickerListener() {

    		public void onColorSelected(int newColor) {

    			annot.setColor(target, newColor);

    			if (target == 1) {
    				// Only the line colour becomes the default colour of its type.
    				saveDefaultColor(view, annot.getType(), newColor);
    			} else if (target == 2 && annot instanceof FreeTextAnnotation) {
    				// Remember the fill color of free text annotations
    				AnnotationPrefs.setFreeTextColor(view.getContext(), newColor);
    			}

    			// Releasing and redrawing happen after every pick, so the new color shows at once.
    			view.annotHandler.release();
    			view.redrawAnnotations();
    		}
    	});

    	dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

    		public void onDismiss(DialogInterface d) {

    			view.showAnnotContextMenu();
    		}
    	});

    	dialog.show();
    }

    static void showFontSizeDialog(final RenderView view, final Annotation2 annot) {

    	if (annot instanceof FreeTextAnnotation) {

    		Resources res = view.context.getResources();

    		AlertDialog.Builder builder = new AlertDialog.Builder(view.context);

    		View content = LayoutInflater.from(view.context).inflate(R.layout.tfp_font_size, null);

    		ArrayList<String> sizes = new ArrayList<String>();

    		// Locale.US keeps "10.5" with a dot on every device. The same instance parses the
    		// answer, so list and input agree.
    		final NumberFormat format = NumberFormat.getInstance(Locale.US);

    		sizes.add("8");
    		sizes.add("9");
    		sizes.add("10");
    		sizes.add(format.format(10.5));
    		sizes.add("11");
    		sizes.add("12");
    		sizes.add("14");
    		sizes.add("16");
    		sizes.add("18");
    		sizes.add("20");
    		sizes.add("24");
    		sizes.add("28");
    		sizes.add("32");
    		sizes.add("36");
    		sizes.add("40");
    		sizes.add("44");
    		sizes.add("48");
    		sizes.add("54");
    		sizes.add("60");
    		sizes.add("66");
    		sizes.add("72");
    		sizes.add("80");
    		sizes.add("88");
    		sizes.add("96");

    		ArrayAdapter<String> adapter = new ArrayAdapter<String>(view.getContext(), android.R.layout.simple_dropdown_item_1line, sizes);

    		final AutoCompleteTextView sizeEdit = (AutoCompleteTextView) content.findViewById(R.id.tfp_size_edit);

    		String current = format.format(((FreeTextAnnotation) annot).fontSize);

    		// Gives -1 when the current size is not in the list, e.g. 13.
    		view.fontSizeIndex = sizes.indexOf(current);

    		sizeEdit.setAdapter(adapter);
    		// A threshold of 100 characters keeps typing from opening the list. With focus off, it
    		// opens only by touch or the arrow button.
    		sizeEdit.setThreshold(100);
    		sizeEdit.setText(current);
    		sizeEdit.selectAll();
    		// Example: a 1080 px wide portrait view gives a 432 px high list.
    		sizeEdit.setDropDownHeight((int) (Math.min(view.getViewHeight(), view.getWidth()) / 2.5));
    		sizeEdit.setFocusable(false);

    		sizeEdit.setOnTouchListener(new View.OnTouchListener() {

    			public boolean onTouch(View v, MotionEvent event) {

    				// Selecting all on focus lets typing replace the current size.
    				sizeEdit.setSelectAllOnFocus(true);
    				sizeEdit.requestFocus();
    				// Undoes the setFocusable(false) that a preset pick applies.
    				sizeEdit.setFocusableInTouchMode(true);
    				((InputMethodManager) sizeEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
    						.showSoftInput(sizeEdit, 0);
    				// Returning true consumes the touch, so the field's default touch handling does
    				// not run.
    				return true;
    			}
    		});

    		sizeEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

    				// Remembered so the next dropdown opens on this preset.
    				view.fontSizeIndex = position;

    				sizeEdit.selectAll();
    				// Keeps the keyboard from taking focus after a preset pick; the next touch makes
    				// the field focusable again.
    				sizeEdit.setFocusable(false);
    			}
    		});

    		((ImageButton) content.findViewById(R.id.tfp_arrow_down_btn)).setOnClickListener(new View.OnClickListener() {

    			public void onClick(View v) {

    				// The keyboard is hidden first so it does not cover the dropdown.
    				((InputMethodManager) sizeEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
    						.hideSoftInputFromWindow(sizeEdit.getWindowToken(), 0);
    				sizeEdit.showDropDown();
    				// Highlights the preset last chosen.
    				sizeEdit.setListSelection(view.fontSizeIndex);
    			}
    		});

    		builder.setView(content);
    		builder.setTitle(res.getString(R.string.tfp_misc_font_size));

    		builder.setPositiveButton(res.getString(R.string.tfp_misc_ok), new DialogInterface.OnClickListener() {

    			public void onClick(DialogInterface dialog, int which) {

    				try {

    					// NumberFormat.parse reads a leading number, so "12pt" gives 12. Text
    					// without a leading number throws ParseException.
    					float size = format.parse(sizeEdit.getText().toString()).floatValue();

    					// The accepted range is 8 to 96 inclusive; NaN fails both tests.
    					if (!(size >= 8f) || !(size <= 96f)) {
    						throw new ParseException(sizeEdit.getText().toString(), 0);
    					}

    					// Save the size for next time
    					PreferenceManager.getDefaultSharedPreferences(view.getContext()).edit()
    							.putFloat("tfp_text_box_font_size", size).commit();

    					((FreeTextAnnotation) annot).setFontSize(size);

    					view.annotHandler.release();
    					view.redrawAnnotations();

    				} catch (ParseException ex) {

    					// Every failure, from parsing or the range check, shows the same message.
    					AppUtils.showMessageRes(view.context, R.string.tfp_err_invalid_font_size, false, false);
    				}
    			}
    		});

    		builder.setNegativeButton(res.getString(R.string.tfp_misc_cancel), new DialogInterface.OnClickListener() {

    			public void onClick(DialogInterface dialog, int which) {

    				// Android dismisses the dialog after a button click, so this button just closes it.
    			}
    		});

    		final AlertDialog dialog = builder.show();

    		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

    			public void onDismiss(DialogInterface d) {

    				// The bar is restored only when the handler reports pending changes.
    				if (view.annotHandler.hasPendingChanges()) {
    					view.showAnnotContextMenu();
    				}
    				view.invalidate();
    			}
    		});

    		// Enter on key release presses OK. The listener is set after show() because it needs
    		// the built dialog's button.
    		sizeEdit.setOnKeyListener(new View.OnKeyListener() {

    			public boolean onKey(View v, int keyCode, KeyEvent event) {

    				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {

    					// If the button is missing, Enter is still consumed.
    					Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
    					if (ok != null) {
    						ok.performClick();
    					}

    					return true;
    				}

    				return false;
    			}
    		});
    	}
    }

    static void showThicknessDialog(final RenderView view, final Annotation2 annot) {

    	// Type 7 gets an extra "no border" entry at index 0, making 7 items instead of 6; the
    	// clicked index of the other types is shifted by one before it is mapped to a width.
    	String[] items = new String[annot.getType() == 7 ? 7 : 6];

    	int type = annot.getType();

    	int index = 0;

    	if (type == 7) {

    		items[0] = view.resources.getString(R.string.tfp_misc_no_border);

    		index = 1;
    	}

    	items[index++] = view.resources.getString(R.string.tfp_misc_05_point);
    	items[index++] = view.resources.getString(R.string.tfp_misc_1_point);
    	items[index++] = view.resources.getString(R.string.tfp_misc_2_points);
    	items[index++] = view.resources.getString(R.string.tfp_misc_3_points);
    	// After four increments index is 4, or 5 for type 7, so the last two entries fill the
    	// array exactly.
    	items[index] = view.resources.getString(R.string.tfp_misc_5_points);
    	items[index + 1] = view.resources.getString(R.string.tfp_misc_9_points);

    	AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());

    	builder.setTitle(R.string.tfp_misc_thickness);

    	builder.setItems(items, new DialogInterface.OnClickListener() {

    		public void onClick(DialogInterface dialog, int which) {

    			// Only type 7 offers the zero thickness entry, so shift the index for the others:
    			// on a type 18 list, item 2 becomes 3, which gives 2 points.
    			if (annot.getType() != 7) {
    				which++;
    			}
    			float thickness;
    			switch (which) {
    			case 0: thickness = 0f; break;
    			case 1: thickness = 0.5f; break;
    			case 3: thickness = 2f; break;
    			case 4: thickness = 3f; break;
    			case 5: thickness = 5f; break;
    			case 6: thickness = 9f; break;
    			default: thickness = 1f; break;
    			}
    			// Remember the thickness for the annotation type
    			if (annot.getType() == 7) {
    				AnnotationPrefs.setLineThickness(view.getContext(), thickness);
    			} else if (annot.getType() == 18) {
    				AnnotationPrefs.setPenThickness(view.getContext(), thickness);
    			} else {
    				AnnotationPrefs.setLineThickness(view.getContext(), thickness);
    			}
    			annot.setThickness(thickness);
    			view.annotHandler.release();
    			view.redrawAnnotations();
    			// Restores the bar for every selection.
    			view.showAnnotContextMenu();
    		}
    	});

    	builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

    		public void onCancel(DialogInterface dialog) {

    			view.showAnnotContextMenu();
    		}
    	});

    	builder.show();
    }

    // stores the chosen color as the default for the given annotation type
    static void saveDefaultColor(RenderView view, int type, int color) {

    	// Type 7 saves the text box color, type 18 the ink color, types 1 to 4 their own keys, and
    	// any other type the shape color.
    	if (type != 7) {

    		if (type != 18) {

    			switch (type) {

    				case 1:
    					AnnotationPrefs.saveNoteColor(view.getContext(), color);
    					return;

    				case 2:
    					// commit() writes synchronously, so the default is stored before the
    					// dialog callback returns.
    					PreferenceManager.getDefaultSharedPreferences(view.getContext()).edit()
    							.putInt("tfp_highlight_color", color).commit();
    					return;

    				case 3:
    					PreferenceManager.getDefaultSharedPreferences(view.getContext()).edit()
    							.putInt("tfp_underline_color", color).commit();
    					return;

    				case 4:
    					PreferenceManager.getDefaultSharedPreferences(view.getContext()).edit()
    							.putInt("tfp_cross_out_color", color).commit();
    					return;

    				default:
    					AnnotationPrefs.setLineColor(view.getContext(), color);
    					return;
    			}
    		}

    		AnnotationPrefs.setPenColor(view.getContext(), color);

    		return;
    	}

    	AnnotationPrefs.setTextBoxLineColor(view.getContext(), color);
    }

    static boolean isPageFitting(RenderView view, int page) {

    	if (!view.fitToScreen) {

    		return false;
    	}

    	// In continuous mode a page always counts as fitting once fitToScreen is on. Otherwise its
    	// whole rectangle must lie within the view.
    	if (view.viewState.continuous) {

    		return true;
    	}

    	IntRect rect = view.viewState.renderer.getPageRect(page, false);

    	return rect.width <= view.getWidth() && rect.height <= view.getHeight();
    }

    private boolean active;

    /**
     * Animates a page curl towards the next (forward) or previous reflow screen or page,
     * then moves to the target page.
     */
    static void flipPage(RenderView view, boolean forward) {
        int targetPage = view.viewState.currentPage;
        if (forward) {
            if (view.viewState.reflowMode && view.viewState.renderer.nextScreen(view.viewState.scrollPos) != null) {
                view.animating = true;
                view.animRect = new RectF(0.0F, 0.0F, view.getWidth(), view.getViewHeight());
                view.viewState.scrollPos = view.viewState.renderer.nextScreen(view.viewState.scrollPos);
            } else if (view.viewState.currentPage < view.getNumPages()) {
                view.animating = true;
                if (view.viewState.reflowMode) {
                    view.animRect = new RectF(0.0F, 0.0F, view.getWidth(), view.getViewHeight());
                } else {
                    view.animRect = view.viewState.renderer.getPageBlock(view.viewState.currentPage, false).toRectF();
                    view.animRect.offset(-view.viewState.scrollPos.x, -view.viewState.scrollPos.y);
                }
                targetPage = view.viewState.currentPage + 1;
                PageBlock block = view.viewState.renderer.getPageBlock(targetPage, false);
                // Centres the target page horizontally; for example, a block with left 100 and
                // width 600 in an 800-wide view gives position.x = 100 - 100 = 0, leaving 100
                // pixels each side.
                view.viewState.scrollPos.x = block.left - (view.getWidth() - block.width) / 2;
            }
            if (view.animating) {
                view.bitmapFront = view.viewState.renderer.bitmap;
                // The copy is taken before gotoPage runs, so it keeps the pixels shown when the
                // flip starts, while the other face holds the renderer's own bitmap.
                view.backBitmap = view.viewState.renderer.bitmap.copy(view.viewState.renderer.bitmap.getConfig(), false);
            }
        } else {
            if (view.viewState.reflowMode && view.viewState.renderer.previousScreen(view.viewState.scrollPos) != null) {
                view.animating = true;
                view.animRect = new RectF(0.0F, 0.0F, view.getWidth(), view.getViewHeight());
                view.viewState.scrollPos = view.viewState.renderer.previousScreen(view.viewState.scrollPos);
            } else if (view.viewState.currentPage > 1) {
                view.animating = true;
                if (view.viewState.reflowMode) {
                    view.animRect = new RectF(0.0F, 0.0F, view.getWidth(), view.getViewHeight());
                } else {
                    view.animRect = view.viewState.renderer.getPageBlock(view.viewState.currentPage, false).toRectF();
                    view.animRect.offset(-view.viewState.scrollPos.x, -view.viewState.scrollPos.y);
                }
                targetPage = view.viewState.currentPage - 1;
                PageBlock block = view.viewState.renderer.getPageBlock(targetPage, false);
                view.viewState.scrollPos.x = block.left - (view.getWidth() - block.width) / 2;
            }
            if (view.animating) {
                // Going back swaps the faces relative to a forward flip: the snapshot is the front
                // and the live bitmap the back.
                view.bitmapFront = view.viewState.renderer.bitmap.copy(view.viewState.renderer.bitmap.getConfig(), false);
                view.backBitmap = view.viewState.renderer.bitmap;
            }
        }
        if (view.animating) {
            view.curlOrigin.set((int) view.animRect.right, (int) view.animRect.bottom);
            // The moving corner starts one pixel above the origin, so the two points never
            // coincide on the first frame.
            view.animPoint.set((int) view.animRect.right, (int) view.animRect.bottom - 1);
            int priority = Thread.currentThread().getPriority();
            // This thread runs at priority 10 and the render thread at 1 while the loop spins;
            // both are put back after the loop ends.
            Thread.currentThread().setPriority(10);
            int oldRenderPriority = view.viewState.document.setPriority(1);
            DecelerateInterpolator interpolator = new DecelerateInterpolator();
            float curlHeight = view.animRect.height() / 3.0F;
            // Dividing by 0.25 makes the parabola's ends equal curlHeight; for example, height 900
            // gives curlHeight 300 and curlScale 1200, so y is bottom - 1 at both ends and bottom
            // - 301 halfway.
            float curlScale = (float) (curlHeight / Math.pow(0.5, 2.0));
            long startTime = System.currentTimeMillis();
            // The curl corner follows a parabola across the page for 750 ms.
            while (view.viewState != null && view.viewState.document != null) {
                float interpolation = interpolator.getInterpolation(Math.min(1.0F,
                        (System.currentTimeMillis() - startTime) / 750.0F));
                if (!(interpolation < 1.0F)) {
                    break;
                }
                if (!forward) {
                    // Going back runs the same path in reverse, from the far side back to the
                    // corner.
                    interpolation = 1.0F - interpolation;
                }
                // x travels twice the width, so by the end the corner has passed the left edge; a
                // width of 600 moves it from right to right - 1200.
                int x = (int) (view.animRect.right - view.animRect.width() * 2.0F * interpolation);
                int y = (int) (view.animRect.bottom - curlHeight
                        + (int) (Math.pow(interpolation - 0.5F, 2.0) * curlScale)) - 1;
                view.animPoint.set(x, y);
                view.invalidate();
            }
            view.animating = false;
            // A move between reflow screens keeps the same page and has already set the position,
            // so gotoPage runs only when the page changes.
            if (targetPage != view.viewState.currentPage) {
                view.gotoPage(targetPage, null, false, true);
            }
            Thread.currentThread().setPriority(priority);
            view.viewState.document.setPriority(oldRenderPriority);
        }
    }

    /** Selects the page's text from start to end (snapping each end to text, by words, by lines). */
    private TextSelection selectText(Point start, Point end, boolean snapStart, boolean snapEnd, boolean byWord,
            boolean byLine, int page) {
        BlockQuery query = viewState.document.findTextQuery(start, end, snapStart, snapEnd, byWord, byLine, page);
        return query != null ? viewState.document.selectText(query, false, byWord, page) : null;
    }

    /** A long press inside the selection confirms it: the selection's menu shows. */
    static void confirmSelection(RenderView view) {
        view.showSelectionMenu(false);
    }

    /** Whether the press may select text (the current tool allows it). */
    static boolean isSelectionEnabled(RenderView view) {
        return view.textSelectAllowed;
    }

    /** The bounds of the pen's strokes in page units, or null without a stroke. */
    private IntRect getPenBounds() {
        IntRect bounds = null;
        for (Vector<PdfPoint> stroke : ((PenTool) annotHandler).strokes) {
            for (PdfPoint p : stroke) {
                if (bounds == null) {
                    bounds = new IntRect(p.x, p.y, 0, 0);
                } else {
                    int right = Math.max(bounds.x + bounds.width, p.x), bottom = Math.max(bounds.y + bounds.height, p.y);
                    bounds.x = Math.min(bounds.x, p.x);
                    bounds.y = Math.min(bounds.y, p.y);
                    bounds.width = right - bounds.x;
                    bounds.height = bottom - bounds.y;
                }
            }
        }
        return bounds;
    }

    private long edgeTime;

    /**
     * A drag (type 7) that reaches the page's end turns the page only after it has pushed there for
     * 300 ms, so a drag doesn't run through the pages; true while it must wait. Flings turn at once.
     */
    private boolean triggerTimer(int type, int dx, int dy) {
        if (type != 7) {
            edgeTime = 0;
            return false;
        }
        long now = System.currentTimeMillis();
        if (edgeTime == 0 || now - edgeTime > 1000) {
            edgeTime = now;
            return true;
        }
        if (now - edgeTime < 300) {
            return true;
        }
        edgeTime = 0;
        return false;
    }

    /**
     * Returns the page whose blocks contain the touch point, or -1.
     */
    static int hitTestPage(RenderView view, MotionEvent event) {
        if (view.viewState.renderer != null) {
            float x = event.getX();
            float y = event.getY();
            // The matrix is taken once, for the current page, and then used for every visible
            // page's blocks.
            Matrix matrix = view.getPageMatrix(view.viewState.currentPage);
            RectF rect = new RectF();
            // Only the current page's link blocks are cached.
            for (int i = 0; i < view.pageCache.getSize(); i++) {
                Enumeration<IntRect> enumeration = view.pageCache.getBlockAt(i).elements.elements();
                while (enumeration.hasMoreElements()) {
                    matrix.mapRect(rect, enumeration.nextElement().toRectF());
                    if (rect.contains(x, y)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    static void applyScale(RenderView view, float scaleFactor) {
        // The scale factor multiplies the running zoom and is rounded on every event; at 100, a
        // factor of 1.004 rounds back to 100.
        view.pinchZoom = Math.round(view.pinchZoom * scaleFactor);
        if (view.pinchZoom < view.minZoom) {
            view.pinchZoom = view.minZoom;
        } else if (view.pinchZoom > view.maxZoom) {
            view.pinchZoom = view.maxZoom;
        }
        if (view.viewState.reflowMode) {
            // In reflow mode snap to the nearest available zoom level.
            int nearestZoom = view.viewState.reflowZoom;
            int nearestDiff = Integer.MAX_VALUE;
            // The strict comparison keeps the earlier level on a tie; an empty level list leaves
            // reflowZoom unchanged and skips the redraw.
            for (int i = 0; i < view.viewState.reflowZooms.length; i++) {
                int abs = Math.abs(view.viewState.reflowZooms[i] - view.pinchZoom);
                if (abs < nearestDiff) {
                    nearestDiff = abs;
                    nearestZoom = view.viewState.reflowZooms[i];
                }
            }
            if (nearestZoom != view.viewState.reflowZoom) {
                view.calcView(true, nearestZoom, null, 0);
                view.viewState.renderer.refresh(true);
                view.viewState.renderer.render(null, view.viewState.scrollPos, view.getPageMsg(), true, false);
            }
        } else if (view.pinchZoom != view.viewState.zoom) {
            // The zoom is anchored at the pinch focus, kept in page coordinates and turned back
            // into a screen point here.
            Point screenPoint = view.getScreenPoint(view.viewState.currentPage, view.focusPoint.x, view.focusPoint.y);
            view.calcView(false, view.pinchZoom, new PdfPoint(screenPoint.x, screenPoint.y), 3);
            view.invalidate();
        }
    }

    static boolean isBusy(RenderView view) {
        return false;
    }

    public boolean areAnnotationsVisible(int pageNum) {
        return false;
    }

    public int getScrollbarWH() {
        return 0;
    }

    public void updatePageListener(int pageNum) {
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    private final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private ScaleListener() {
        }

        ScaleListener(byte b) {
            this();
        }

        @TargetApi(Build.VERSION_CODES.FROYO)
        @Override
        public final boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            float scaleFactor = scaleGestureDetector.getScaleFactor();
            RenderView.applyScale(RenderView.this, scaleFactor);
            RenderView.this.showZoomToast();
            return true;
        }

        @TargetApi(Build.VERSION_CODES.FROYO)
        @Override
        public final boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
            ((RenderScreen) context).fullScreener.setFullScreen(true);
            PdfPoint focus = new PdfPoint((int) scaleGestureDetector.getFocusX(), (int) scaleGestureDetector.getFocusY());
            // The page under the focus becomes current first, so the focus point below is taken in
            // that page's coordinates.
            int c = RenderView.this.viewState.renderer.pageAt(focus);
            if (c != RenderView.this.viewState.currentPage) {
                RenderView.this.gotoPage(c, null, false, true);
            }
            RenderView.this.focusPoint = RenderView.this.getPagePoint(RenderView.this.viewState.currentPage, focus.x, focus.y);
            if (RenderView.this.viewState.reflowMode) {
                // The first and last entries are used as the lower and upper limits, so
                // reflowZooms must be ascending and not empty.
                RenderView.this.minZoom = RenderView.this.viewState.reflowZooms[0];
                RenderView.this.maxZoom = RenderView.this.viewState.reflowZooms[RenderView.this.viewState.reflowZooms.length - 1];
                RenderView.this.pinchZoom = RenderView.this.viewState.reflowZoom;
            } else {
                if (RenderView.this.isLtrPageMode()) {
                    // zoomLevels needs at least two entries; the lower limit is its second entry
                    // or the fit zoom, whichever is smaller.
                    RenderView.this.minZoom = Math.min(RenderView.this.viewState.zoomLevels[1], RenderView.this.viewState.renderer.pageFitZoom(RenderView.this.viewState.currentPage));
                } else {
                    RenderView.this.minZoom = Math.min(RenderView.this.viewState.zoomLevels[1], RenderView.this.viewState.renderer.fitZoom());
                }
                RenderView.this.maxZoom = RenderView.this.viewState.zoomLevels[RenderView.this.viewState.zoomLevels.length - 1];
                RenderView.this.pinchZoom = RenderView.this.getCurrentZoom();
            }
            // gestureMode stays 1 for the whole pinch and is set back to 0 in onScaleEnd.
            RenderView.this.gestureMode = 1;
            if (toolBar != null) {
                toolBar.show(false);
            }
            return true;
        }

        @Override
        public final void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
            // Recording when the pinch ended lets later touch handling tell a gesture that has
            // just ended from a new one.
            lastGestureTime = System.currentTimeMillis();
            RenderView.this.gestureMode = 0;
            RenderView.this.viewState.renderer.refresh(true);
            RenderView.this.invalidate();
        }
    }

    private boolean scaleFactorCalculated;

    /**
     * All access is synchronized on this list, and a null vector counts as empty.
     */
    private final class PageBlockList {
        private Vector<BlockItem> blocks;

        PageBlockList() {
        }

        final synchronized int getSize() {
            if (blocks == null) {
                return 0;
            }
            return blocks.size();
        }

        final synchronized boolean hasBlocks() {
            if (blocks == null) {
                return false;
            }
            return !blocks.isEmpty();
        }

        /**
         * With no blocks a placeholder block holding one zero-sized rect is returned; an index
         * past the end is clamped to the last block.
         */
        final synchronized BlockItem getBlockAt(int index) {
            if (blocks == null) {
                IntRect rect = new IntRect(0, 0, 0, 0);
                Vector<IntRect> temp = new Vector<IntRect>();
                temp.addElement(rect);
                return new BlockItem(temp, 0);
            } else if (index >= blocks.size()) {
                index = blocks.size() - 1;
            }
            return blocks.elementAt(index);
        }

        /**
         * The previous vector is cleared before it is replaced, so any holder of the old vector
         * sees it empty.
         */
        final synchronized void setBlocks(Vector<BlockItem> blocks) {
            if (this.blocks != null) {
                this.blocks.clear();
                this.blocks = null;
            }
            this.blocks = blocks;
        }
    }

    private final class GestureHandler extends GestureDetector.SimpleOnGestureListener {
        private boolean tapConsumed;
        private RenderView owner;

        public GestureHandler(RenderView owner) {
            this.owner = owner;
        }

        @Override
        public final boolean onDoubleTap(MotionEvent ev) {
            if (viewState == null) {
                return false;
            }
            if (viewState.renderer == null) {
                return false;
            }
            // A locked zoom still consumes the double tap, so it is not treated as two single
            // taps.
            if (viewState.zoomLocked) {
                return true;
            }

            int anchor = getCurrentZoom();
            int doubleTapPage = viewState.renderer.pageAt(new PdfPoint((int) ev.getX(), (int) ev.getY()));
            Point doubleTapPt = getPointForEvent(doubleTapPage, ev);
            int levelFit = getOrientationZoomLevel();
            // Double tap toggles between the fit level and twice that level, capped at the last
            // entry of zoomLevels; with fit 100 and a last entry of 400 the target is 200.
            int levelExist = Math.min(levelFit * 2, viewState.zoomLevels[viewState.zoomLevels.length - 1]);
            if (isLtrPageMode()) {
                levelFit = Math.max(levelFit, viewState.renderer.pageFitZoom(viewState.currentPage));
            }

            if (levelExist == -1) {
                return true;
            }

            if (doubleTapPage != viewState.currentPage) {
                // must jump document before zooming
                gotoPage(doubleTapPage, null, false, true);
            }

            // Below the doubled level the tap zooms in to it; at or above it the tap returns to
            // the fit level.
            int actualZoom = anchor < levelExist ? levelExist : levelFit;
            performZoom(actualZoom, doubleTapPt, 500);

            return true;
        }

        @Override
        public final boolean onDoubleTapEvent(MotionEvent ev) {
            return super.onDoubleTapEvent(ev);
        }

        @Override
        public final boolean onDown(MotionEvent ev) {
            // remember whether a fling was still running when the finger went down
            longPressed = scroller.flinging;

            if (isRtlPageMode()) {
                return true;
            }

            if (scroller.flinging) {
                // if a fling is happening, stop it
                scroller.abort();
                lockToast(false);
                // Records that this touch only stopped a fling, so the following tap does not
                // toggle full screen.
                flingStopped = true;
            } else {
                flingStopped = false;
            }
            return true;
        }

        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            // This call runs before the time check, so it also happens for swallowed flings.
            lockToast(true);
            // Flings within 250 ms of lastGestureTime are swallowed without scrolling.
            if (System.currentTimeMillis() - lastGestureTime < 250) {
                return true;
            }

            if (viewState == null || !viewState.scrollEnabled) {
                return false;
            }

            if (isPageFitting(RenderView.this, viewState.currentPage)) {
                flipPage(RenderView.this, velocityX < 0);
                return true;
            } else if (isRtlPageMode()) {
                // Only the dominant axis counts here, and a negative velocity passes true to
                // scrollScreenful.
                if (isPdfReady() && Math.abs(velocityY) > Math.abs(velocityX)) {
                    scrollScreenful(velocityY < 0, false);
                } else if (isDocumentBusy()
                        && (Math.abs(velocityX) > Math.abs(velocityY))) {
                    scrollScreenful(velocityX < 0, false);
                }
                return true;
            }

            // Bounds left at MIN_VALUE or MAX_VALUE leave that side of the fling unbounded.
            int minX = Integer.MIN_VALUE, minY = Integer.MIN_VALUE, maxX = Integer.MAX_VALUE, maxY = Integer.MAX_VALUE;

            if (isLtrPageMode()) {
                int velocityPage = viewState.renderer.getPageAt(viewState.scrollPos);
                int currentPage = viewState.renderer.getPageAt(RenderView.this.currentPage);

                // When the two points fall on different pages, that page is scrolled into view
                // instead of flinging.
                if (velocityPage != currentPage) {
                    scrollPageIntoView(velocityPage, true);
                    return true;
                }

                IntRect pageRect = viewState.renderer.getPageRect(currentPage, false);

                if (!isDocumentBusy()) { // vertical
                    int screenH = getViewHeight();
                    // Both bounds keep a 5 px margin: maxY is how far the screen bottom lies past
                    // the page bottom, minus 5, and minY is how far the screen top lies past the
                    // page top, plus 5.
                    maxY = viewState.scrollPos.y + screenH - pageRect.y - pageRect.height
                            - 5;
                    minY = viewState.scrollPos.y - pageRect.y + 5;

                    // Page start and end are judged from currentPage, not from viewState.scrollPos.
                    boolean startOfPage = RenderView.this.currentPage.y - pageRect.y <= 0;
                    boolean endOfPage = RenderView.this.currentPage.y + screenH
                            - pageRect.y - pageRect.height >= 0;

                    // A page turn needs a fling that is mostly vertical and at least 500 in speed;
                    // slower or diagonal flings scroll within the page.
                    if (Math.abs(velocityY) > Math.abs(velocityX)
                            && Math.abs(velocityY) >= 500) {
                        if (startOfPage && velocityY > 0 && minY <= 0
                                && currentPage > 1) {
                            // advance to previous page
                            scrollPageIntoView(currentPage - 1, true);
                            return true;
                        } else if (endOfPage && velocityY < 0 && maxY >= 0
                                && currentPage < getNumPages()) {
                            // advance to next page
                            scrollPageIntoView(currentPage + 1, true);
                            return true;
                        }
                    }

                    // check for scrolling within page
                    if (pageRect.height < screenH) {
                        // centerY is how far position.y lies from the position that centers a
                        // short page: screenH 800, height 600 and pageRect.y 1000 give 900, so
                        // position.y 950 yields 50.
                        int centerY = viewState.scrollPos.y
                                - (pageRect.y - (screenH - pageRect.height) / 2);
                        if (centerY < 0) {
                            // The speed toward the center is at least 500 and grows by 5 per pixel
                            // of distance.
                            velocityY = Math.min(-500,
                                    centerY * 5);
                            minY = centerY;
                            maxY = Integer.MAX_VALUE;
                        } else if (centerY <= 0) {
                            maxY = minY = 0;
                        } else {
                            velocityY = Math.max(500,
                                    centerY * 5);
                            minY = Integer.MIN_VALUE;
                            maxY = centerY;
                        }
                    } else if (maxY < 0) {
                        if (minY <= 0) {
                            velocityY = Math.min(-500,
                                    minY * 5);
                            maxY = Integer.MAX_VALUE;
                        } else {
                            int top = minY;
                            minY = maxY;
                            maxY = top;
                        }
                    } else {
                        velocityY = Math.max(500, maxY * 5);
                        minY = Integer.MIN_VALUE;
                    }

                    // without free scrolling, snap to the page instead
                    if (!drawEnabled
                            && (minY == Integer.MIN_VALUE
                                    || maxY == Integer.MAX_VALUE)) {
                        // --> snap to page
                        scrollPageIntoView(velocityPage, false);
                        // Both bounds at zero pin this axis of the fling to 0 after the snap.
                        minY = 0;
                        maxY = 0;
                    }
                } else { // horizontal
                    int screenW = getWidth();
                    minX = viewState.scrollPos.x + screenW - pageRect.x - pageRect.width
                            - 5;
                    maxX = viewState.scrollPos.x - pageRect.x + 5;

                    boolean startOfPage = RenderView.this.currentPage.x - pageRect.x <= 0;
                    boolean endOfPage = RenderView.this.currentPage.x + screenW
                            - pageRect.x - pageRect.width >= 0;

                    if (Math.abs(velocityX) > Math.abs(velocityY)
                            && Math.abs(velocityX) >= 500) {
                        if (startOfPage && velocityX > 0 && maxX <= 0
                                && currentPage > 1) {
                            // advance to previous page
                            scrollPageIntoView(currentPage - 1, true);
                            return true;
                        } else if (endOfPage && velocityX < 0 && minX >= 0
                                && currentPage < getNumPages()) {
                            // advance to next page
                            scrollPageIntoView(currentPage + 1, true);
                            return true;
                        }
                    }

                    // check for scrolling within page
                    if (pageRect.width < screenW) {
                        int centerX = viewState.scrollPos.x
                                - (pageRect.x - (screenW - pageRect.width) / 2);
                        if (centerX < 0) {
                            velocityX = Math.min(-500,
                                    centerX * 5);
                            minX = centerX;
                            maxX = Integer.MAX_VALUE;
                        } else if (centerX <= 0) {
                            maxX = minX = 0;
                        } else {
                            velocityX = Math.max(500,
                                    centerX * 5);
                            minX = Integer.MIN_VALUE;
                            maxX = centerX;
                        }
                    } else if (minX < 0) {
                        if (maxX <= 0) {
                            velocityX = Math.min(-500,
                                    maxX * 5);
                            minX = maxX;
                            maxX = Integer.MAX_VALUE;
                        }
                    } else {
                        velocityX = Math.max(500, minX * 5);
                        maxX = minX;
                        minX = Integer.MIN_VALUE;
                    }

                    // horizontal: don't allow scroll beyond next page
                    if (!drawEnabled
                            && (minX == Integer.MIN_VALUE || maxX == Integer.MAX_VALUE)) {
                        // --> snap to page
                        scrollPageIntoView(velocityPage, false);
                        minX = 0;
                        maxX = 0;
                    }
                }
            }
            ScrollController controller = scroller;
            // The controller's position is synced first so the fling starts from lastX and lastY.
            controller.syncPosition();
            controller.scroller.fling(controller.lastX, controller.lastY, (int) velocityX, (int) velocityY,
                    minX, maxX, minY, maxY);
            // a bound that is open on one side only becomes the end point of the fling
            if (minX != Integer.MIN_VALUE && maxX == Integer.MAX_VALUE) {
                controller.scroller.setFinalX(minX);
            } else if (minX == Integer.MIN_VALUE && maxX != Integer.MAX_VALUE) {
                controller.scroller.setFinalX(maxX);
            }
            if (minY != Integer.MIN_VALUE && maxY == Integer.MAX_VALUE) {
                controller.scroller.setFinalY(minY);
            } else if (minY == Integer.MIN_VALUE && maxY != Integer.MAX_VALUE) {
                controller.scroller.setFinalY(maxY);
            }
            // The controller is posted as a Runnable so the fling is animated on the UI thread.
            controller.view.post(controller);
            return true;
        }

        @Override
        public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            RenderScreen rs = (RenderScreen) context;
            if (rs != null && rs.fullScreener != null) {
                if (rs.fullScreener.shouldHide(e1)) {
                    rs.fullScreener.hide(true);
                }
                if (rs.searchView != null) {
                    rs.searchView.clearFocus();
                }
            }

            // Scrolling cancels any selection message scheduled by onShowPress.
            longPressHandler.removeMessages(0);
            if (viewState == null || isRtlPageMode()) {
                return false;
            } else if (focusedIndex != -1) {
                focusedIndex = -1;
                blinkOn = false;
                invalidate();
            }

            if (isPageFitting(RenderView.this, viewState.currentPage)) {
                return true;
            } else if (viewState.scrollEnabled) {
                scrollDelta((int) distanceX, (int) distanceY, 6);
            }
            return true;
        }

        @Override
        public final void onLongPress(MotionEvent ev) {
        }

        @Override
        public final void onShowPress(MotionEvent ev) {
            boolean refresh = false;

            int index = hitTestPage(RenderView.this, ev);
            if (index != focusedIndex) {
                focusedIndex = index;
                refresh = true;
            }

            // A focused link blinks instead of scheduling the selection message.
            if (focusedIndex != -1) {
                blinkOn = true;
                refresh = true;
            } else if (!longPressed) {
                // Message 0 carries a copy of the event, because the detector may reuse the
                // original; it fires after the long-press timeout unless onScroll removes it
                // first.
                Message m = Message.obtain();
                m.what = 0;
                m.obj = MotionEvent.obtain(ev);
                longPressHandler.sendMessageDelayed(m, ViewConfiguration.getLongPressTimeout());
            }

            if (refresh) {
                invalidate();
            }
        }

        @Override
        public final boolean onSingleTapConfirmed(MotionEvent ev) {
            if (viewState == null) {
                return false;
            }
            if (viewState.renderer == null || viewState.document == null) {
                return false;
            }
            // Set by onSingleTapUp after a link click, so the confirmed tap that follows does
            // nothing more.
            if (tapConsumed) {
                tapConsumed = false;
                return true;
            }
            // Taps within 250 ms of lastGestureTime are consumed without action.
            if (System.currentTimeMillis() - lastGestureTime < 250) {
                return true;
            }

            boolean annotationMode = annotHandler.isActive();
            if (viewState.selectionActive && annotationMode) {
                if (popupBar != null || selectionMode != 0) {
                    RenderView.this.cancelSelection(true);
                    return true;
                }
            }

            Annotation2 annotation = findAnnotAt(RenderView.this, ev);
            // An editable annotation replaces annotHandler with a new AnnotationEditTool for that
            // annotation before the tap is passed on.
            if (annotation != null && annotation.isEditable()) {
                resetMode(false);
                annotHandler = new AnnotationEditTool(RenderView.this, annotation, false);
                annotHandler.onTap(ev);
                showAnnotContextMenu();
            } else if (!annotHandler.isActive()) {
                resetMode(true);
            }

            return true;
        }

        @Override
        public final boolean onSingleTapUp(MotionEvent ev) {
            // A link fires only when the finger lifts on the same link that was focused at press
            // time.
            if (blinkOn && focusedIndex != -1
                    && focusedIndex == hitTestPage(RenderView.this, ev)) {
                blinkOn = false;
                tapConsumed = true;
                invalidate();
                handleLinkClick(focusedIndex);
                return true;
            }

            boolean handled = false;
            Annotation2 annotation = findAnnotAt(RenderView.this, ev);
            if (annotation != null && annotation.isEditable()) {
                handled = true;
                setPdfAutoHideEnabled(false);
            } else {
                setPdfAutoHideEnabled(true);
            }

            // Full screen toggles only when the tap neither stopped a fling nor hit an editable
            // annotation; otherwise the flag is reset for the next tap.
            if (!flingStopped && !handled) {
                ((RenderScreen) context).fullScreener.toggle();
            } else {
                flingStopped = false;
            }

            return super.onSingleTapUp(ev);
        }
    }
}
