/*
 * Hosts the presentation viewer and editor screen that concrete subclasses finish through
 * createShowState, attachSlideView and setPlayMode. onCreate builds the document and view state
 * before calling the base init, then creates the flow controller, registers memory release hooks,
 * reads preferences, watches the media router for a second display and, when the intent carries a
 * search key, shows a search spinner. Once the slide size is known, onSlideSizePrepared binds the
 * views and marks the document as loaded. From then on the activity moves between the single-slide
 * view, the flow view and a full slide show with its controls, laser toolbar, notepad and optional
 * second-screen presentation. The document context, the show state and several lazily created
 * managers are shared by all of these paths. onDestroy cancels the document's tasks, disposes the
 * document, clears the caches and finally nulls documentState, so no other method may run after
 * it.
 */
package com.tf.thinkdroid.show;

import android.app.ActionBar;
import android.app.Presentation;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;
import android.media.MediaRouter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ActionMode;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordedor.show.animation.SlideShowView;
import com.tf.base.DebugFlags;
import com.tf.base.TFLog;
import com.tf.common.api.DocumentHandle;
import com.tf.common.framework.context.DocumentContext;
import com.tf.common.framework.documentloader.DocumentImporter;
import com.tf.common.framework.documentloader.DocumentLoader;
import com.tf.common.framework.documentloader.LoadResult;
import com.tf.drawing.ShapeRange;
import com.tf.show.common.StorageHandlerFactory;
import com.tf.show.doc.ShowDoc;
import com.tf.show.doc.Slide;
import com.tf.show.extra.simple.SimpleDocument;
import com.tf.show.extra.simple.SimpleSlide;
import com.tf.show.filter.ShowFileExtension;
import com.tf.show.filter.ShowFilterException;
import com.tf.show.filter.ShowFormat;
import com.tf.show.filter.event.FilterEvent;
import com.tf.show.util.MemoryController;
import com.tf.show.util.ShowMemoryManager;
import com.tf.thinkdroid.common.app.Action;
import com.tf.thinkdroid.common.app.FullScreenController;
import com.tf.thinkdroid.common.app.TFActivity;
import com.tf.thinkdroid.common.util.DeviceUtils;
import com.tf.thinkdroid.common.util.DisplayUtils;
import com.tf.thinkdroid.common.util.FileTypes;
import com.tf.thinkdroid.common.util.FullScreenUtils;
import com.tf.thinkdroid.common.util.IntentUtils;
import com.tf.thinkdroid.common.util.RtlUtils;
import com.tf.thinkdroid.common.widget.ActionBarHelper;
import com.tf.thinkdroid.common.widget.ActionMenu;
import com.tf.thinkdroid.common.widget.FinderView;
import com.tf.thinkdroid.common.widget.IActionbarManager;
import com.tf.thinkdroid.common.widget.track.TrackLayer;
import com.tf.thinkdroid.drawing.image.DrawingImageManager;
import com.tf.thinkdroid.show.action.DualViewAction;
import com.tf.thinkdroid.show.action.FindAction;
import com.tf.thinkdroid.show.action.HelpAction;
import com.tf.thinkdroid.show.action.LaserAction;
import com.tf.thinkdroid.show.action.LaserExitAction;
import com.tf.thinkdroid.show.action.LaserPenAction;
import com.tf.thinkdroid.show.action.LaserPenColorAction;
import com.tf.thinkdroid.show.action.PrevSlideAction;
import com.tf.thinkdroid.show.action.PrintAction;
import com.tf.thinkdroid.show.action.PrintListener;
import com.tf.thinkdroid.show.action.PrintSaveCallback;
import com.tf.thinkdroid.show.action.SlideshowMenuAction;
import com.tf.thinkdroid.show.action.SlideshowMenuBackAction;
import com.tf.thinkdroid.show.action.SlideshowNextAction;
import com.tf.thinkdroid.show.action.SlideshowNoteAction;
import com.tf.thinkdroid.show.action.SlideshowPlayAction;
import com.tf.thinkdroid.show.action.ZoomMenuAction;
import com.tf.thinkdroid.show.animation.AnimationManager;
import com.tf.thinkdroid.show.animation.SlideShowFlags;
import com.tf.thinkdroid.show.comment.CommentUIManager;
import com.tf.thinkdroid.show.comment.CommentDimens;
import com.tf.thinkdroid.show.common.R;
import com.tf.thinkdroid.show.common.view.FlowViewScroller;
import com.tf.thinkdroid.show.common.view.PreviewSlideView;
import com.tf.thinkdroid.show.common.view.flow.FlowController;
import com.tf.thinkdroid.show.common.view.flow.FlowSlideView;
import com.tf.thinkdroid.show.doc.PrintExportListener;
import com.tf.thinkdroid.show.doc.PrintExportTask;
import com.tf.thinkdroid.show.doc.PrintTask;
import com.tf.thinkdroid.show.doc.PrintTaskListener;
import com.tf.thinkdroid.show.doc.DocumentAccessor;
import com.tf.thinkdroid.show.doc.SlideLoadTask;
import com.tf.thinkdroid.show.findreplace.FindReplaceManager;
import com.tf.thinkdroid.show.findreplace.FindReplaceOptions;
import com.tf.thinkdroid.show.findreplace.FindReplaceTarget;
import com.tf.thinkdroid.show.graphics.SlideOverlay;
import com.tf.thinkdroid.show.notepad.Notepad;
import com.tf.thinkdroid.show.text.TextRange;
import com.tf.thinkdroid.show.text.TextRenderHandler;
import com.tf.thinkdroid.show.undo.UndoManager;
import com.tf.thinkdroid.show.view.SlideBitmapRenderer;
import com.tf.thinkdroid.show.view.SlideViewManager;
import com.tf.thinkdroid.show.widget.FloatingToolbar;
import com.tf.thinkdroid.show.widget.LaserToolbarControls;
import com.tf.thinkdroid.show.widget.ShowScrollView;
import com.tf.thinkdroid.show.widget.SlideShowControls;
import com.tf.thinkdroid.show.widget.SlideView;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class ShowActivity extends TFActivity {

  /**
   * Set in onCreate; portrait is recomputed on every configuration change and in
   * refreshOrientation, and on phones in portrait it makes the find bar stack its two bars.
   */
  protected boolean tablet;
  protected boolean portrait;

  private NotepadManager notepadManager;
  private CommentUIManager commentManager;
  /**
   * Created lazily by getSlideViewCache; onDestroy destroys it and sets it to null, so a later
   * getter call would build a fresh cache.
   */
  protected SlideViewManager slideViewCache;
  /**
   * Made by the subclass's createShowState inside initDocumentState; the mode checks throughout
   * this class (slide show, normal, editing) all read it.
   */
  protected ShowViewState showState;
  /**
   * Holds the session (loader and accessor), the current display index, the slide and shape caches
   * and the display flags; onDestroy sets it to null, and most methods dereference it without a
   * check.
   */
  protected ShowDocContext documentState;
  protected FloatingToolbar slideshowMenuController;
  /**
   * Created lazily by getPageManager; its zoomState.zoom is what the zoom keys step and what
   * showSlideView reapplies.
   */
  protected ShowZoomController pageManager;
  /**
   * Created lazily by getAnimationManager; onPause and onResume only pause and resume it while the
   * show state is in slide-show mode.
   */
  protected AnimationManager animationManager;
  
  protected DrawController drawController;
  protected boolean gestureEnabled = false;
  /**
   * Set by initSlideShowControls, so it stays null until a slide show has started once;
   * onSlideShowTapped and updateNavigationButtons use it and the laser toolbar without null
   * checks.
   */
  protected SlideShowControls slideShowControls = null;
  protected LaserToolbarControls laserToolbarControls = null;
  protected Notepad notepad = null;
  
  protected boolean resumed = false;
  /**
   * True from KitKat on, where onCreate skips FullScreenUtils.apply.
   */
  protected boolean immersive = false;
  /**
   * Set by setupFinderView and null until the find bar is first set up, which is why
   * clearFindFocus checks it.
   */
  protected FinderView finderView;
  protected ActionBarHelper actionBarHelper;
  
  /**
   * Read from the private preference "isVerticalPageScrolling" in onCreate, defaulting to true,
   * and committed back in onDestroy.
   */
  public boolean verticalScrolling = true;
  public boolean pendingPrint = false;
  protected boolean inkAnnotations = true;
  protected boolean presentationAvailable = false;
  protected boolean dualViewOn = false;
  public boolean dirty = false;
  /**
   * Gates the slide-number toast together with showSlideNumbers; both must be true for
   * showSlideNumber to show anything.
   */
  protected boolean slideNumberEnabled = false;
  /**
   * Private switches, on by default, that showSlideNumber and showZoomPercent check before
   * building their toast text.
   */
  private boolean showSlideNumbers = true;
  private boolean showZoomToast = true;
  protected boolean dualPresenting = false;
  public boolean busy = false;
  private int defaultFlags = 16;
  private int extraFlags = 32;
  /**
   * Second-screen window built by setDualViewEnabled; it is reused while non-null and is dismissed
   * and cleared when dual view is switched off.
   */
  Presentation presentation = null;
  /**
   * Registered in onCreate on API 17 and later and removed in onDestroy; null means nothing is
   * registered.
   */
  private MediaRouter.Callback mediaRouterCallback;
  
  public ShowActivityCallback callback;
  /**
   * Kept so closeContextMenu can finish it and setCopyShareVisible can reach its menu items.
   */
  public ActionMode contextActionMode;
  
  /**
   * The data returned by the print request, kept so onActivityResult can pass it on to the next
   * activity it starts.
   */
  public Intent printIntent;
  /**
   * Shared by startSlideShow and showPrintDialog; each creates and shows a dialog only when this
   * is null, and dismissPrintDialog clears it.
   */
  protected ProgressDialog printProgressDialog;
  /**
   * Shown by onCreate when the launching intent carries a "search-key" extra.
   */
  protected ProgressDialog searchProgressDialog;
  protected FindReplaceManager findReplaceManager;
  
  /**
   * Built once by scheduleHideControls and then reused, so removeCallbacks can find and cancel the
   * same instance.
   */
  private Runnable hideControlsTask;
  /**
   * Reusable buffer for the toast texts; showZoomPercent and showSlideNumber empty it before each
   * use.
   */
  private StringBuilder message = new StringBuilder();
  
  public boolean rtl = false;
  protected View slidesHandlerButton;
  protected FlowViewScroller flowScroller;
  protected FlowSlideView flowSlideView;
  protected PreviewSlideView previewSlideView;
  protected FrameLayout screenLayout;
  protected View screenScroller;
  protected FlowController flowController;
  /**
   * Taken from the "search-key" intent extra; FindReplaceSetupTask starts a keyword search only
   * when it is non-null.
   */
  public String searchKey = null;
  ArrayList<String> pendingFiles;
  
  public HashMap<Long, RectF> shapeBounds = new HashMap<Long, RectF>();
  public ShowAndroidMemoryManager memoryManager = null;
  
  /**
   * Typed as Object; onDestroy reaches it only by reflection.
   */
  public Object screenCastDevice;

  /** Whether this is the viewer (no editing). */
  protected boolean viewerMode = false;
  /** Whether the viewer offers printing. */
  protected boolean printEnabled = true;
  /** Whether a change of slide on the screen is animated (the next one, after the first). */
  protected boolean animateSlides = true;
  /** Whether the thumbnails' drawer is used beside the slide in landscape. */
  public boolean drawerEnabled = true;
  /** Whether the drawer's handle is shown in landscape. */
  protected boolean handlerVisible = true;
  /** Whether a fling of the slide show goes the other way (right to left screens). */
  public boolean reverseFling = false;
  /** Whether a percentage is written with its sign first ("%150"), as right to left screens do. */
  public boolean percentSignFirst = false;
  /**
   * Created lazily by getActionMenu.
   */
  private ShowActionBarController actionMenu;


  public interface ShowActivityCallback {
  } // end ShowActivityCallback


  /**
   * Pairs a one-based current slide number with the slide total, as showSlideNumber builds it from
   * a zero-based index.
   */
  public final class SlideCounter {
    int current;
    int total;

    public SlideCounter(int current, int total) {
      this.current = current;
      this.total = total;
    } // end ctor
  } // end SlideCounter


  /**
   * Empty override: this activity sets up no action bar through this hook.
   */
  @Override
  public final void initActionbar() {
  } // end initActionbar()


  /**
   * Runs the task on the caller's thread while holding this activity's monitor, so it is
   * serialized with any other synchronized call on the same activity.
   */
  public final synchronized void runSynchronized(Runnable runnable) {
    runnable.run();
  }


  /**
   * The first call creates the helper; later calls return the same instance.
   */
  public final ActionBarHelper getActionBarHelper() {
    if (this.actionBarHelper == null) {
      this.actionBarHelper = new ShowActionBarHelper();
    }
    return this.actionBarHelper;
  } // end getActionBarHelper()


  public final FinderView getFinderView() {
    return this.finderView;
  }


  /**
   * On the first call the ViewStub is still in the layout and inflating it replaces the stub with
   * the find bar; later calls find the already inflated view, and null is returned when neither
   * exists. The action is cast to the keyword, options, previous and next listener interfaces, so
   * it must implement all four, while replace support is optional and cleared when absent.
   */
  public final FinderView setupFinderView(Action action) {
    View findViewStub = findViewById(R.id.show_control_find_stub);
    FinderView findView;

    if (findViewStub == null) {
      findView = (FinderView) findViewById(R.id.show_control_find);
    } else {
      findView = (FinderView) ((ViewStub) findViewStub).inflate();
    }
    if (findView == null) {
      return null;
    }

    // Closing the bar needs no extra work here.
    findView.setOnCloseListener(new FinderView.CloseListener() {
      @Override
      public final void onClose() {
      }
    });

    // When the search field takes focus while text is being edited with a non-empty selection,
    // editing is ended first; an empty or missing selection leaves editing on.
    findView.setOnEditTextFocusListener(new FinderView.FocusChangeListener() {
      @Override
      public final void onFocusChanged(boolean hasFocus) {
        if (hasFocus && showState.isEditing()) {
          TextRange textRange = showState.getRootView().getSelection().getRange();
          if (textRange != null && !textRange.isEmpty()) {
            showState.endEditing();
          }
        }
      }
    });
    // Options are keyed 0 for match case and 1 for whole word only.
    findView.addOptionItem(0, getResources().getString(R.string.match_case));
    findView.addOptionItem(1, getResources().getString(R.string.find_whole_word_only));
    findView.setOnKeywordChangeListener((FinderView.KeywordChangeListener) action);
    if (action instanceof FinderView.ReplaceListener) {
      findView.setOnReplaceListener((FinderView.ReplaceListener) action);
    } else {
      findView.setOnReplaceListener(null);
    }
    findView.setOnOptionsListener((FinderView.OptionsListener) action);
    findView.setOnPreviousListener((FinderView.PreviousListener) action);
    findView.setOnNextListener((FinderView.NextListener) action);
    this.finderView = findView;

    // Toggling the replace bar also pushes the main content down by the height of the bars now
    // shown.
    this.finderView.replaceButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {

        // Visibility is captured before the toggle: a bar that was gone is now shown, and only
        // then does its field take focus.
        boolean replaceHidden = false;
        if (finderView.replaceBar.getVisibility() == View.GONE) {
          replaceHidden = true;
        }
        finderView.toggleReplaceBar();


        if (replaceHidden) {
          finderView.setReplaceKeyWordFocus();
        }
        final int SINGLE_BAR_HEIGHT = (int) getResources().getDimension(
                R.dimen.fs_findview_height);
        int heightPixel;
        // On portrait phones the find and replace bars are stacked.
        if (!tablet && portrait && finderView.isReplaceBarVisible()) {
          // Two bars plus two dividers and four vertical margins; with a bar of 48, a divider of 1
          // and a margin of 4 the top margin is (2 + 16) + 96 = 114 pixels.
          heightPixel = (int) ((getResources().getDimension(R.dimen.fs_findview_divider_height) * 2)
                  + (getResources().getDimension(R.dimen.fs_findview_vertical_margin) * 4))
                  + (SINGLE_BAR_HEIGHT * 2);
        } else {
          heightPixel = SINGLE_BAR_HEIGHT;
        }

        RelativeLayout showContent = (RelativeLayout) findViewById(R.id.show_ui_main);
        // The layout params are edited in place, clearing the side and bottom margins and setting
        // only the top one.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) showContent.getLayoutParams();
        params.leftMargin = 0;
        params.topMargin = heightPixel;
        params.rightMargin = 0;
        params.bottomMargin = 0;

      }
    });

    return findView;
  } // end setupFinderView()

  public final SlideShowControls getSlideShowControls() {
    return this.slideShowControls;
  }


  public final ShowDocContext getDocumentState() {
    return this.documentState;
  }


  /**
   * Created lazily on first use and then reused.
   */
  public final ShowZoomController getPageManager() {
    if (this.pageManager == null) {
      this.pageManager = new ShowZoomController(this);
    }
    return this.pageManager;
  }


  public final FloatingToolbar getSlideshowMenuController() {
    if (this.slideshowMenuController == null) {
      // Created lazily on first use with the fixed argument 7 and then reused.
      this.slideshowMenuController = new FloatingToolbar(this, 7);
    }
    return this.slideshowMenuController;
  }


  public final SlideViewManager getSlideViewCache() {
    if (this.slideViewCache == null) {
      // Created lazily on first use and then reused until onDestroy clears it.
      this.slideViewCache = new SlideViewManager(this);
    }
    return this.slideViewCache;
  }


  public final ShowViewState getShowState() {
    return this.showState;
  }


  /**
   * Picks the flow layout while the flow controller is in flow mode; it reads flowController,
   * which must exist by the time the layout is chosen.
   */
  @Override
  protected int getLayoutID() {
    return this.flowController.flowMode ? R.layout.show_layout_flow : R.layout.show_layout_main;
  }


  public final FlowController getFlowController() {
    return this.flowController;
  }


  /**
   * The document and show state are built before the base init so both already exist while it
   * runs, and the flow controller right after it. The rest registers a memory release hook, sets
   * the title, reads the scrolling preference, chooses full screen or immersive mode, checks for a
   * second display and starts the search spinner when asked.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    DebugLog.init();
    memoryManager = new ShowAndroidMemoryManager(this);
    // Raises the priority of the current thread, the UI thread, for the rest of its life rather
    // than just this activity's.
    Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
    ShowMemoryManager.setInstance(new ShowAndroidMemoryManager(this));

    // Must come first: it creates the session whose loader points back at this activity and asks
    // the subclass for the show state.
    this.initDocumentState();
    // The value read is written back, so the stored preference holds it afterward.
    this.inkAnnotations = ShowPreferences.getShowInkAnnotations(this);
    ShowPreferences.setShowInkAnnotations(this, this.inkAnnotations);
    this.tablet = DisplayUtils.isTablet(this);
    this.rtl = RtlUtils.isRtl(this);
    this.portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    
    boolean onFront = true;
    // onFront is true here, and the same value goes to StorageHandlerFactory.init and
    // setPresentationEnabled below.
    this.init(savedInstanceState, onFront);


    // Created after init; getLayoutID, onConfigurationChanged and the flow methods read it.
    this.flowController = new FlowController(this);

    StorageHandlerFactory.init(onFront);

    // Hook the memory manager can call to drop the drawing images and the slide bitmap cache; any
    // exception is only printed, so a release never throws into its caller.
    ShowMemoryManager.getInstance().addMemoryController(new MemoryController() {
      @Override
      public final void releaseMemory() {
        try {
          DrawingImageManager.clear();
          SlideBitmapCache bitmapCache = SlideBitmapCache.getInstance();
          if (bitmapCache != null) {
            bitmapCache.clear();
          }
        } catch (Exception e) {
          e.printStackTrace();
        } // end try
      }
    } // end releaseMemory()
    ); // end addMemoryController()

    // Update the action bar title.
    IActionbarManager actionbarManager = getActionbarManager();
    // The title is the file name taken from the launching intent.
    if (actionbarManager != null) {
      Intent intent = getIntent();
      actionbarManager.setActionbarTitle(IntentUtils.getFileName(getContentResolver(), intent));
    }

    //Set flag for toggle Vertical Scroll.
    SharedPreferences preferences = getSharedPreferences("sharedPreferences", MODE_PRIVATE);
    // Defaults to true when nothing was saved yet.
    verticalScrolling = preferences.getBoolean("isVerticalPageScrolling", true);

    immersive = false;

    // Before KitKat full screen is applied directly; from KitKat on only the immersive flag is set
    // here.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      FullScreenUtils.apply(this);
    } else {
      immersive = true;
    }

    // Dual View Setting
    if (Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT) {
      MediaRouter router = (MediaRouter)getSystemService(Context.MEDIA_ROUTER_SERVICE);
      // The callbacks do nothing; whether a second display is available is checked only once,
      // right below, at creation.
      final MediaRouter.SimpleCallback callback = new MediaRouter.SimpleCallback() {

                @Override
                public void onRoutePresentationDisplayChanged(MediaRouter router,
                        MediaRouter.RouteInfo info) {
                }

                @Override
                public void onRouteUnselected(MediaRouter router, int type,
                        MediaRouter.RouteInfo info) {
                }

                @Override
                public void onRouteSelected(MediaRouter router, int type, MediaRouter.RouteInfo info) {
                }
            };
      // Only live-video routes are watched; the callback is kept so onDestroy can remove it.
      router.addCallback(MediaRouter.ROUTE_TYPE_LIVE_VIDEO, callback);
      this.mediaRouterCallback = callback;

      MediaRouter.RouteInfo routeInfo = router.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
      // A selected route with a presentation display makes dual view available; the presenter
      // button reflects this once the slide-show controls exist.
      if (routeInfo != null && routeInfo.getPresentationDisplay() != null) {
        setPresentationEnabled(onFront);
      } else {
        setPresentationEnabled(false);
      }
    }

    // Assigns a static field, so it keeps this activity's resources until another activity
    // replaces them.
    CommentDimens.resources = getResources();

    // for find text
    Intent intent = getIntent();
    if(intent != null){
      // A search key opens a spinner that neither the back key nor a touch outside can cancel.
      searchKey = intent.getStringExtra("search-key");
      if(searchKey != null){
        searchProgressDialog = new ProgressDialog(this);
        searchProgressDialog.setCanceledOnTouchOutside(false);
        searchProgressDialog.setIndeterminate(true);
        searchProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        searchProgressDialog.setCancelable(false);
        searchProgressDialog.setMessage(getResources().getString(R.string.msg_search_text));
        searchProgressDialog.show();
        
      }
    }

  } // end onCreate()


  /**
   * Binds the view fields from whichever layout getLayoutID chose; onSlideSizePrepared calls it,
   * so the fields stay null until then, and ids missing from that layout leave their field null.
   */
  protected void initializeView() {
    DebugLog.log("[ShowActivity] initializeView");

    this.flowSlideView = (FlowSlideView) findViewById(R.id.show_ui_flow);
    this.previewSlideView = (PreviewSlideView) findViewById(R.id.show_ui_slidesview);
    this.screenLayout = (FrameLayout) findViewById(R.id.show_ui_screen);
    this.flowScroller = (FlowViewScroller) findViewById(R.id.show_ui_flow_scroller);
    this.screenScroller = (View) findViewById(R.id.show_ui_screen_scroller);
    this.slidesHandlerButton = (View) findViewById(R.id.show_slides_handler_button);
  } // end initializeView()


  /**
   * Created lazily with fixed flags on first use and then reused.
   */
  public DrawController getDrawController() {
    if (this.drawController == null) {
      this.drawController = new DrawController(this, true, false, true);
    }
    return this.drawController;
  } // end getDrawController()


  /**
   * Links the session's loader back to this activity before asking the subclass for its show
   * state.
   */
  protected void initDocumentState() {
    this.documentState = new ShowDocContext();
    this.documentState.getSession().loader.activity = this;
    this.showState = this.createShowState();
  } // end initDocumentState()


  /**
   * Does nothing when the find bar was never set up or is not visible.
   */
  public void clearFindFocus() {
    if (this.finderView != null && this.finderView.getVisibility() == View.VISIBLE) {
      this.finderView.clearFocus();
    }
  }


  public final boolean isCommentVisible() {
    // Defaults to true when no document state exists, as after onDestroy.
    return (this.documentState != null) ? this.documentState.commentVisible : true;
  }


  public final CommentUIManager getCommentManager() {
    if (this.commentManager == null) {
      this.commentManager = new CommentUIManager(this);
    }
    return this.commentManager;
  }


  public final Notepad getNotepad() {
    return this.notepad;
  }


  public final LaserToolbarControls getLaserToolbarControls() {
    return this.laserToolbarControls;
  }

  
  /**
   * Created lazily on first use and then reused.
   */
  public final NotepadManager getNotepadManager(){
    if(notepadManager == null){
      notepadManager = new NotepadManager(this);
    }
    return notepadManager;
  }

  /**
   * Only in slide-show mode is the animation manager resumed; the normal view needs nothing
   * restarted here.
   */
  @Override
  public void onResume() {
    super.onResume();
    this.resumed = false;

    if (this.showState.isSlideShowMode()) {
      if (animationManager != null) {
        animationManager.resume();
      }
    }
  }


  /**
   * Pauses slide-show animations only while in slide-show mode, mirroring onResume.
   */
  @Override
  public void onPause() {
    super.onPause();

    if (this.showState.isSlideShowMode()) {
      if (animationManager != null) {
        animationManager.pause();
      }
    }
  } // end onPause()


  /**
   * On tablets only, toggles the parent of the platform title view so the whole title area hides
   * or shows; on phones, or when the title or its parent view is missing, nothing changes.
   */
  private void setTitleVisibility(ShowActivity activity, boolean on) {
    if (this.tablet) {
      View contentView = activity.findViewById(android.R.id.title);
      ViewParent parent = null;
      if (contentView != null) {
        parent = contentView.getParent();
      }
      View wrapView = null;
      if (parent instanceof View) {
        wrapView = ((View) parent);
      }
      if (wrapView != null) {
        if (on) {
          wrapView.setVisibility(View.VISIBLE);
        } else {
          wrapView.setVisibility(View.GONE);
        }
      }
    }
  } // end setTitleVisibility()


  public final boolean isFullScreen() {
    // True when either the shared full-screen controller or this activity's full-screen helper
    // reports full screen.
    return (FullScreenController.isFullScreen(this) || this.fullScreener.isFullScreen(this)) ? true : false;
  }


  public final boolean isTabletMode() {
    return tablet;
  }


  /**
   * The listener ignores menuId and looks up the action by the clicked item's own id; it reports
   * the click as handled even when no action exists for it.
   */
  @Override
  public MenuItem.OnMenuItemClickListener getMenuClickListener(int menuId) {
    return new MenuItem.OnMenuItemClickListener() {
      @Override
      public final boolean onMenuItemClick(MenuItem menuItem) {
        Action action = getAction(menuItem.getItemId());
        if (action != null) {
          action.action(new Action.ActionArgs());
        }
        return true;
      }
    };
  } // end getMenuClickListener()


  /**
   * Supplies the view state; initDocumentState calls it after the session's loader is linked.
   */
  protected abstract ShowViewState createShowState();


  /**
   * Passes null to the lookup when no accessor is loaded yet.
   */
  @Override
  public final DocumentContext getDocumentContext() {
    DocumentAccessor doc = this.documentState.getSession().accessor;
    return DocumentContext.get(doc != null ? doc.showDoc : null);
  }


  /**
   * The percent is relative to the fit zoom: zoom 1.5 with a fit of 1.0 gives 150, shown as "150%"
   * at the top right, or as "%150" at the top left for right to left screens. A zero fitZoom makes
   * the division infinite, which Math.round turns into Integer.MAX_VALUE, or into 0 when zoom is
   * also zero.
   */
  public final void showZoomPercent(float zoom, float fitZoom) {
    if (!this.showZoomToast) {
      return;
    }
    this.message.delete(0, this.message.length());
    float percent = zoom / fitZoom * 100;
    int percentInt = Math.round(percent);
    int gravity;
    if (this.rtl) {
      this.message.append("%").append(percentInt);
      gravity = Gravity.TOP | Gravity.LEFT;
    } else {
      this.message.append(percentInt).append("%");
      gravity = Gravity.TOP | Gravity.RIGHT;
    }

    super.showToastAtEdge(this.message.toString(), 1000, gravity);
  } // end showZoomPercent()


  /**
   * Takes a zero-based index and shows a one-based count: index 2 of 10 slides shows "3/10", or
   * "10/3" at the top left for right to left screens. Nothing is shown when the toasts are
   * switched off, slide numbers are disabled or the index is negative.
   */
  public final void showSlideNumber(int slideNumber) {
    if (this.callback != null) {
      int totalSize = this.documentState.getSession().accessor.getSlideCount();
      new SlideCounter(slideNumber + 1, totalSize);
    }
    if (!this.showSlideNumbers) {
      return;
    }
    if (!this.slideNumberEnabled || (slideNumber < 0)) {
      return;
    }

    DocumentAccessor doc = this.documentState.getSession().accessor;
    // Show a Slide Number.
    slideNumber += 1;
    int slideSize = doc.getSlideCount();
    if (doc != null) {
      int gravity;
      this.message.delete(0, this.message.length());

      if (this.rtl) {
        this.message.append(slideSize).append("/").append(slideNumber);
        gravity = Gravity.LEFT | Gravity.TOP;
      } else {
        this.message.append(slideNumber).append("/").append(slideSize);
        gravity = Gravity.RIGHT | Gravity.TOP;
      }

      super.showToastAtEdge(this.message.toString(), 1000, gravity);
    }
  } // end showSlideNumber()


  public final void showTooltip(String string, View view, boolean right) {
    int[] windowPt = new int[2];
    // Places the toast two view heights above the view's top edge on the screen.
    view.getLocationOnScreen(windowPt);

    int x = windowPt[0];
    int y = windowPt[1] - view.getHeight() * 2;
    int gravity;

    // Right to left mirrors x from the screen's right edge: a screen 1080 wide with the view at
    // 100 and 80 wide gives x = 900 with right gravity.
    if (this.rtl) {
      float[] window = DisplayUtils.getScreenSize(this);
      x = (int) window[0] - windowPt[0] - view.getWidth();
      gravity = Gravity.RIGHT | Gravity.TOP;
    } else {
      gravity = Gravity.TOP | Gravity.LEFT;
    }

    super.showToastAt(string, 1000, gravity, x, y);
  } // end showTooltip()


  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // Whether the orientation changed is checked before super.onConfigurationChanged runs.
    boolean orientationChanged = this.isOrientationChanged(newConfig);

    super.onConfigurationChanged(newConfig);

    final int orientation = this.getResources().getConfiguration().orientation;
    this.portrait = (orientation == Configuration.ORIENTATION_PORTRAIT);

    if (orientationChanged) {
      // The flow mode is only kept in portrait.
      FlowController flowController = this.flowController;
      // Leaving portrait saves the flow mode and turns it off; returning to portrait restores the
      // saved value.
      if (flowController.activity.portrait) {
        flowController.flowMode = flowController.savedFlowMode;
      } else {
        flowController.savedFlowMode = flowController.flowMode;
        flowController.flowMode = false;
      }
    }

    // In a slide show only the animation layer adapts to the rotation; otherwise a real
    // orientation change resets zoom and, once a document is loaded, redraws the current slide and
    // ends text editing.
    if (this.showState.isSlideShowMode()) {
      if (this.animationManager != null) {
        this.portrait = (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        this.animationManager.onOrientationChanged(newConfig.orientation);
      }
    } else if (orientationChanged) {
      this.refreshOrientation();
      if (this.showState.documentLoaded) {
        if (this.documentState != null) {
          this.documentState.refreshSlide(null, true);
        }
        if (this.showState.isEditing()) {
          this.showState.endEditing();
        }
      }
    }
  } // end onConfigurationChanged()


  /**
   * Resets zoom before recomputing portrait; toggleFlowMode reuses it after flipping the flow
   * mode.
   */
  public void refreshOrientation() {
    this.getPageManager().zoomState.resetZoom();
    this.portrait = (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
  } // end refreshOrientation()


  /**
   * A fromIndex of -1 means there is no previous slide; otherwise its cached before pictures are
   * dropped. The target's picture is loaded when the cache lacks it, and a slide id of -1 leaves
   * the view null. A higher target index counts as forward, and animate hands the view to the
   * subclass's attachSlideView instead of placing it directly.
   */
  protected void changeSlide(int fromIndex, int toIndex, boolean animate, boolean horizontal) {
    if (this.showState.isEditing()) {
      this.showState.endEditing();
    }
    SlideView slideView = null;
    if (fromIndex != -1) {
      SlideView previousView = this.getSlideView(fromIndex);
      previousView.setBeforePicture(null);
      previousView.setBeforeSlidesPicture(null);
    }
    int slideId = this.documentState.getSession().accessor.getSlideIndex(toIndex);
    boolean forward = false;
    if (slideId != -1) {
      slideView = this.getSlideView(toIndex);
      if (!this.getSlideViewCache().hasPicture(slideId)) {
        this.getSlideViewCache().loadPicture(slideId, false);
      }
    }
    if (toIndex > fromIndex) {
      forward = true;
    }
    if (animate) {
      this.attachSlideView(slideView, forward, horizontal);
      return;
    }
    this.showSlideView(slideView, forward);
  } // end changeSlide()


  /**
   * Keeps one child in the screen frame: the old child is removed and hidden unless it is the same
   * view, and the new view is detached from any previous parent first, since a view can have only
   * one parent.
   */
  public void showSlideView(View slideView, boolean toTop) {
    FrameLayout slideFrame = this.screenLayout;
    boolean done = false;
    if (slideFrame != null) {
      View previousView = slideFrame.getChildAt(0);
      if (previousView != null) {
        if ((slideView != null) && slideView.equals(previousView)) {
          done = true;
        }

        if (!done) {
          slideFrame.removeView(previousView);
          previousView.setVisibility(View.GONE);
        }
      }
      if ((slideView != null) && !done) {
        ViewParent parent = slideView.getParent();
        if (parent instanceof ViewGroup) {
          slideView.setAnimation(null);
          ((ViewGroup) parent).removeView(slideView);
        }
        slideFrame.addView(slideView);
        slideView.setVisibility(View.VISIBLE);
      }
    }
    if (!done) {
      // When the view changed and the page is zoomed, the zoom is restored on a later UI turn and
      // scrolling is left alone.
      if (this.getPageManager().isZoomed()) {
        this.postToUiThread(new Runnable() {
          @Override
          public final void run() {
            getPageManager().restoreZoom();
          }
        } // end run()
        ); // end postToUiThread()
        return;
      }

      // Otherwise the current zoom is reapplied and the scroller jumps to the top, or to the end
      // of its content when toTop is false, as changeSlide passes when moving to a lower index.
      this.getPageManager().setZoom(this.getPageManager().zoomState.zoom);
      ShowScrollView scrollView = this.getPageManager().getScroller();
      if (toTop) {
        scrollView.setScrollY(0);
      } else {
        scrollView.setScrollY(scrollView.getChildAt(0).getHeight());
      }
    }
  } // end showSlideView()


  /**
   * Animated counterpart of showSlideView, used by changeSlide when animate is true.
   */
  protected abstract void attachSlideView(View currSlideView, boolean forward, boolean horizontal);


  /**
   * Missing flow views end the call early. Hiding a visible flow first copies its current index
   * into the document state, so the single-slide view resumes on the same slide.
   */
  protected final void showFlowVisibility(int visibility) {
    View flowViewContent = findViewById(R.id.show_ui_flowview);
    if (flowViewContent == null) {
      return;
    }

    final FlowSlideView flow = (FlowSlideView) findViewById(R.id.show_ui_flow);
    if (flow == null) {
      return;
    }

    if (flowViewContent.getVisibility() == View.VISIBLE && visibility == View.GONE
            && this.documentState != null) {
      this.documentState.setCurrentSlide(flow.currentIndex);
    }

    flowViewContent.setVisibility(visibility);
    flow.setVisibility(visibility);
    FlowViewScroller flowScroller = this.flowScroller;
    if (flowScroller == null) {
      return;
    }

    // Showing relayouts the scroller when it is flagged as needing it and positions the flow on
    // the next UI turn; hiding puts the scroller back into fit mode.
    if (visibility == View.VISIBLE) {
      if (flowScroller.needsRelayout) {
        flowScroller.requestLayout();
        flowScroller.updateLayout();
        this.postToUiThread(new Runnable() {
          @Override
          public final void run() {
            if (flow != null) {
              flow.setPositioning();
            }
          }
        } // end run()
        ); // end postToUiThread()
      }
    } else {
      flowScroller.setFitMode(true);
    }
  } // end showFlowVisibility()


  public final SlideView getCurrentSlideView() {
    // currentIndex is a display index, mapped to a slide index by getSlideView.
    return this.getSlideView(this.documentState.currentIndex);
  }


  public final Slide getCurrentSlide() {
    return (this.documentState == null) ? null : this.documentState.getCurrentSlide();
  }


  public final ShapeRange getCurrentShapeRange() {
    ShowDocContext docState = this.documentState;
    DocumentAccessor doc = docState.getSession().accessor;
    // An empty range comes back when no accessor is loaded or no slide exists at the current
    // index, so callers get a range rather than null.
    return doc != null
            && doc.getSlide(docState.currentIndex) != null ? docState.getSelection() : new ShapeRange();
  }


  /**
   * Maps the display index to the accessor's slide index, then gets or creates the cached view for
   * that slide.
   */
  public final SlideView getSlideView(int index) {
    ShowDocContext docState = this.documentState;
    int slideIndex = docState.getSession().accessor.getSlideIndex(index);
    SlideView slideView = this.getSlideViewCache().getOrCreateSlideView(slideIndex);
    return slideView;
  } // end getSlideView()


  /**
   * Shows the current slide scrolled to the top, when it has a view.
   */
  public final void showSlideView2() {
    SlideView slideView = this.getCurrentSlideView();
    if (slideView != null) {
      this.showSlideView(slideView, true);
    }
  }


  @Override
  public final DocumentImporter createDocumentImporter() {
    DebugLog.log("createDocumentImporter");
    return new ShowDocumentImporter(this);
  }


  /** The load hands the read presentation to the document state through its loader. */
  @Override
  public final DocumentLoader getDocumentLoader() {
    return this.documentState.getSession().loader;
  }


  @Override
  public final DocumentHandle getDocument() {
    // Null until an accessor exists, and again after onDestroy.
    return (this.documentState != null) && (this.documentState.getSession().accessor != null)
            ? this.documentState.getSession().accessor.showDoc
            : null;
  }


  /**
   * Reloads the preferences that may have changed: hidden slides, comment visibility and ink
   * annotations. A flip of comment visibility clears the comment layer and hides comments, and a
   * flip of the ink setting resets the slide view cache and clears the ink layer. A fixed
   * orientation request is set back to unspecified (-1).
   */
  @Override
  public final void onAfterRelease() {
    Context context = this.getApplicationContext();
    if ((this.documentState != null) && (this.documentState.getSession().accessor != null)) {
      Boolean showHidden = ShowPreferences.getShowHiddenSlides(context);
      this.documentState.showHiddenSlides = showHidden;
      boolean commentVisible = ShowPreferences.getShowAllComments(context);
      if (this.documentState.commentVisible != commentVisible) {
        this.documentState.commentVisible = commentVisible;
        // Layer 1 of the current slide view is the comment layer cleared here; layer 0 is cleared
        // for ink below.
        TrackLayer layer = this.getCurrentSlideView().getLayer(1);
        if (layer != null) {
          layer.setTarget(null);
        }
        this.getCommentManager().hide();
      }
      if (-1 != this.getRequestedOrientation()) {
        this.setRequestedOrientation(-1);
      }

      Boolean inkEnabled = ShowPreferences.getShowInkAnnotations(context);
      if (inkEnabled.booleanValue() != this.inkAnnotations) {
        try {
          this.getSlideViewCache().reset();

          // clear ink annotations
          if (!this.flowController.flowMode) {
            TrackLayer layer = this.getCurrentSlideView().getLayer(0);
            if (layer != null) {
              layer.setTarget(null);
            }
          }

          // Stored only after the reset succeeds, so a failure leaves the old value and the next
          // call tries again.
          this.inkAnnotations = inkEnabled.booleanValue();
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
  } // end onAfterRelease()


  /**
   * Handler.post queues the runnable, so it runs on a later turn of the handler's looper and never
   * inline.
   */
  public final void postToUiThread(Runnable runnable) {
    this.getHandler().post(runnable);
  }


  public final void updateSlideNote() {
    Slide slide = this.getCurrentSlide();
    // Nothing is updated without a current slide.
    if (slide == null) {
      return;
    }

    String notesText = slide.getNotes().getText();
    // Null and empty notes both end up as an empty text.
    if (notesText == null || notesText.equals("")) {
      notesText = "";
    }
    TextView slideNoteView = (TextView) findViewById(R.id.show_ui_slide_show_note);
    if (slideNoteView != null) {
      slideNoteView.setText(notesText);
    }
  } // end updateSlideNote()


  public final FindReplaceManager getFindReplaceManager() {
    return this.findReplaceManager;
  }


  /**
   * Builds a separate simple document through the filter, pairs it with the loaded document as the
   * find and replace target, and records on the animation manager whether any slide has a
   * transition. It needs a loaded accessor; FindReplaceSetupTask calls it before starting a
   * keyword search.
   */
  protected final void createFindReplaceManager() {
    SimpleDocument filterResult = new ShowFilterFactory().createDocumentFilter(this);

    ShowDoc targetDoc = this.documentState.getSession().accessor.showDoc;

    this.findReplaceManager = new FindReplaceManager(new FindReplaceTarget(filterResult, targetDoc),
            new FindReplaceOptions());
    Log.d("find/replace", "create find replace text manager");
    AnimationManager animations = getAnimationManager();
    boolean hasTransitions = false;
    // Stops at the first slide with a transition; with no slides, or none with a transition, the
    // flag stays false.
    for (SimpleSlide simpleSlide : filterResult.slides) {
      if (simpleSlide.transition != null) {
        hasTransitions = true;
        break;
      }
    }
    animations.hasTransitions = hasTransitions;
  } // end createFindReplaceManager()


  public final boolean isPortrait() {
    return this.portrait;
  }


  public final boolean isPresentationAvailable() {
    return this.presentationAvailable;
  }


  public final boolean isDualViewOn() {
    return this.dualViewOn;
  }


  public final boolean isDualPresenting() {
    return this.dualPresenting;
  }


  public final void setDualViewOn(boolean enabled) {
    this.dualViewOn = enabled;
  }


  /**
   * Also updates the presenter button when the slide-show controls exist; otherwise
   * initSlideShowControls applies the flag once it creates them.
   */
  private void setPresentationEnabled(boolean available) {
    this.presentationAvailable = available;
    if (this.slideShowControls != null) {
      SlideShowControls.setButtonEnabled(this.slideShowControls.presenterButton, available);
    }
  }
  

  /**
   * Acts only in slide-show mode. Turning on needs both the argument and dualViewOn: the
   * presentation is built once on the selected live-video route's display, sized to it, with a
   * SurfaceView handed to the slide show view, and then shown. Any other argument dismisses and
   * drops it, so the next time it is turned on a new one is built.
   */
  public final void setDualViewEnabled(boolean dualviewMode) {
    if (showState.isSlideShowMode()) {
      MediaRouter mediaRouter = null;
      Display display = null;

      if (dualviewMode && this.dualViewOn) {
        if (this.presentation == null) {
          mediaRouter = (MediaRouter)getSystemService(MEDIA_ROUTER_SERVICE);
          MediaRouter.RouteInfo routerInfo = mediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);

          if (routerInfo != null) {
            display = routerInfo.getPresentationDisplay();
          }

          // Without a presentation display nothing is built and presentation stays null, so the
          // show call below is skipped.
          if (display != null) {
            Point p = new Point();
            display.getSize(p);

            SlideShowView slideview = (SlideShowView) findViewById(R.id.show_drawable_native_slide_view);
            slideview.setDualViewWidth(p.x);
            slideview.setDualViewHeight(p.y);

            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);

            // This surface is shared: the slide show view draws into it while the presentation
            // window displays it.
            SurfaceView mySurface = new SurfaceView(ShowActivity.this);
            slideview.setDualView(mySurface);

            presentation = new Presentation(ShowActivity.this, display);

            presentation.addContentView(mySurface, layoutParams);
          }
        }

        if (presentation != null) {
          presentation.show();
        }
      } else {
        if (presentation != null) {
          presentation.dismiss();
          presentation = null;
        }
      }

    }
  }


  public static void clearDualView() {
  }


  public static void resetDualView() {
  }


  public final void showSlidesHandlerButton(int mode) {
    // The button is bound by initializeView, so this must follow onSlideSizePrepared.
    this.slidesHandlerButton.setVisibility(View.VISIBLE);
  }


  public final void setSlideNumberEnabled(boolean enabled) {
    this.slideNumberEnabled = true;
  }


  /**
   * Resets the flow view and the slide view cache, and sets the preview aspect ratio from the
   * stored slide size: 960 by 720 gives 1.333. The storage must already hold a slide size.
   */
  protected final void initPreviewViews() {
    FlowSlideView flowSlideView = (FlowSlideView) this.findViewById(R.id.show_ui_flow);
    flowSlideView.reset();
    PreviewSlideView previewSlideView = (PreviewSlideView) this.findViewById(R.id.show_ui_slidesview);
    Dimension actualSize = SlideBitmapStorage.getInstance().slideSize;
    previewSlideView.aspectRatio = (float)actualSize.width / (float)actualSize.height;
    this.getSlideViewCache().reset();
  } // end initPreviewViews()


  public static boolean hasScreenCast() {
    // Requires the slide bitmap cache instance to exist.
    return (SlideBitmapCache.getInstance().screenCast != null) ? true : false;
  }


  /**
   * Teardown order: renderer bitmaps and the media router callback, slide views, the screen-cast
   * listener, then super, then the document. The document part clears the caches, cancels the load
   * and print tasks, empties the pending tasks, removes and disposes the document and nulls
   * documentState. The scrolling preference is committed last before releasing the text renderer.
   */
  @Override
  public void onDestroy() {
    // Clear all renderer caches
    SlideBitmapStorage storage = SlideBitmapStorage.getInstance();
    if (storage != null) {
      storage.recycleBitmaps();
    }

    if (this.mediaRouterCallback != null) {
      ((MediaRouter) getSystemService(Context.MEDIA_ROUTER_SERVICE)).removeCallback(this.mediaRouterCallback);
      this.mediaRouterCallback = null;
    }

    // Clear all generated bitmaps
    if (this.slideViewCache != null) {
      this.slideViewCache.destroy();
      this.slideViewCache = null;
    }

    // for release of ScreenCast
    if (this.screenCastDevice != null) {
      try {
        this.screenCastDevice.getClass().getMethod("setScreenCastEventListener")
                .invoke(this.screenCastDevice, new Object[]{ null });
      } catch (Throwable th) {
        th.printStackTrace();
      }
    }
    super.onDestroy();

    if (this.documentState != null) {
      ShowDocContext docState = this.documentState;
      docState.slideCache.clear();
      docState.shapeCache.clear();
      if (docState.getSession().accessor != null) {
        DocumentAccessor doc = docState.getSession().accessor;
        SlideLoadTask loadTask = doc.loadTask;
        if (loadTask != null) {
          // Fields are nulled after cancelling so nothing later reaches a cancelled task.
          loadTask.cancel(true);
          doc.loadTask = null;
        }
        PrintExportTask printTask = doc.printTask;
        if (printTask != null) {
          printTask.cancel(true);
          doc.printTask = null;
        }
        doc.pendingTasks.clear();
        if (doc.showDoc != null) {
          DocumentContext.remove(doc.showDoc);
          try {
            // A disposal error is only logged; the finally block drops the reference either way.
            doc.showDoc.dispose();
          } catch (Throwable th) {
            TFLog.debug(TFLog.Category.SHOW, th.getMessage(), th);
          } finally {
            doc.showDoc = null;
          }
        }
        // Dropping the accessor makes getDocument and hasPendingTask treat the document as gone.
        docState.getSession().accessor = null;
      }
      this.documentState = null;
    }

    if (this.animationManager != null) {
      this.animationManager.release();
    }

    SharedPreferences preferences = getSharedPreferences("sharedPreferences", MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putBoolean("isVerticalPageScrolling", this.verticalScrolling);
    // commit writes synchronously, so the value is stored before the method returns.
    editor.commit();

    TextRenderHandler.release();
  } // end onDestroy()


  /**
   * Switches the subclass between play and edit presentation.
   */
  public abstract void setPlayMode(boolean playMode);


  @Override
  public void startActivityForResult(Intent intent, int requestCode) {
    super.startActivityForResult(intent, requestCode);
  }
  

  /**
   * Request 6516850 with result 1 continues printing. A modified, protected or template document
   * is first exported by a PrintExportTask; otherwise any type other than the two presentation
   * MIME types is rendered and printed here by a PrintTask, and those two types are forwarded with
   * the stored print intent under request 7369332. Other codes go to the base class, some with
   * extra work afterward.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == 6516850) {
      if (resultCode == 1) {
        this.printIntent = data;
        final PrintAction printAction = (PrintAction) this
                .getAction(R.id.show_action_print);
        String type = data.getType();

        ShowActivity appContext = printAction.getActivity();
        // Despite the name, this is true for a modified document, a protected one, or one opened
        // with the "templatefile" extra; any of these goes through the export task.
        boolean encrypted = appContext.documentState.isModified() || appContext.getDocumentContext().isProtected()
          || appContext.getIntent().getBooleanExtra("templatefile", false);
        if (encrypted) {
          PrintSaveCallback saveCallback = new PrintSaveCallback(printAction, appContext);
          DocumentAccessor targetDocument = appContext.documentState.getSession().accessor;
          String exportPath = printAction.exportPath;
          targetDocument.printTask = new PrintExportTask(targetDocument.handler, saveCallback, appContext,
                  targetDocument);
          targetDocument.printTask.addListener(new PrintExportListener(targetDocument, exportPath));
          targetDocument.printTask.execute(targetDocument.showDoc, exportPath, Boolean.valueOf(false));
        } else {
          if (!"application/vnd.ms-powerpoint".equals(type)
                  && !"application/vnd.openxmlformats-officedocument.presentationml.presentation"
                  .equals(type)) {
            // A second print while one is running throws instead of queueing.
            if (printAction.printTask != null) {
              throw new IllegalStateException("Printing in progress.");
            }
            ShowActivity activity = printAction.getActivity();
            PrintTask loadTask = new PrintTask();
            DocumentAccessor targetDocument = activity.documentState.getSession().accessor;
            loadTask.addListener(new PrintTaskListener(targetDocument));
            loadTask.addListener(new PrintListener(printAction));
            loadTask.execute(activity, printAction.printOptions);
            printAction.printTask = loadTask;
            return;
          }
          IntentUtils.startActivityForResult(appContext, appContext.printIntent, 7369332);
        }
      }
    } else if (requestCode == 12289) {
      super.onActivityResult(requestCode, resultCode, data);
      // Returning from request 12289 clears the slide-show running flag.
      SlideShowFlags.setRunning(false);
    } else if (requestCode == R.id.show_action_preferences) {
      // The preferences closed: the viewer reads them again.
      super.onActivityResult(requestCode, resultCode, data);
      this.onAfterRelease();
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  } // end onActivityResult()

  /**
   * Maps a filter exception's code to the code of the load result: 1002, 1003 and 1006 keep their
   * value, 1004 and 1104 both become 1004 (the encrypted-file message), any other positive code
   * passes through, and zero or negative codes fall back to 1006. Errors that are not filter
   * exceptions keep 1006 and report themselves as the cause.
   */
  public final void handleLoadError(final FilterEvent result) {
    int errorCode = 1006;
    Throwable cause = result.error;
    if (cause instanceof ShowFilterException) {
      ShowFilterException filterException = (ShowFilterException) cause;
      int exError = filterException.errorCode;
      // For a filter exception the reported cause is its own cause, one level down.
      cause = cause.getCause();

      switch (exError) {
        case 1006:
          break;
        case 1002:
          errorCode = 1002;
          break;
        case 1003:
          errorCode = 1003;
          break;
        case 1004:
        case 1104:
          errorCode = 1004;
          break;
        default:
          if (exError > 0) {
            errorCode = exError;
          }
          break;
      } // end switch()
    }

    // Needs a loaded accessor; the format id comes from the file path's extension.
    ShowDoc targetDoc = this.documentState.getSession().accessor.showDoc;
    int formatId = formatIdFor(this.documentState.getFilePath());

    this.showLoadErrorMessage(new LoadResult(false,
            targetDoc, formatId, errorCode, cause));
  } // end handleLoadError()


  /**
   * Picks the message by code and ends the activity through finishWithOpenError. Code 1007 inserts
   * the file name from the result document's context; 1006 and any unknown code fall to the
   * generic failed-to-open text.
   */
  public final void showLoadErrorMessage(LoadResult result) {
    String errorMsg;
    int errorCode = result.errorCode;

    switch (errorCode) {
      case 1004:
        errorMsg = this.getString(R.string.msg_encryped_file);
        break;
      case 1012:
        errorMsg = this.getString(R.string.password_Incorrect);
        break;
      case 1007:
        DocumentContext aContext = DocumentContext.get(result.document);
        errorMsg = String.format(this.getString(R.string.msg_file_not_found), aContext.getFileName());
        break;
      case 1002:
        errorMsg = this.getString(R.string.msg_invalid_format);
        break;
      case 1003:
        errorMsg = this.getString(R.string.msg_invalid_version);
        break;
      default:
        errorMsg = this.getString(R.string.msg_failed_to_open);
        break;
    } // end switch()
    this.finishWithOpenError(result, null, errorMsg);
  } // end showLoadErrorMessage()


  @Override
  public void finish() {
    super.finish();
  }


  public final void onSlideShowTapped() {
    SlideShowControls controls = this.slideShowControls;

    // The menu button is hidden first, whatever happens next.
    this.setMenuButtonVisibility(View.GONE);

    int laserMode = this.showState.laserMode;
    // In laser mode 2 a tap hides the slide-show controls and shows the laser toolbar; any other
    // non-zero laser mode ignores the tap.
    if (laserMode != 0) {
      // for Laser Mode.
      if (laserMode == 2) {
        // Hide SlideShowControls.
        if (controls.getVisibility() == View.VISIBLE) {
          this.setMenuButtonVisibility(View.GONE);
          controls.setVisibility(View.GONE);
        } // end if()

        this.laserToolbarControls.controlsView.setVisibility(View.VISIBLE);
      } // end if()
      return;
    } // end if()

    // Presentation Mode
    // Show SlideShowControls Layout
    if (controls.getVisibility() != View.VISIBLE) {
      // Hidden controls are shown with a fresh hide timer and refreshed button states; a second
      // tap hides them again.
      this.setMenuButtonVisibility(View.GONE);
      controls.setVisibility(View.VISIBLE);
      this.scheduleHideControls();
      this.updateNavigationButtons();
      return;
    } // end if()

    // Hide SlideShowControls
    controls.setVisibility(View.GONE);
  } // end onSlideShowTapped()


  /**
   * In dual view only the note pane's previous and next buttons change, by raw index. Otherwise,
   * unless hidden slides are shown, the first and last visible slides bound movement: with slides
   * 0 to 4 where 0 and 4 are hidden, the bounds are 1 and 3, so at index 1 previous is off and at
   * 3 next is off. The note button is enabled when the current slide has note text.
   */
  public final void updateNavigationButtons() {
    int index = this.documentState.currentIndex;
    boolean onSlideShowNoteMode = this.dualViewOn;

    if (onSlideShowNoteMode) {
      ImageButton prevButton = (ImageButton) findViewById(R.id.show_ui_slide_show_note_prev);
      if (prevButton != null) {
        prevButton.setEnabled(index > 0);
      }

      ImageButton nextButton = (ImageButton) findViewById(R.id.show_ui_slide_show_note_next);
      if (nextButton != null) {
        // Next is enabled below the last index: with 5 slides, indexes 0 to 3.
        int documentSize = this.documentState.getSession().accessor.showDoc.getSlideCount();

        nextButton.setEnabled((index < documentSize - 1));
      }
      return;
    }

    // Apply enhanced flow for pagination buttons.
    int documentSize = this.documentState.getSession().accessor.showDoc.getSlideCount();
    int minVisibleIndex;
    int maxVisibleIndex;

    ShowDocContext docState = this.documentState;
    DocumentAccessor docs = docState.getSession().accessor;
    boolean oneEqualsOne = docState.showHiddenSlides;
      
    if (oneEqualsOne) {
      minVisibleIndex = 0;
    } else {
      int t = 0;
        
      // If no slide is visible the loop ends without breaking and the first visible index stays 0.
      inner: {
        for (int i = 0; i < docs.getSlideCount(); i++) {
          Slide slide = docs.getSlide(i);
          if (slide.isVisible()) {
            t = i;
            break inner;
          } // end if()
        } // end for()
          
        t = 0;
      } // end inner: 
        
      minVisibleIndex = t;
    } // end if()

    boolean canMovePrev = (minVisibleIndex == docState.currentIndex) ? false : true;

    //nextindex
    ShowDocContext docState2 = this.documentState;
    DocumentAccessor docs2 = docState2.getSession().accessor;
    
    boolean oneEqualsOne2 = docState2.showHiddenSlides;
    if (oneEqualsOne2) {
      maxVisibleIndex = docs2.getSlideCount() - 1;
    } else {
      // Defaults to the last index when no visible slide is found.
      int t = docs2.getSlideCount() - 1;
      inner: {
        for (int i = docs2.getSlideCount() - 1; i >= 0; i--) {
          Slide slide = docs2.getSlide(i);
          if ((slide != null) && slide.isVisible()) {
            t = i;
            break inner;
          }
        }
      }
      maxVisibleIndex = t;
    }

    boolean canMoveNext = (maxVisibleIndex == docState2.currentIndex) ? false : true;
    // previous
    SlideShowControls.setButtonEnabled(this.slideShowControls.previewButton, ((index > 0) && canMovePrev));

    // note
    Slide slide = this.documentState.getSession().accessor.getSlide(index);
    boolean hasNote = false;
    if (slide != null) {
      String slideNote = slide.getNotes().getText();
      if (slideNote == null) {
        slideNote = "";
      }
      // Null and empty notes both leave the note button disabled.
      hasNote = !slideNote.equals("") ? true : false;
    }
    SlideShowControls.setButtonEnabled(this.slideShowControls.noteButton, hasNote);

    // for Laser Mode toolbar
    SlideShowControls
            .setButtonEnabled(this.laserToolbarControls.previousButton,
                    ((index > 0) && canMovePrev));
    SlideShowControls.setButtonEnabled(this.laserToolbarControls.nextButton,
            ((index < (documentSize - 1)) && canMoveNext));
  } // end updateNavigationButtons()


  public final ImageButton getMenuButton() {
    return (ImageButton) this.findViewById(R.id.show_slideshow_menu_button);
  }


  /**
   * Finds the slide-show controls or inflates their stub, applies the tablet margins (mirrored for
   * right to left), wires each button to its cached action, and creates the laser toolbar and
   * notepad once. Both start hidden. It must run before the other slide-show methods touch the
   * controls.
   */
  protected void initSlideShowControls() {
    
    SlideShowControls controls = (SlideShowControls) findViewById(R.id.show_ui_slideshow_controls);
    if (controls == null) {
      ViewStub oldStub = (ViewStub) findViewById(R.id.show_ui_slideshow_controls_stub);
      oldStub.inflate();
      controls = (SlideShowControls) findViewById(R.id.show_ui_slideshow_controls);
    }
    if (controls != null) {
      FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) controls.getLayoutParams();

      // On tablets the toolbar dimension sets the start-side and bottom margins; the start side is
      // the right one on right to left screens.
      if (this.tablet) {
        int topMargin = (int) this.getResources().getDimension(
                R.dimen.show_slide_show_toolbar_top_margin);
        if (this.rtl) {
          params.rightMargin = topMargin;
        } else {
          params.leftMargin = topMargin;
        }
        params.bottomMargin = topMargin;
      }

      // Add action for menu.
      ImageButton menuButton = getMenuButton();
      if (menuButton != null) {

        menuButton.setOnClickListener(getAction(R.id.show_action_slideshow_menu));
        // A long press shows the open-toolbar text as a tooltip just above the button.
        menuButton.setOnLongClickListener(new View.OnLongClickListener() {
          @Override
          public boolean onLongClick(View view) {
            String openMenuString = getResources().getString(R.string.show_talkback_slide_show_toolbar_open);
            showTooltip(openMenuString, view, true);
            return true;
          }
        });
      }

      controls.setOnMenuBackClickListener(getAction(R.id.show_action_slideshow_menu_back));
      controls.setOnMenuBackClickListener(getAction(R.id.show_action_slideshow_menu_back));
      controls.setOnPreviewClickListener(getAction(R.id.show_action_slideshow_prev));
      controls.setOnNextClickListener(getAction(R.id.show_action_slideshow_next));
      controls.setOnExitClickListener(getAction(R.id.show_action_slideshow_exit));
      controls.setOnNoteClickListener(getAction(R.id.show_action_slideshow_note));

      controls.setOnPenClickListener(getAction(R.id.show_action_slideshow_pen));
      controls.setOnRazerClickListener(getAction(R.id.show_action_slideshow_razer));
      controls.setOnPresenterClickListener(getAction(R.id.show_action_slideshow_dual));
      controls.setOnLaserToolbarClickListener(getAction(R.id.show_action_slideshow_laser_toolbar));

      this.slideShowControls = controls;
    }

    // Created only once; later calls reuse the same toolbar and its listeners but still hide it
    // below.
    if (this.laserToolbarControls == null) {
      this.laserToolbarControls = new LaserToolbarControls(this);
      this.laserToolbarControls.menuBackButton.setOnClickListener(getAction(R.id.show_action_slideshow_menu_back));
      this.laserToolbarControls.previousButton.setOnClickListener(getAction(R.id.show_action_slideshow_prev));
      this.laserToolbarControls.nextButton.setOnClickListener(getAction(R.id.show_action_slideshow_next));
      this.laserToolbarControls.penButton.setOnClickListener(getAction(R.id.show_action_slideshow_laser_pen));
      this.laserToolbarControls.exitButton.setOnClickListener(getAction(R.id.show_action_slideshow_laser_exit));
    }
    this.laserToolbarControls.controlsView.setVisibility(View.GONE);
    
    // initialize the notepad, but not add to windows.
    if (notepad == null) {
      // Built here but not added to any window.
      notepad = new Notepad(this);
    }
    notepad.container.setVisibility(View.GONE);

    // Applies the second-display availability found in onCreate now that the presenter button
    // exists.
    if (this.slideShowControls.presenterButton != null) {
      SlideShowControls.setButtonEnabled(this.slideShowControls.presenterButton, this.presentationAvailable);
    }
  }

  /**
   * Reapplies the tablet margins on every call; a missing layout is ignored.
   */
  public final void setMenuButtonVisibility(int visibility) {
    final View layout = (View) this.findViewById(R.id.show_slideshow_menu_button_layout);

    if (layout != null) {
      layout.setVisibility(visibility);
      FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout.getLayoutParams();

      if (this.tablet) {
        int topMargin = (int) this.getResources().getDimension(
                R.dimen.show_slide_show_toolbar_top_margin);
        if (this.rtl) {
          params.rightMargin = topMargin;
        } else {
          params.leftMargin = topMargin;
        }
        params.bottomMargin = topMargin;
      }
    }
  }

  /**
   * Flips flow mode, keeping the previous value in savedFlowMode, then resets zoom and the
   * orientation flag.
   */
  public final void toggleFlowMode() {
    FlowController flowController = this.flowController;
    flowController.savedFlowMode = flowController.flowMode;
    flowController.flowMode ^= true;
    this.refreshOrientation();
  } // end toggleFlowMode()

  public final void cancelHideControls() {
    // Cancels a pending hide scheduled by scheduleHideControls.
    Handler handler = this.getHandler();
    handler.removeCallbacks(this.hideControlsTask);
  } // end cancelHideControls()


  /**
   * Restarts a 30-second timer (300 * 100 ms); removing before posting keeps at most one pending
   * run. When it fires, focused controls reschedule it, and otherwise, if the notepad exists and
   * is not showing, the controls hide and the menu button appears.
   */
  public final void scheduleHideControls() {
    if (this.hideControlsTask == null) {
      this.hideControlsTask = new Runnable() {
        @Override
        public final void run() {
          SlideShowControls controls = getSlideShowControls();
          if (controls != null) {
            if (controls.hasFocus()) {
              scheduleHideControls();
              return;
            } else {
              // Needs the animation manager to exist; without a controller the controls stay
              // visible.
              if(animationManager.getController() != null){
                Notepad notepad = animationManager.getController().getNotepad();
                if(notepad != null && !notepad.isShowing()
                    && getMenuButton() != null) {
                  setMenuButtonVisibility(View.VISIBLE);
                  controls.setVisibility(View.GONE);
                }
              }
            }
          } //end if()
        } // end run()
      };
    } //end if()
    Handler handler = this.getHandler();
    handler.removeCallbacks(this.hideControlsTask);
    long hideDelay = 300 * 100;
    handler.postDelayed(this.hideControlsTask, hideDelay);
  } // end scheduleHideControls()


  public final void hideTitleBar() {
    this.setTitleVisibility(this, false);
  }


  /**
   * Shows a cancelable processing spinner unless a dialog is already up, turns the beam helper off
   * on supported phones, then switches to the slide-show UI.
   */
  public final void startSlideShow() {
    if (this.printProgressDialog == null) {
      this.printProgressDialog = new ProgressDialog(this);
      this.printProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      this.printProgressDialog.setMessage(this.getString(R.string.msg_processing));
      this.printProgressDialog.setIndeterminate(true);
      this.printProgressDialog.setCancelable(true);
      this.printProgressDialog.show();
    }

    if (DeviceUtils.isSbeamSupported() && !this.tablet) {
      this.beamHelper.setBeamOnOff(false, this);
    }
    this.showSlideShowUi();
  } // end startSlideShow()


  public void showSlideShowUi() {
    // Mode 3 is set before anything else so later checks see slide-show mode.
    this.showState.setMode(3);

    FlowSlideView flowView = (FlowSlideView) findViewById(R.id.show_ui_flow);
    flowView.setVisibility(View.GONE);
    this.showState.setDecorView(this.getWindow().getDecorView());
    // When hidden slides are skipped, the show starts on the first visible slide at or after the
    // current one. If that search runs past the last slide, the last visible one before it is
    // used, and failing that the current index: at index 4 of 5 with slide 4 hidden and 3 visible,
    // the show starts on 3.
    if (!this.documentState.showHiddenSlides) {
      int currentIndex = this.documentState.currentIndex;
      int firstSlideIndex = this.documentState.findVisibleSlide(currentIndex, true /* forward */);
      if (firstSlideIndex >= this.documentState.getSession().accessor.getSlideCount()) { // If the current slide is last slide.
        int lastSlideIndex = this.documentState.findVisibleSlide(currentIndex - 1, false);
        firstSlideIndex = (lastSlideIndex >= 0) ? lastSlideIndex : currentIndex;
      }

      boolean animate = false;
      if (currentIndex != firstSlideIndex) {
        this.documentState.moveToSlide(firstSlideIndex, animate,
                animate, animate, true);
      }
    }

    ActionBar actionBar = this.getActionBar();
    actionBar.hide();

    this.getCommentManager().hide();
    // The controls are initialized before the show view appears, so the later slide-show methods
    // find them.
    this.initSlideShowControls();

    View showSlideShow = this.findViewById(R.id.show_ui_slide_show);
    if (showSlideShow != null) {
      showSlideShow.setVisibility(View.VISIBLE);
    }

    this.updateSlideNote();
    // Animation starts only after the note text has been updated for the starting slide.
    this.getAnimationManager().start();

    if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
      this.hideSystemUI(this.getWindow().getDecorView());
    }

    // Focus goes to the slide show view on a later UI turn, after this method returns.
    this.postToUiThread(new Runnable() {
      @Override
      public void run() {
          SlideShowView slideshow = (SlideShowView) findViewById(R.id.show_drawable_native_slide_view);
          slideshow.requestFocus();
      }
    });
  } // end showSlideShowUi()


  public final SlideShowView getSlideShowView() {
    return getAnimationManager().getSlideShowView();
  }


  /**
   * Created lazily on first use and then reused until onDestroy releases it.
   */
  public final AnimationManager getAnimationManager() {
    if (this.animationManager == null) {
      this.animationManager = new AnimationManager(this);
    }
    return this.animationManager;
  }


  /**
   * Reverses showSlideShowUi: shows the title, hides the slide show, redraws the current slide or
   * the ready flow, hides the controls, stops animation with any error only printed, hides the
   * menu button, sets mode 0 and turns the beam helper back on for supported phones.
   */
  public void endSlideShow() {
    this.setTitleVisibility(this, true);
    View slideShowView = this.findViewById(R.id.show_ui_slide_show);

    if (slideShowView != null) {
      slideShowView.setVisibility(View.GONE);
    }

    if (!this.flowController.flowMode) {
      this.showSlideView(this.getSlideView(this.documentState.currentIndex), true);
    } else {
      FlowController flowController = this.flowController;
      if (flowController.ready) {
        FlowSlideView flowView = (FlowSlideView) flowController.activity
            .findViewById(R.id.show_ui_flow);
        if (flowView != null) {
          flowView.invalidate();
        }
      }
    }
    SlideShowControls slideShowControls = this.slideShowControls;
    if (slideShowControls != null && slideShowControls.getVisibility() == View.VISIBLE) {
      slideShowControls.setVisibility(View.GONE);
    }

    try {
      this.getAnimationManager().stop();
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    this.setMenuButtonVisibility(View.GONE);

    if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
      getWindow().getDecorView();
    }

    this.showState.setMode(0);

    if (DeviceUtils.isSbeamSupported() && !this.tablet) {
      this.beamHelper.setBeamOnOff(true, this);
    }
  } // end endSlideShow()

  /**
   * Empty here; showSlideShowUi calls it on KitKat and later.
   */
  public void hideSystemUI(View view) {
  }

  
  /**
   * Shares the dialog field with startSlideShow, so while that spinner is up no print spinner
   * appears.
   */
  public final void showPrintDialog() {
    if (this.printProgressDialog == null) {
      String title = this.getString(R.string.show_title_app);
      String message = this.getString(R.string.prepare_print);
      this.printProgressDialog = new ProgressDialog(this);
      this.printProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      this.printProgressDialog.setTitle(title);
      this.printProgressDialog.setMessage(message);
      this.printProgressDialog.setIndeterminate(true);
      this.printProgressDialog.setCancelable(true); // The dialog can be canceled by the back key.
      this.printProgressDialog.show();
    }
  } // end showPrintDialog()


  public final void dismissPrintDialog() {
    // Clearing the field lets the next showPrintDialog or startSlideShow create a fresh dialog.
    if (this.printProgressDialog != null) {
      this.printProgressDialog.dismiss();
      this.printProgressDialog = null;
    }
  } // end dismissPrintDialog()


  /**
   * Returns a new overlay on every call; renderSlideBitmap draws slides through it.
   */
  public final SlideOverlay getSlideShowView2() {
    return new SlideOverlay(this);
  }


  /**
   * Shows the view the cache returns for the fixed key 9999, then in flow mode relayouts the flow
   * and draws it on the next UI turn.
   */
  public final void changeFirstSlideView() {
    DebugLog.log("[ShowActivity] changeFirstSlideView");
    SlideViewManager cache = this.getSlideViewCache();
    this.showSlideView(cache.getOrCreateSlideView(9999), true);

    if (this.flowController.flowMode) {
      this.flowSlideView.requestLayout();
      this.postToUiThread(new Runnable() {
        @Override
        public final void run() {
          DebugLog.log(" [ShowActivity] changeFirstSlideView :: drawSurfaceviewImmediately ");
          getFlowSlideView().drawImmediately();
        }
      } // end run()
      ); // end postToUiThread()
    }
  } // end changeFirstSlideView()


  public final FlowSlideView getFlowSlideView() {
    return this.flowSlideView;
  }


  public final FlowViewScroller getFlowScroller() {
    return this.flowScroller;
  }


  public final PreviewSlideView getPreviewSlideView() {
    return this.previewSlideView;
  }


  /**
   * Returns null for DRM files, a load error, no slides, a missing slide or any thrown error,
   * which is printed. An empty slide is loaded before rendering.
   */
  public final Bitmap renderSlideBitmap(int index, Integer bitmapWidth, Integer bitmapHeight) {
    //==================================================
    // Check the availability of generating a thumbnail
    //==================================================
    boolean drmFile = this.documentState.getSession().accessor.getBoolean("drm_file", false);
    Bitmap thumbnail = null;
    if (drmFile) {
      return null;
    }
    
    try {
      DocumentAccessor doc = this.documentState.getSession().accessor;
      Slide slide = null;
      if (doc.getSlideCount() > 0) {
        slide = doc.getSlide(index);
      }
      if (slide != null) {
        if (DocumentContext.get(doc.showDoc).getLoadError() != null) {
          return null;
        }
    
        if (slide.empty) {
          slide.load();
        }
    
        // Either size being null replaces both with the storage's fixed bitmap size, so both must
        // be given to override it.
        if ((bitmapWidth == null) || (bitmapHeight == null)){
          Dimension fixedBitmapSize = SlideBitmapStorage.getInstance().bitmapSize;
          bitmapWidth = fixedBitmapSize.width;
          bitmapHeight = fixedBitmapSize.height;  
        }
      
        thumbnail = SlideBitmapRenderer.render(getSlideShowView2(), slide, bitmapWidth, bitmapHeight,
                SlideBitmapStorage.BITMAP_CONFIG);
      }
    } catch (Throwable t) {
      t.printStackTrace();
    }
    return thumbnail;
  } // end renderSlideBitmap()


  /**
   * Renders slide 0 at extent by size and returns null for DRM files or when there are no slides.
   */
  @Override
  public Bitmap getThumbnail(final int extent, final int size) {
    try {
      DocumentAccessor doc = this.documentState.getSession().accessor;
      if (doc.getBoolean("drm_file", false) || doc.getSlideCount() <= 0) {
        return null;
      }
      // Retry until the document context reports a load error.
      do {
        Bitmap thumbnail = this.renderSlideBitmap(0, Integer.valueOf(extent), Integer.valueOf(size));
        if (thumbnail != null) {
          if (DebugFlags.isEnabled()) {
            Log.d("ShowActivity", "Success to get Thumbnail!");
          }
          return thumbnail;
        }
      } while (DocumentContext.get(this.documentState.getSession().accessor.showDoc)
              .getLoadError() == null);
      return null;
    } catch (Throwable t) {
      t.printStackTrace();
      return null;
    }
  } // end getThumbnail()


  /**
   * The base class is asked first; a slide-show, find, zoom or help id not yet known is created
   * once and stored with putAction, so later calls return the same action. Any other unknown id
   * returns null.
   */
  @Override
  public Action getAction(int id) {
    Action action = super.getAction(id);
    if (action == null) {
      if (id == R.id.show_action_slideshow_menu) {
        action = new SlideshowMenuAction(this, R.id.show_action_slideshow_menu);
      } else if (id == R.id.show_action_slideshow_next) {
        action = new SlideshowNextAction(this, R.id.show_action_slideshow_next);
      } else if (id == R.id.show_action_slideshow_prev) {
        action = new PrevSlideAction(this, R.id.show_action_slideshow_prev);
      } else if (id == R.id.show_action_slideshow_play) {
        action = new SlideshowPlayAction(this, R.id.show_action_slideshow_play);
      } else if (id == R.id.show_action_slideshow_note) {
        action = new SlideshowNoteAction(this, R.id.show_action_slideshow_note);
      } else if (id == R.id.show_action_slideshow_dual) {
        action = new DualViewAction(this, R.id.show_action_slideshow_dual);
      } else if (id == R.id.show_action_slideshow_razer) {
        action = new LaserAction(this, R.id.show_action_slideshow_razer);
      } else if (id == R.id.show_action_find) {
        action = new FindAction(this, R.id.show_action_find);
      } else if (id == R.id.show_action_slideshow_laser_pen) {
        action = new LaserPenAction(this, R.id.show_action_slideshow_laser_pen);
      } else if (id == R.id.show_action_slideshow_laser_exit) {
        action = new LaserExitAction(this, id);
      } else if (id == R.id.show_action_slideshow_laser_pen_color) {
        action = new LaserPenColorAction(this, R.id.show_action_slideshow_laser_pen_color);
      } else if (id == R.id.show_action_slideshow_menu_back) {
        action = new SlideshowMenuBackAction(this, R.id.show_action_slideshow_menu_back);
      } else if (id == R.id.show_action_zoom) {
        action = new ZoomMenuAction(this, R.id.show_action_zoom);
      } else if (id == R.id.show_action_help) {
        action = new HelpAction(this, R.id.show_action_help);
      }
      if (action != null) {
        putAction(id, action);
      }
    }
    return action;
  } // end getAction()


  /**
   * Only during a slide show: N, down, right and page down go forward; P, delete, up, left and
   * page up go back; Escape ends the show. Other keys and modes go to the base class.
   */
  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    if (this.showState.isSlideShowMode()) {
      switch (keyCode) {
        case KeyEvent.KEYCODE_N:
        case KeyEvent.KEYCODE_DPAD_DOWN:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        case KeyEvent.KEYCODE_PAGE_DOWN:
          getAction(R.id.show_action_slideshow_next).action(new Action.ActionArgs());
          return true;
        case KeyEvent.KEYCODE_P:
        case KeyEvent.KEYCODE_DEL:
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_PAGE_UP:
          getAction(R.id.show_action_slideshow_prev).action(new Action.ActionArgs());
          return true;
        case KeyEvent.KEYCODE_ESCAPE:
          this.endSlideShow();
          return true;
        default:
          return super.onKeyUp(keyCode, event);
      }
    }
    return super.onKeyUp(keyCode, event);
  } // end onKeyUp()


  /**
   * In normal mode the zoom keys change zoom by 0.1 per press, so 1.0 becomes 1.1. Alt+A moves
   * focus to the action bar home item after ending text editing, Shift+F5 starts the slide show,
   * Ctrl+P prints while Ctrl+Shift+P is consumed without printing, and Ctrl+W closes the activity.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (this.showState.isNormalMode()) {
      switch (keyCode) {
        case KeyEvent.KEYCODE_ZOOM_IN: {
          ShowZoomController zoomController = this.getPageManager();
          zoomController.setZoom(zoomController.zoomState.zoom + 0.1F);
          return true;
        }
        case KeyEvent.KEYCODE_ZOOM_OUT: {
          ShowZoomController zoomController = this.getPageManager();
          zoomController.setZoom(zoomController.zoomState.zoom - 0.1F);
          return true;
        }
        default:
          if (event.isAltPressed() && keyCode == KeyEvent.KEYCODE_A) {
            View homeItem = mActionbarManager.findActionbarHomeItem();
            if (homeItem != null) {
              if (this.showState.isEditing()) {
                this.showState.endEditing();
              }
              homeItem.requestFocus();
              return true;
            }
          }
          if (event.isShiftPressed() && keyCode == KeyEvent.KEYCODE_F5) {
            this.startSlideShow();
            return true;
          }
          if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT && event.isCtrlPressed()) {
            if (keyCode == KeyEvent.KEYCODE_P) {
              if (!event.isShiftPressed()) {
                getAction(R.id.show_action_print).action(new Action.ActionArgs());
              }
              return true;
            }
            if (keyCode == KeyEvent.KEYCODE_W) {
              finish();
              return true;
            }
          }
          break;
      }
    } else if (this.showState.isSlideShowMode() && event.isAltPressed() && keyCode == KeyEvent.KEYCODE_A
            && this.slideShowControls.getVisibility() == View.GONE) {
      // In a slide show with the controls hidden, Alt+A focuses the menu button and still falls
      // through to the base class.
      getMenuButton().requestFocus();
    }
    return super.onKeyDown(keyCode, event);
  } // end onKeyDown()


  /**
   * The flag stored on the accessor wins; the document context is asked only when no accessor
   * exists.
   */
  protected final boolean isDrmProtected() {
    DocumentAccessor doc = this.documentState.getSession().accessor;
    if (doc != null) {
      return doc.getBoolean("drm_file", false);
    }
    DocumentContext context = getDocumentContext();
    return context != null && context.isDrmProtected();
  }

  
  @Override
  public int getType() {
    return 3;
  }

  
  /**
   * Binary files give 302 for POT, 303 for PPS and 301 otherwise; Open XML files give 305 for
   * POTX, 306 for PPSX and 304 otherwise; any other format gives -1.
   */
  protected static int formatIdFor(String path) {

    ShowFileExtension fileExt = ShowFileExtension.fromPath(path);
    ShowFormat format = fileExt.format;
    if (format == ShowFormat.BINARY) {
      if (ShowFileExtension.POT.equals(fileExt)) {
        return 302;
      }
      if (ShowFileExtension.PPS.equals(fileExt)) {
        return 303;
      }
      return 301;
    }
    if (format == ShowFormat.OOXML) {
      if (ShowFileExtension.POTX.equals(fileExt)) {
        return 305;
      }
      if (ShowFileExtension.PPSX.equals(fileExt)) {
        return 306;
      }
      return 304;
    }
    return -1;
  }

  @Override
  public String getApplicationName() {
    return getString(R.string.tfshow);
  }

	public void onDocumentChanged() {
	}

	public void updateToolbar() {
	}

	protected void startKeywordSearch() {
	}
	
	public static void onSlideShowPause() {
	}
	public static void onSlideShowResume() {
	}
	public static void onSlideShowEnded() {
  }
	public void onSlideShowStarted() {}
	
	public static void onPageRendered() {
  }
	public static void notifyActionModeStarted() {
	}
	public static void onPrintStarted() {
	}
	public static void onPrintFinished() {
	}
	public static void onSlideChanged() {
	}
	public static boolean supportsPresentation() {
	  return true;
	}
	public static boolean isFullScreenEnabled() {
	  return false;
	}
  
	public static UndoManager createUndoManager() {
	  return null;
	} 
	
	public void onContextMenuClosed() {
	}
	
	public void onRefresh() {
	}
	
	/**
	 * Finishes and forgets the action mode, runs the close hook, and restores the earlier zoom
	 * when the page is zoomed.
	 */
	public final void closeContextMenu() {
		if (this.contextActionMode != null) {
			this.contextActionMode.finish();
			this.contextActionMode = null;
		}
		this.onContextMenuClosed();
		
		// restore original ZoomScale
		if(this.getPageManager().isZoomed()){
			this.getPageManager().restoreZoom();
		}
	}
	
	/**
	 * Copy follows the argument and, when hidden under copy restriction, is also disabled; share
	 * is made visible whatever the argument.
	 */
	public final void setCopyShareVisible( boolean visible ) {
		if(this.contextActionMode != null){
			MenuItem menuItem = this.contextActionMode.getMenu().findItem(R.id.show_action_copy);
			if(menuItem != null) {
				menuItem.setVisible( visible );
	      if (FileTypes.isCopyRestricted(this) && !visible) {
	        menuItem.setEnabled(false);
	      }
			}
      
	    menuItem = this.contextActionMode.getMenu().findItem(R.id.show_action_share);
      if(menuItem != null) {
        menuItem.setVisible(true);
      }
		}
	}

	public final ActionMenu getActionMenu() {
		if (this.actionMenu == null) {
			this.actionMenu = new ShowActionBarController();
		}
		return this.actionMenu;
	}

	/** Called once the presentation is read, after its slides are shown. */
	protected void onAfterLoad() {
	}

	/**
	 * The slides' size is known (load state 2): the screen's views are set up for it, and the
	 * thumbnails and flow take its proportions.
	 */
	public void onSlideSizePrepared() {
		// Right to left is checked again here, and flings reverse and the percent sign leads
		// whenever it is on.
		this.rtl = RtlUtils.isRtl(this);
		this.reverseFling = this.rtl;
		this.percentSignFirst = this.rtl;
		// initializeView must run before initPreviewViews; then the document counts as loaded,
		// which onConfigurationChanged checks before redrawing.
		this.initializeView();
		this.initPreviewViews();
		this.showState.documentLoaded = true;
	}

	/** @return whether the document has work waiting for the thumbnails' cache */
	public final boolean hasPendingTask() {
		// False when there is no accessor.
		DocumentAccessor doc = this.documentState.getSession().accessor;
		return doc != null && !doc.pendingTasks.isEmpty();
	}

	/** Keeps in the document whether it is DRM protected (sharing and copying ask it). */
	public final void setDrmFlag(boolean check) {
		// Stores the flag only when check is true and a loaded document has a context;
		// renderSlideBitmap, getThumbnail and isDrmProtected read it back as "drm_file".
		DocumentAccessor doc = this.documentState.getSession().accessor;
		DocumentContext context = doc == null || doc.showDoc == null ? null : DocumentContext.get(doc.showDoc);
		if (check && context != null) {
			context.put("drm_file", Boolean.valueOf(context.isDrmProtected()));
		}
	}

	/**
	 * Shows the view under the slide: the notes of the slide in view (0), or nothing (another
	 * value) while the screen shows the flow.
	 */
	public final void showBottomView(int which) {
		View notes = findViewById(R.id.show_ui_slide_noteview_layout);
		// Only portrait without fit-to-page changes the notes' visibility; onSlideShowStarted is
		// called in every case.
		if (notes != null && this.portrait && !this.flowController.fitToPage) {
			notes.setVisibility(which == 0 ? View.VISIBLE : View.GONE);
		}
		onSlideShowStarted();
	}

	/** Frees what the process can before the bitmaps of the slides are made. */
	public static void prepareMemory() {
		// Delegates to the process-wide manager, where onCreate registered a controller that
		// clears the drawing images and the bitmap cache; nothing happens when no manager is set.
		ShowMemoryManager manager = ShowMemoryManager.getInstance();
		if (manager != null) {
			manager.releaseMemory();
		}
	}

	public final Thread getUiThread() {
		// The main looper's thread, which is this activity's UI thread.
		return getMainLooper().getThread();
	}

	public final boolean isGestureEnabled() {
		return this.gestureEnabled;
	}

	public final boolean isVerticalScrolling() {
		return this.verticalScrolling;
	}

	/** @return the bitmaps of the screen-cast device, when one is connected */
	public final ScreenCastBitmaps getScreenCastState() {
		return ScreenCastBitmaps.getInstance();
	}

	/** The viewer's menu items go through the action bar manager. */
	@Override
	public boolean useActionbarManager() {
		return true;
	}
} // end ShowActivity
