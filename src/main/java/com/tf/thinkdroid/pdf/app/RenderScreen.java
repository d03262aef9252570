/*
 * Runs a PDF viewer screen: it turns an incoming intent into a readable local path and title,
 * closes any open document first, then passes both to RenderView.initView. It builds the action
 * bar menu and search field, maps each menu item to an integer command code, and runs that code in
 * one switch. Thumbnail galleries, the scroll bar, annotation tools, bookmark fragments and toasts
 * are kept in step with orientation, fullscreen and search state. Shared fields such as
 * searchText, searchMode, hiddenMenuItemIds and galleryVisible connect the search listeners,
 * updateConfiguration and the menu code. Work deferred through messageHandler (1001 refreshes the
 * menu, 1002 restores search) runs after the menu exists.
 */
package com.tf.thinkdroid.pdf.app;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.speech.tts.TextToSpeech;
import android.text.InputFilter;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.tf.base.DebugFlags;
import com.tf.thinkdroid.common.app.ActionController;
import com.tf.thinkdroid.common.app.ActionFrameWorkActivity;
import com.tf.thinkdroid.common.app.StateUpdater;
import com.tf.thinkdroid.common.app.FullScreenController;
import com.tf.thinkdroid.common.util.DisplayUtils;
import com.tf.thinkdroid.common.util.InputMethodUtil;
import com.tf.thinkdroid.common.util.RtlUtils;
import com.tf.thinkdroid.common.util.SearchViewUtil;
import com.tf.thinkdroid.common.util.TimedToast;
import com.tf.thinkdroid.common.util.samsung.SamsungUtils;
import com.tf.thinkdroid.pdf.acroform.AnnotationStore;
import com.tf.thinkdroid.pdf.lib.R;
import com.tf.thinkdroid.pdf.pdf.PdfDocumentRenderer;
import com.tf.thinkdroid.pdf.render.DisplayColors;
import com.tf.thinkdroid.pdf.render.PdfPoint;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Handles app life cycle and general UI decoration
 */
public class RenderScreen extends ActionFrameWorkActivity implements Handler.Callback {
    /** What the view may tell its screen; the view keeps a field of this type. */
    interface ScreenCallback {
    }


    // Properties and user preference keys

    /** Bundle key for the document name handed to the print adapter */
    public static String documentNameKey = "document_name";

    // Views and other GUI elements

    /** Top-level view containing the document */
    RenderView renderView;

    /** Scrollbar for the renderview */
    protected PdfScrollView pdfScrollView;

    /**
     * Options menu saved by onCreateOptionsMenu; showOnlySearchMenuItem, collapseSearch,
     * expandSearch and the collapse listener read it, so they need the menu to have been created
     * first.
     */
    protected Menu menu;

    /** Portrait orientation thumbnail view */
    GalleryView portGallery;

    /** Landscape orientation thumbnail view */
    GalleryView landGallery;

    /**
     * Action view of the search menu item, set in onCreateOptionsMenu; its current query is what
     * submit and the prev/next items compare with the search manager's query.
     */
    SearchView searchView;
    
    /** Left, right, up and down buttons that toggle the thumbnail gallery layout */
    private ImageButton btnLeft, btnRight, btnUp, btnDown;
    
    /** Annotation tools */
    private AnnotTools annotTools;

    /** Handler for options menu and search update messages */
    private Handler messageHandler = new Handler(this);

    /** Handles display of toasts */
    public TimedToast toast; 

    /** Temporary copy of the document with its annotations, used for printing */
    protected File tempSavedDocFile;

    /** Listens for page navigation broadcasts */
    private BroadcastReceiver navigationReceiver;

    /**
     * Set by showOnlySearchMenuItem and cleared by updateDecorations2, which hides the portrait
     * gallery once while it is set instead of showing it.
     */
    protected boolean searchMode;

    /** Search menu item */
    protected static MenuItem searchMenuItem;

    // Flags

    private boolean autoFit = true;

    /**
     * Forced to false in onCreate and passed unchanged to initView for every document opened here.
     */
    private boolean showHeader = true;

    /**
     * Starts from the editing-policy system property, then is cleared by read-only mode in
     * onPostCreate and by a non-writable file in onNewIntentContinued; nothing sets it back to
     * true, so once cleared it stays false for later documents too.
     */
    private boolean editingEnabled = false;

    /**
     * Changed only by showGalleryViews; updateConfiguration reads it to decide whether the
     * landscape gallery, its shadow and the left/right toggle buttons are visible.
     */
    private boolean galleryVisible = false;
    
    /**
     * True between onPause and onResume; showToastAt drops every toast while it is set.
     */
    private boolean paused = false;
    
    /**
     * Read once in onCreate and handed to the render view, so only a value set before onCreate
     * reaches the view.
     */
    protected boolean errorHandling = false;

    // Miscellaneous

    private Thread uiThread;

    /**
     * Created lazily by getHandler and reused for every later post.
     */
    private Handler handler;

    /**
     * Like errorHandling, passed to the render view only in onCreate.
     */
    private RenderScreen.ErrorListener errorListener;

    /** Most recent search query, restored to the search field when Search is clicked */
    private String searchText = "";

    /**
     * Ids that showOnlySearchMenuItem hid because they were visible at that moment; the collapse
     * listener makes exactly these visible again and leaves the rest as they are.
     */
    ArrayList<Integer> hiddenMenuItemIds;

    /**
     * When true on a small screen, collapsing search toggles the gallery layout for the current
     * orientation and clears the flag.
     */
    boolean layoutChangePending;

    /**
     * Last go-to-page dialog; onResume repositions it on tablets while it is still showing.
     */
    GotoPageDialog gotoPageDialog;

    /**
     * Set by showBookmarks and cleared by hideBookmarks; updateConfiguration re-shows bookmarks on
     * larger screens while it is true.
     */
    boolean bookmarksShown = false;

    /**
     * Created on the first portrait show and then only attached or detached, so the same fragment
     * instance is reused.
     */
    BookmarksFragment portBookmarks = null;

    /**
     * Landscape counterpart of portBookmarks, reused the same way.
     */
    BookmarksFragment landBookmarks = null;

    /**
     * Value returned by the bookmarks screen for request 10001; it is sent back to that screen and
     * to bookmark fragments, and reset to null whenever a new document is opened.
     */
    private String cookie;

    //=======================================================================
    // Data copying

    /**
     * Copies data from a content:// URI to a uniquely named local file.
     * 
     * @param contentUri content:// URI to be copied completely
     * @param fileName original displayed file name
     * @param keepExt unused
     * @param forceExt unused
     * @return the copied file
     * @throws IOException
     */
    private File copyUriToFile(Uri contentUri, String fileName, boolean keepExt, boolean forceExt)
            throws IOException {

        InputStream ins; // the stream to be read

        ContentResolver cr = getContentResolver();

        // We always copy directly to a temp file.  This simplifies handling.
        ins = cr.openInputStream(contentUri);

        // The destination comes from FileUtils.createUniqueFile built from the display name; the
        // caller then reads the document from this path instead of the URI.
        File copy = FileUtils.createUniqueFile(this, fileName, false, false, "");
        FileOutputStream fos = new FileOutputStream(copy);

        // Copies in 16 KB blocks until read returns -1; for example a 40,000-byte stream is
        // written as 16384 + 16384 + 7232 bytes.
        final int COPY_BLOCK_SIZE = 16384; // 16KB blocksize
        byte[] buf = new byte[COPY_BLOCK_SIZE];
        int numRead;
        while ((numRead = ins.read(buf)) != -1) {
            fos.write(buf, 0, numRead);
        }

        // Closing the output flushes it, so the file is complete before the caller opens it; an
        // IOException from opening, reading or writing goes to the caller.
        fos.close();
        ins.close();

        return copy;
    }

    /**
     * Copies data from a URI to a temporary file.
     * 
     * @param contentUri URI to be copied completely
     * @param extension name passed on for the temp file
     * @return the copied file
     * @throws IOException
     */
    private File copyUriToFile(Uri contentUri, String extension) throws IOException {

        InputStream ins; // the stream to be read

        ContentResolver cr = getContentResolver();

        // We always copy directly to a temp file.  This simplifies handling.
        ins = cr.openInputStream(contentUri);

        // Unlike the other overload, the destination comes from FileUtils.createTempFile with the
        // given name rather than a unique file named after the document.
        File copy = FileUtils.createTempFile(this, extension);
        FileOutputStream fos = new FileOutputStream(copy);

        // Same 16 KB block loop as the other overload, ending when read returns -1.
        final int COPY_BLOCK_SIZE = 16384; // 16KB blocksize
        byte[] buf = new byte[COPY_BLOCK_SIZE];
        int numRead;
        while ((numRead = ins.read(buf)) != -1) {
            fos.write(buf, 0, numRead);
        }

        fos.close();
        ins.close();

        return copy;
    }

    //=============================================================================
    // Activity lifecycle

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result for request 10000 opens the returned intent as an initial intent, so the
        // same-document and open-dialog checks of onNewIntent are skipped.
        if (requestCode == 10000) {
            if (resultCode == RESULT_OK) {
                openDocumentFromIntent(data, true);
            }
        } else if (requestCode == 10001) {
            // Request 10001 is the bookmarks screen started from the menu; its cookie is kept so
            // the next launch of that screen gets it back.
            if (resultCode == RESULT_OK) {
                cookie = data.getStringExtra("cookie");
                String uri = data.getStringExtra("uri");
                // Without a uri extra, a page_num above 0 jumps to that page with the returned x
                // and y scroll; a missing or zero page_num does nothing, and a uri extra navigates
                // to that URI instead.
                if (uri == null) {
                    int gotoPageNum = data.getIntExtra("page_num", 0);
                    if (gotoPageNum > 0) {
                        int xScroll = data.getIntExtra("x_scroll", 0);
                        int yScroll = data.getIntExtra("y_scroll", 0);
                        renderView.gotoLocation(gotoPageNum, 9, new PdfPoint(xScroll, yScroll), 0, false);
                    }
                } else {
                    renderView.gotoURI(uri);
                }
            }
        } else if (requestCode == 10002) {
            // Request 10002 is the TTS data check from triggerTTS; result 1
            // (TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) starts speech, and any other result
            // opens the system activity that installs TTS data.
            if (resultCode == 1) {
                renderView.startTTS();
            } else {
                Intent installTTSIntent = new Intent();
                installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installTTSIntent);
            }
        } else if (requestCode == 10003 || requestCode == 10004
                || requestCode == 10005) {
            // Requests 10003 to 10005 come from showSaveAs; on OK the current file is saved into
            // the chosen directory, and any exception shows the generic operation-failed message.
            if (resultCode == RESULT_OK) {
                try {
                    RenderState state = renderView.getRenderState();

                    String filePath = state.filePath;
                    File srcFile = new File(filePath);

                    String selectedDir = data.getStringExtra("selected_dir");
                    File destDir = new File(selectedDir);
                    if (!destDir.exists())
                        destDir.createNewFile();

                    renderView.doSaveAs(srcFile, destDir);
                } catch (Exception e) {
                    AppUtils.showMessageRes(this, R.string.tfp_err_operation_failed, false, false);
                }
            }
            // Whatever the result code, 10004 and 10005 then close the document, passing false and
            // true, which match the containerIsRemote flag given to showSaveAs.
            if (requestCode == 10004) {
                renderView.closeDoc(false);
            } else if (requestCode == 10005) {
                renderView.closeDoc(true);
            }
        } else if(requestCode == 4097){
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The orientation from the new configuration is used directly instead of being derived
        // from display size.
        updateConfiguration(newConfig.orientation);

        renderView.annotHandler.onConfigurationChanged(newConfig);

        // Deferred by 100 ms so the annotation tool panel is checked against the size it has after
        // the configuration change.
        annotTools.postDelayed(new Runnable() {
            @Override
            public void run() {
                annotTools.keepOnScreen();
            }
        }, 100);

        renderView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // onDestroy sets renderView to null, so a destroy within the 500 ms delay makes
                // the runnable return without touching the view.
                if (renderView == null) return;
                renderView.scheduleMenuCheck();
            }
        }, 500);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // set the progress bar
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        // Recorded so isUiThread can compare against it; onCreate runs on the main thread.
        uiThread = Thread.currentThread();

        Intent intent = getIntent();

        // Both start false on every creation; showHeader is then passed as false to initView.
        searchMode = false;
        showHeader = false;

        // Controlled by a system property to check if editing is enabled
        String editSystemProp = System.getProperty("com.seltatec.editingpolicy", "disabled");
        // Editing is on only when the editing-policy system property equals "enabled" in any
        // letter case; a missing property counts as "disabled".
        editingEnabled = editSystemProp.equalsIgnoreCase("enabled");

        // The window feature above must be requested before content is set, so it comes before the
        // superclass call and setContentView.
        super.onCreate(savedInstanceState);

        setProgressBarIndeterminateVisibility(true);

        // getLayoutID is overridable, but any layout it returns must contain every id looked up
        // below.
        setContentView(getLayoutID());

        renderView = (RenderView) findViewById(R.id.tfp_render_view);

        renderView.setVisibility(View.VISIBLE);
        
        // Error handling settings must be in place before this point to reach the view.
        renderView.setErrorHandling(errorHandling);
        
        renderView.setErrorHandlingListener(errorListener);
        
        portGallery = (GalleryView) findViewById(R.id.tfp_gallery_port);
        // The second init argument is true only for the portrait gallery.
        portGallery.init(renderView, true);
        landGallery = (GalleryView) findViewById(R.id.tfp_gallery_land);
        landGallery.init(renderView, false);

        // gallery layout toggle buttons
        btnLeft = (ImageButton) findViewById(R.id.tfp_btn_left);
        // All four toggle buttons run the same steps: toggle the gallery of the current
        // orientation, copy its expanded state to the other gallery so both agree after rotation,
        // then call updateConfiguration(0), where 0 is ORIENTATION_UNDEFINED and makes it measure
        // the display.
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Configuration config = getResources().getConfiguration();
                if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    landGallery.toggleLayout();
                    portGallery.setExpanded(landGallery.isExpanded());
                } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    portGallery.toggleLayout();
                    landGallery.setExpanded(portGallery.isExpanded());
                }
                updateConfiguration(0);
            }
        });

        btnRight = (ImageButton) findViewById(R.id.tfp_btn_right);
        // Same steps as the left button.
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Configuration config = getResources().getConfiguration();
                if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    landGallery.toggleLayout();
                    portGallery.setExpanded(landGallery.isExpanded());
                } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    portGallery.toggleLayout();
                    landGallery.setExpanded(portGallery.isExpanded());
                }
                updateConfiguration(0);
            }
        });

        btnUp = (ImageButton) findViewById(R.id.tfp_btn_up);
        // Same steps as the left button.
        btnUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Configuration config = getResources().getConfiguration();
                if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    landGallery.toggleLayout();
                    portGallery.setExpanded(landGallery.isExpanded());
                } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    portGallery.toggleLayout();
                    landGallery.setExpanded(portGallery.isExpanded());
                }
                updateConfiguration(0);
            }
        });

        btnDown = (ImageButton) findViewById(R.id.tfp_btn_down);
        // Same steps as the left button.
        btnDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Configuration config = getResources().getConfiguration();
                if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    landGallery.toggleLayout();
                    portGallery.setExpanded(landGallery.isExpanded());
                } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    portGallery.toggleLayout();
                    landGallery.setExpanded(portGallery.isExpanded());
                }
                updateConfiguration(0);
            }
        });

        // First layout pass; passing 0 lets the display's width and height decide the orientation.
        updateConfiguration(0);

        pdfScrollView = (PdfScrollView)findViewById(R.id.tfp_pdf_scroll_view);
        // This dimension becomes the scroll bar's width, while its height matches the parent.
        int scrollBarUpperMargin = (int)getResources().getDimension(R.dimen.width_pdf_scroll_view);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(scrollBarUpperMargin,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // In right-to-left layouts the scroll bar sits on the left edge, otherwise on the right.
        if (RtlUtils.isRtl(this)) {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }

        pdfScrollView.setLayoutParams(params);
        pdfScrollView.init(renderView, false);
        annotTools = (AnnotTools)findViewById(R.id.tfp_annot_tools);
        // AnnotTools reaches the document through this field, so it is set before any tool can be
        // used.
        annotTools.renderView = renderView;

        IntentFilter filter = new IntentFilter("com.tf.intent.action.ACTION_NAVIGATION_RECEIVED");

        // A "direction" extra moves one page, kept within 1 and getNumPages: on page 1 of 10,
        // "prev" is ignored and "next" goes to page 2. Without it, a "scroll" int array scrolls
        // the view by its first two entries.
        navigationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.hasExtra("direction")) {
                    String direction = intent.getStringExtra("direction");
                    int pageNum = renderView.getPageNum();
                    if (direction.equalsIgnoreCase("prev")) {
                        if (pageNum > 1) {
                            renderView.gotoPage(pageNum - 1, null, true, true);
                        }
                    } else if (direction.equalsIgnoreCase("next")) {
                        if (pageNum < renderView.getNumPages()) {
                            renderView.gotoPage(pageNum + 1, null, true, true);
                        }
                    }
                } else if (intent.hasExtra("scroll")) {
                    int[] pos = intent.getIntArrayExtra("scroll");
                    renderView.scrollDelta(pos[0], pos[1], 5);
                }
            }
        };
        // Registered for the activity's lifetime and unregistered in onDestroy.
        registerReceiver(navigationReceiver, filter);

        // The launch intent is opened as an initial intent, skipping the checks that apply to
        // intents delivered later.
        openDocumentFromIntent(intent, true);
        // Starts with non-fullscreen decorations: in portrait the gallery appears expanded unless
        // search is supported.
        updateDecorations2(false);

        // Listen for layout changes (fullscreen related)
        getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (fullScreener != null && fullScreener.isFullScreen()) {
                    fullScreener.refresh();
                }
            }
        });

    }

    @Override
    protected int getLayoutID() {
        return R.layout.tfp_render;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Read-only mode from the action controller overrides the editing policy; this runs after
        // onCreate, which may already have passed the earlier value to initView.
        if (editingEnabled) {
            if (mActionController.isReadOnlyMode()) {
                editingEnabled = false;
            }
        }
    }

    /**
     * Runs for message 1002: with a saved non-empty query it stops and clears any previous search,
     * hides all but the search items, cancels any selection and reopens the search field with that
     * query.
     */
    protected void handleFindKey() {
    	String query = searchText;
    	
		// A null or empty searchText makes this a no-op, so a restore only happens when a query
		// was saved, for example from a search-key extra.
		if (query != null && !query.isEmpty()) {
			// Both the menu item and the view must exist; onCreateOptionsMenu queues message 1002
			// only after creating them.
			if (searchMenuItem != null && renderView != null) {
				if (SearchManager.getInstance() != null) {
					SearchManager.getInstance().stopSearch();
					SearchManager.getInstance().clearSearch(true);
				}
				showOnlySearchMenuItem();
				renderView.cancelSelection(true);
				// expandSearch submits a non-empty query, which runs the submit listener and moves
				// to the next match.
				expandSearch(query);
			}
		}
    }

    
    /**
     * Show the progress bar in the title bar.
     * You must undo this by calling {@link #hideLoadingIndicator()} later.
     */
    public void showLoadingIndicator(){
    	setProgressBarIndeterminateVisibility(true);
    }
    
    /**
     * Hide the progress bar in the title bar that was shown by calling {@link #showLoadingIndicator()}.
     */
    public void hideLoadingIndicator(){
    	setProgressBarIndeterminateVisibility(false);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.tfp_menu, menu);
        // Stored for helpers that run outside this callback, such as showOnlySearchMenuItem and
        // expandSearch.
        this.menu = menu;

        String kAboutPolicy = "com.seltatec.aboutpolicy";
        // The About item becomes visible unless the about-policy system property is "disabled"; in
        // that case it keeps the visibility given in the menu resource.
        String aboutSystemProp = System.getProperty(kAboutPolicy, "enabled");
        if (!aboutSystemProp.equalsIgnoreCase("disabled")) {
            menu.findItem(R.id.tfp_menu_about).setVisible(true);
        }

        searchMenuItem = menu.findItem(R.id.tfp_menu_search);
        searchView = (SearchView)searchMenuItem.getActionView();
        MenuItem prevItem = menu.findItem(R.id.tfp_menu_search_prev);
        MenuItem nextItem = menu.findItem(R.id.tfp_menu_search_next);

        // Search field
        if (!renderView.getRenderState().searchAllowed) {
            SearchViewUtil.setMenuItemEnabled(searchMenuItem, false);
        } else {
            SearchViewUtil.setMenuItemEnabled(searchMenuItem, true);
        }
        searchMenuItem.setVisible(true);

        // The SearchView's inner EditText has no public accessor, so it is found through the
        // framework id name.
        int searchEditId = getResources().getIdentifier("android:id/search_src_text", null, null);

        EditText searchEditTxt = (EditText) searchView.findViewById(searchEditId);
        // Emoticon input is turned off in the IME options, and both filters run on every edit; the
        // second is built with a limit of 50.
        searchEditTxt.setPrivateImeOptions("disableEmoticonInput=true;");
        InputFilter[] filters = new InputFilter[] { new AppUtils.EmoticonFilter(getApplicationContext()), new AppUtils.MaxLengthFilter(getApplicationContext(), 50) };
        searchEditTxt.setFilters(filters);

        // The close button is also found by framework id; clicking it clears the field and
        // searchText and reopens the keyboard instead of collapsing search.
        try {
            searchView.setQueryHint(getString(R.string.search));
            int searchCloseId = getResources().getIdentifier("android:id/search_close_btn", null, null);
            ImageView closeButton = (ImageView) searchView.findViewById(searchCloseId);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int editTextID = getResources().getIdentifier("android:id/search_src_text", null, null);
                    EditText edit = (EditText)searchView.findViewById(editTextID);
                    searchText = "";
                    edit.setText("");
                    searchView.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    InputMethodUtil.showSoftInput(imm, edit, 0, null);
                }
            });
        } catch (Resources.NotFoundException e) {
        	// A missing resource is tolerated only when debug flags are enabled; otherwise the
        	// exception is thrown again.
        	if(!DebugFlags.isEnabled()) {
        		// "SearchView doesn't have such view. close button can have been changed"
        		throw e;
        	}
        }
        
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Expanding search enters fullscreen, hides all but the search items, hides the
                // portrait gallery and swaps the action bar icon.
                mIsSearchMode = true;
                fullScreener.setFullScreen(true);
                showOnlySearchMenuItem();
                portGallery.setVisibility(View.GONE);
                getActionBar().setIcon(R.drawable.actionbar_homebutton_shape);
                // Posted so the saved query is put back after the expansion finishes; an empty
                // saved query leaves the field untouched.
                searchView.post(new Runnable() {
                    @Override
                    public void run() {
                        String query = searchText;
                        if (query.equals("")) {
                            return;
                        }
                        if (query != null) {
                            searchView.setQuery(query, false);
                        }
                    }
                });

                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing clears the field and searchText, leaves fullscreen, hides prev/next
                // and makes visible again exactly the items recorded in hiddenMenuItemIds.
                mIsSearchMode = false;
                int editTextID = getResources().getIdentifier("android:id/search_src_text", null, null);
                EditText edit = (EditText)searchView.findViewById(editTextID);
                searchText = "";
                edit.setText("");
                fullScreener.setFullScreen(false);
                // restore the menu items hidden while searching
                for (int i = 0; i < RenderScreen.this.menu.size(); i++) {
                    MenuItem eachItem = RenderScreen.this.menu.getItem(i);
                    if (isSearchNavigationItem(eachItem.getItemId())) {
                        eachItem.setVisible(false);
                    } else {
                        if (hiddenMenuItemIds != null && hiddenMenuItemIds.contains(eachItem.getItemId())) {
                            eachItem.setVisible(true);
                        }
                    }
                }
                // The running search stops, a menu refresh is queued as message 1001, and the
                // manager is told the results are no longer visible.
                SearchManager searchManager = SearchManager.getInstance();

                searchManager.stopSearch();
                updateOptionsMenu();
                searchManager.onVisibilityChanged(false);
                
                // A gallery layout change held back during search is applied now, on small screens
                // only, with the same steps as the toggle buttons.
                if (AppUtils.isSmallScreen(getApplicationContext())) {
                    if (layoutChangePending) {
                        layoutChangePending = false;
                        Configuration config = getResources().getConfiguration();
                        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            landGallery.toggleLayout();
                            portGallery.setExpanded(landGallery.isExpanded());
                        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                            portGallery.toggleLayout();
                            landGallery.setExpanded(portGallery.isExpanded());
                        }
                        updateConfiguration(0);
                    }
                }

                getActionBar().setIcon(R.drawable.ic_launcher);
                return true;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting needs a non-empty query; the submitted text becomes searchText so
                // later restores use it.
                if (isSearchQueryValid()) {
                    SearchManager searchManager = SearchManager.getInstance();
                    String prevQuery = searchManager.query;
                    String newQuery = searchView.getQuery().toString();
                    searchText = newQuery;
                    
                    // A changed query clears results and starts a new search with the third
                    // argument true; the same query only starts again, with false, when no search
                    // is running.
                    boolean sameQuery = prevQuery.equals(newQuery);
                    searchView.clearFocus();
                    if (!sameQuery) {
                        searchManager.stopSearch();
                        searchManager.clearSearch(true);
                        searchManager.startSearch(newQuery, 1, true);
                    } else {
                        if (!searchManager.isSearching()) {
                            searchManager.startSearch(newQuery, 1, false);
                        }
                    }
                    // Then one match forward, wrapping from the last to the first: with 3 results,
                    // index 2 goes to 0 and index 0 goes to 1.
                    if (searchManager.currentIndex == searchManager.results.size() - 1) {
                        searchManager.currentIndex = 0;
                        searchManager.gotoMatch(searchManager.currentIndex);
                    } else {
                        searchManager.gotoMatch(searchManager.currentIndex + 1);
                    }
                }
                // Returning false leaves the SearchView to run its default submit handling as
                // well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Log.d("RenderScreen", "queryTextChanged!!");
				// Prev and next are enabled only while the field holds text.
				if (newText != null && newText.length() > 0) {
					SearchViewUtil.setMenuItemEnabled(prevItem, true);
					SearchViewUtil.setMenuItemEnabled(nextItem, true);
				} else {
					SearchViewUtil.setMenuItemEnabled(prevItem, false);
					SearchViewUtil.setMenuItemEnabled(nextItem, false);
				}
                return true;
            }
        });


        // The navigation items start hidden; showOnlySearchMenuItem shows them when search opens.
        prevItem.setVisible(false);
        nextItem.setVisible(false);

        prevItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Same query handling as submit, except that searchText is not updated here.
                if (isSearchQueryValid()) {
                    SearchManager searchManager = SearchManager.getInstance();
                    String prevQuery = searchManager.query;
                    String newQuery = searchView.getQuery().toString();

                    boolean sameQuery = prevQuery.equals(newQuery);
                    searchView.clearFocus();
                    if (!sameQuery) {
                        searchManager.stopSearch();
                        searchManager.clearSearch(true);
                        searchManager.startSearch(newQuery, 1, true);
                    } else {
                        if (!searchManager.isSearching()) {
                            searchManager.startSearch(newQuery, 1, false);
                        }
                    }
                    /**
                     * if current selected item is the first one,
                     * get the latest item and navigate to it. 
                     */
                    if (searchManager.currentIndex == 0) {
                        // Going back from index 0 wraps to the last result: with 4 results, index
                        // 0 goes to 3 and index 2 goes to 1.
                        searchManager.currentIndex = searchManager.results.size() - 1;
                        searchManager.gotoMatch(searchManager.currentIndex);
                    } else {
                        searchManager.gotoMatch(searchManager.currentIndex - 1);
                    }
                }
                // Returning true marks the click handled, so onOptionsItemSelected is not called
                // for this item.
                return true;
            }
        });

        nextItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Same as submit, including storing searchText and wrapping from the last match to
                // the first.
                if (isSearchQueryValid()) {
                    SearchManager searchManager = SearchManager.getInstance();
                    String prevQuery = searchManager.query;
                    String newQuery = searchView.getQuery().toString();
                    searchText = newQuery;
                    
                    boolean sameQuery = prevQuery.equals(newQuery);
                    searchView.clearFocus();
                    if (!sameQuery) {
                        searchManager.stopSearch();
                        searchManager.clearSearch(true);
                        searchManager.startSearch(newQuery, 1, true);
                    } else {
                        if (!searchManager.isSearching()) {
                            searchManager.startSearch(newQuery, 1, false);
                        }
                    }
                    /**
                     * if current selected item is the last one,
                     * get the first item and navigate to it.
                     */
                    if (searchManager.currentIndex == searchManager.results.size() - 1) {
                        searchManager.currentIndex = 0;
                        searchManager.gotoMatch(searchManager.currentIndex);
                    } else {
                        searchManager.gotoMatch(searchManager.currentIndex + 1);
                    }
                }
                return true;
            }
        });

        // Queues message 1002 so a query saved before the menu existed is applied once the menu is
        // built.
        updateSearch();

        return true;
    }

    @Override
    protected void onDestroy() {
        if (renderView != null) {
            // doFinish(false) shuts down the view before the field is cleared; the null lets
            // delayed runnables such as the menu check detect that the activity is gone.
            renderView.doFinish(false);
            renderView = null;
        }
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(navigationReceiver);
        super.onDestroy();
    }

    /**
     * Returns True if the current search query can be applied.
     * 
     * Requires the query to be nonzero length.
     * 
     */
    private boolean isSearchQueryValid()
    {
        // An empty query shows a long toast and blocks the action; any non-empty text, spaces
        // included, is accepted.
        if(searchView.getQuery().length() <= 0){
            final Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.tfp_err_search_length),
                    Toast.LENGTH_LONG);
            toast.show();
            return false;
        }

        return true;
    }

    /**
     * Close the current toast message, if any.
     */
    final void cancelToast()
    {
        if (toast != null)
            toast.toast.cancel();
    }

    /**
     * Return true if running on the UI thread.
     */
    @Override
    public boolean isUiThread()
    {
        // Compares with the thread stored in onCreate; before onCreate the field is null, so the
        // result is false.
        return uiThread == Thread.currentThread();
    }

    /**
     * Allow client to post runnables.
     */
    @Override
    public synchronized Handler getHandler()
    {
        // Synchronized so concurrent first calls still end up sharing one handler.
        if (handler == null)
            handler = new Handler();
        return handler;
    }

    //=========================================================================
    // Toast / message logic

    public void showToastMessage(final String message)
    {
        // On the UI thread the toast is replaced at once; from other threads the same steps are
        // posted through getHandler, and the old toast is cancelled first so only one shows.
        if (isUiThread()) {
            if (toast != null)
                toast.toast.cancel();

            // note that this will replace toast if not canceled first
            toast = TimedToast.makeText(this, message, Toast.LENGTH_SHORT);
            // The toast is shown only while the decor view is on screen, so messages raised while
            // the window is hidden are dropped.
            if (getWindow().getDecorView().isShown()) {
                toast.show();
            }
        } else {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (toast != null)
                        toast.toast.cancel();

                    // note that this will replace toast if not canceled first
                    toast = TimedToast.makeText(RenderScreen.this, message, Toast.LENGTH_SHORT);
                    if (getWindow().getDecorView().isShown()) {
                        toast.show();
                    }
                }
            });
        }
    }

    /**
     * Show a short message to the user in the top corner of the screen.
     * 
     * <p>
     * Messages are not queued up but instead replace one another.
     */
    final void showMessage(final String message, int duration) 
    {
        AppUtils.spToPixels(this, 13);
        AppUtils.spToPixels(this, 11);

        // Places the message at the top corner on the end side of the reading direction: top-left
        // for right-to-left languages, top-right otherwise.
        int gravity = Gravity.TOP | Gravity.LEFT;
        boolean rtl = AppUtils.isRtlLanguage();
        if(rtl){
            gravity = Gravity.TOP | Gravity.LEFT;
            View galleryView = findViewById(R.id.tfp_gallery_land);
            if(galleryView != null && galleryView.getVisibility() == View.VISIBLE){
                galleryView.getWidth();
            }
        }
        else {
            gravity = Gravity.TOP | Gravity.RIGHT;
        }

        // The toast is requested with a duration of 1000 and the chosen gravity; offsets are
        // computed by the next overload.
        showToastMessage(message, 1000, gravity);
    }

    /**
     * Show a short message to the user, placed according to the gravity.
     * 
     * <p>
     * Messages are not queued up but instead replace one another.
     */
    @TargetApi(13)
	public void showToastMessage(final String message, final int duration, final int gravity)
    {
        int barH = 0;
        Rect temp = new Rect();
        // temp receives the visible part of the window, not covered by system bars; the offsets
        // below are measured from its edges.
        getWindow().getDecorView().getWindowVisibleDisplayFrame(temp);

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

        Point displaySize = new Point();
        // getSize gives the display size usable by the app, the reference for right and bottom
        // offsets.
        display.getSize(displaySize);

        int screenWidth = displaySize.x;
        int screenHeight = displaySize.y;

        int xOffset = 0;
        int yOffset = 0;

        // With top gravity the y offset clears the action bar; in fullscreen mode it adds the
        // visible frame's top and subtracts the status bar again when the content view does not
        // start at 0. Example: bar 112, frame top 48, status bar 48 gives 112 + 48 - 48 = 112 when
        // content top is non-zero, and 160 when it is 0.
        if ((gravity & Gravity.TOP) == Gravity.TOP) {
            ActionBar bar = getActionBar();
            if (bar != null) {
                barH = bar.getHeight();
            } else {
                barH = 0;
            }

            int actionBarAutoHideToolsHeight = 0;
            // Status bar height comes from the platform dimen resource, or 0 when the resource is
            // absent.
            int resourceId = getResources().getIdentifier("status_bar_height",  "dimen", "android");
            int statusBarHeight = resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
            if (FullScreenController.isFullScreenEnabled(this)) {
                actionBarAutoHideToolsHeight = barH + temp.top;
                boolean isActionBarType = getWindow().findViewById(android.R.id.content).getTop() != 0;
                if (isActionBarType) {
                    actionBarAutoHideToolsHeight -= statusBarHeight;
                }
                yOffset = actionBarAutoHideToolsHeight;
            }
            else {
                yOffset = barH;
            }
        }
        else if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
            // With bottom gravity the offset is the strip below the visible frame: a 1920 px high
            // display with frame bottom 1776 gives 144.
            yOffset = screenHeight - temp.bottom;
        }

        // Horizontally the toast is inset 5 dp from the frame edge; for right gravity the gap
        // between the frame's right edge and the display edge is added. Example: width 1080, frame
        // right 1080, density 3 gives 0 + 15 = 15 px.
        if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
            xOffset = temp.left + (int)dipToPixels(this, 5);
        } else if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
            xOffset = screenWidth - temp.right + (int)dipToPixels(this, 5);
        }

        if (DebugFlags.isEnabled()) {
            System.err.println("Screen Width : " + screenWidth);
            System.err.println("Screen Height : " + screenHeight);
            System.err.println("Actionbar Height : " + barH);
            System.err.println("temp Top, Left     : " + temp.top + "," + temp.left);
            System.err.println("temp bottom, Right : " + temp.bottom + "," + temp.right);

            System.err.println("Offset X : " + xOffset);
            System.err.println("Offset Y : " + yOffset);
        }

        showToastMessage(message, duration, gravity, xOffset, yOffset);
    }

    public void showToastMessage(String message, final int duration, final int gravity, final int offsetX, final int offsetY)
    {
        // Checks the main looper's thread rather than the uiThread field, and moves to it with
        // runOnUiThread when needed.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            showToastAt(message, duration, gravity, offsetX, offsetY);
        } else {
            final String msg = message;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToastAt(msg, duration, gravity, offsetX, offsetY);
                }
            });
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void showToastAt(String msg, int duration, int gravity, int offsetX, int offsetY) {
    	// Nothing is shown while paused, so no toast appears after onPause.
    	if (paused) {
    		return;
    	}
    	int androidVersion = Build.VERSION.SDK_INT;
        // The previous toast is cancelled explicitly only on API 19 and later; the field is
        // replaced in every case.
        if (toast != null && androidVersion >= 19) {
            toast.toast.cancel();
        }

        // A new toast is built with empty text, and its duration, gravity and text are set on that
        // new instance before it is shown.
        toast = TimedToast.makeText(RenderScreen.this, "", Toast.LENGTH_SHORT);

        View view = toast.toast.getView();
        // When the toast's view is a LinearLayout its content is centred, and in right-to-left
        // layouts its text direction is forced to left-to-right.
        if (view instanceof LinearLayout) {
            LinearLayout linearLayout = (LinearLayout)view;
            linearLayout.setGravity(Gravity.CENTER);
            if (RtlUtils.isRtl(this)) {
                linearLayout.setTextDirection(View.TEXT_DIRECTION_LTR);
            }
        }

        toast.setDuration(duration);
        toast.setGravity(gravity, offsetX, offsetY);
        toast.setText(msg);
        // Same visibility check as the other toast paths: a hidden window drops the message.
        if (getWindow().getDecorView().isShown()) {
            toast.show();
        }
    }

    //=========================================================================
    // Menu handling

    /**
     * Only display the search menu item and the previous/next search buttons.
     * 
     * This is done when entering Search mode.
     */
    protected void showOnlySearchMenuItem()
    {
        searchMode = true; // for onPrepareOptionsMenu()

        // The list starts empty on each call and records only items visible at that moment.
        hiddenMenuItemIds = null;
        hiddenMenuItemIds = new ArrayList<Integer>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem eachItem = menu.getItem(i);
            int id = eachItem.getItemId();
            // Search and prev/next are forced visible; every other visible item is hidden and its
            // id recorded once.
            if (id == R.id.tfp_menu_search || isSearchNavigationItem(id)) {
                eachItem.setVisible(true);
            } else {
                if (eachItem.isVisible()) {
                    eachItem.setVisible(false);
                    if (!hiddenMenuItemIds.contains(eachItem.getItemId())) {
                        hiddenMenuItemIds.add(eachItem.getItemId());
                    }
                }
            }
        }
    }

    /**
     * Return true if itemId is one of the search navigation (next/previous) ids.
     */
    private static boolean isSearchNavigationItem(int itemId)
    {
        return itemId == R.id.tfp_menu_search_prev || itemId == R.id.tfp_menu_search_next;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A cancelled key event is consumed without further handling.
        if (event.isCanceled()) {
            return true; // consume event
        }
        RenderState state = renderView.getRenderState();
        // Special handling only applies to an opened document: BACK goes to doFinish(true), whose
        // result decides whether the key is consumed; while TTS is active other keys are consumed;
        // during a find they go to the superclass; when the annotation handler is locked the view
        // gets the key first.
        if (state != null && state.opened) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (renderView == null)
                    return true;
                return renderView.doFinish(true);
            }
            else if (renderView.isTTSActive(false)) {
                return true;
            }
            else if (renderView.getFindManager().searching) {
                return super.onKeyUp(keyCode, event);
            }
            else if (renderView.annotHandler.isLocked()) {
                if (renderView.onKeyUp(keyCode, event))
                    return true;
                else
                    return super.onKeyUp(keyCode, event);
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent i) {
        // Later intents go through the same open path with isInitIntent false, which adds the
        // same-document and dialog checks.
        openDocumentFromIntent(i, false);
    }
    
    /**
     * Opens a document from an intent: checks a later intent, closes the current document through
     * closeDocWithSave when one is open, then continues in onNewIntentContinued either at once or
     * from the close callback.
     */
    private void openDocumentFromIntent(Intent intent, boolean isInitIntent) {
        // When closeDocWithSave returns false, the continuation is left to the runnable passed to
        // it.
        boolean closeDoc = true;
        boolean isAnnotDialog = false;
        if (isInitIntent == false) {
            Uri contentUri = intent.getData();
            // A later intent with no data is ignored, and so is any later intent while the current
            // intent has no data.
            if (contentUri == null) {
                return;
            }
            
            if (getIntent() == null || getIntent().getData() == null) {
                return;
            }

            // check for the same document
            if (contentUri.equals(getIntent().getData())) {
                showToastMessage(getString(R.string.msg_same_document_open));
                return;
            }
            
             if (renderView != null) {
                 renderView.dismissAddStickyNoteAnnotationDialog();
             }
             
             // A dialog still showing is dismissed and noted, so the current document is then
             // treated as opened even if its state says otherwise.
             if (AppUtils.currentDialog != null && AppUtils.currentDialog.isShowing()) {
                 AppUtils.currentDialog.dismiss();
                 AppUtils.currentDialog = null;
                 isAnnotDialog = true;
             }

             // ORIENTATION_UNDEFINED makes updateConfiguration work out the orientation from
             // display size before the switch.
             updateConfiguration(Configuration.ORIENTATION_UNDEFINED);
        }

        try {
            
            if(messageHandler != null) {
                // Pending 1002 messages are dropped so a queued search restore does not run
                // against the new document.
                messageHandler.removeMessages(1002);
            }
            
            // For later intents the search UI is collapsed and its field and searchText cleared.
            if (isInitIntent == false && searchMenuItem != null) {
               if (searchMenuItem != null) {
                   searchMenuItem.collapseActionView();
               }    
                if (searchView != null) {
                   searchView.setQuery("", false);
               }
               searchText = "";
            }
            
            Bundle bundle = intent.getExtras();

            // A search-key extra preloads searchText; handleFindKey uses it the next time message
            // 1002 runs.
            if (bundle != null && bundle.containsKey("search-key")) {
                searchText = bundle.getString("search-key");
            }
            
            // true if a document is open and has to be closed first
            boolean docOpened;
            // With no render state there is nothing to close, so the open continues with
            // needInvalidate false.
            if (renderView.getRenderState() != null) {
                if (isAnnotDialog) {
                    docOpened = true;
                }
                else {
                    docOpened = renderView.getRenderState().opened;
                }
                if (docOpened) {
                    // A visible find bar is hidden and the find state reset before the document is
                    // closed.
                    FindBar findBar = renderView.getFindBar();
                    if (findBar != null && findBar.getVisibility() == View.VISIBLE) {
                        findBar.show(false);
                        renderView.getFindManager().reset();
                    }
                    final Intent fIntent = intent;
                    // The close callback continues the open with needInvalidate true.
                    closeDoc = renderView.closeDocWithSave(false,
                            new Runnable() {
                                @Override
                                public void run() {
                                    onNewIntentContinued(fIntent, true);
                                }
                            },
                            isInitIntent, intent
                    );
                }
            } else {
                docOpened = false;
            }
            if (closeDoc) {
                onNewIntentContinued(intent, docOpened);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Turns the intent into a title and a readable path, picks the layout code and editing flag,
     * and passes them all to renderView.initView.
     */
    protected void onNewIntentContinued(Intent intent, boolean needInvalidate) {
        
        // setIntent makes this intent the reference for later same-document checks and for the
        // scheme the print action reads.
        setIntent(intent);
        Uri contentUri = null;
        String schemeData = null;
        String title = null;
        String uripath = null;
        boolean reflowMode = false;
        
        File newFile = null;
        File tempContentFile = null;
        int layoutMode;
        
        // A bookmark cookie belongs to the previous document, so it is dropped.
        cookie = null;

        contentUri = intent.getData();

        if (contentUri != null) {
            schemeData = intent.getScheme();
            uripath = contentUri.getLastPathSegment();

            // content://data/data/... (content provider)
            if (schemeData.equalsIgnoreCase(ContentResolver.SCHEME_CONTENT)) {

                if (uripath != null) {
                    if (uripath.toLowerCase(Locale.US).startsWith("file://")) {
                        uripath = uripath.substring(7); // strip "file://" 
                        title  = uripath.substring(uripath.lastIndexOf('/') + 1);
                    }
                    else if (uripath.toLowerCase(Locale.US).endsWith(".pdf") && new File(uripath).exists()) {
                    	title = uripath.substring(uripath.lastIndexOf('/')+1);
                    }
                    else {
                        uripath = null;
                    }
                }

                // Without a title from the path, the provider's display name is used and the
                // content copied; a failed copy shows an error and ends the open.
                if (title == null) {
                    title = FileNameUtil.getDisplayName(this, contentUri);

                    try {
                        // newFile tells initView that this local copy was made by the viewer.
                        tempContentFile = copyUriToFile(contentUri, title, false, false);
                        newFile = tempContentFile;
                        String tempFilePath = tempContentFile.getAbsolutePath();
                        // use the temp content file, not the content URI, for reading
                        uripath = tempFilePath;
                    } catch (Exception ex) {
                        AppUtils.showMessageRes(this, R.string.tfp_err_open_file, true, false);
                        return;
                    }
                }
            }
            else if (schemeData.equalsIgnoreCase(ContentResolver.SCHEME_FILE)) {                
                title = uripath;
                uripath = contentUri.getPath();
            }
            else {
                // Other schemes get no path, so initView receives only the URI.
                uripath = null;
            }
        }
        
        // The app name stands in as title when none was found.
        String appName = getResources().getString(R.string.tfp_app_name);
        if (title != null) {
            appName = title;
        }
        setTitle(appName);
        mActionbarManager.setActionbarTitle(appName);
        mActionbarManager.setViewerMode(true);
        // Reflow mode carries over from the previous render state when there is one.
        reflowMode = false;
        if (renderView.getRenderState() != null) {
            reflowMode = renderView.getRenderState().reflowMode;
        }

        // The layout preference picks one of three codes: "cont" gives the first only outside
        // reflow mode, "horz" gives the second, and everything else, including "cont" in reflow
        // mode, gives the third.
        if (AnnotationPrefs.getLayoutMode(this).equalsIgnoreCase("cont") && !reflowMode) {
            layoutMode = 131073;
        } else if (AnnotationPrefs.getLayoutMode(this).equalsIgnoreCase("horz")) {
            layoutMode = 65538;
        } else {
            layoutMode = 131074;
        }
        // Editing also needs write access to the local file; once cleared it is not restored for
        // later documents.
        if (editingEnabled && uripath != null) {
            editingEnabled = new File(uripath).canWrite();
        }
        
        // The password extra is null when the intent carries none.
        String password = intent.getStringExtra("password");
        
        renderView.initView(contentUri, title, uripath, password, newFile,
                            0, layoutMode, false,
                            autoFit, showHeader, true, true, editingEnabled);

        // needInvalidate is true when a previous document was closed first, so the view is
        // redrawn.
        if(needInvalidate){
            renderView.invalidate();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        Window w = getWindow();
        // Without a window or decor view the rest is skipped, including clearing paused.
        if (w == null) {
            return;
        }
        View decorView = w.getDecorView();
        if (decorView == null) {
            return;
        }
        
        if (DisplayUtils.isTablet(this) && gotoPageDialog != null && gotoPageDialog.isShowing()) {
            gotoPageDialog.reposition();
        }

        // Zero clears all system UI visibility flags, showing the status and navigation bars
        // again.
        decorView.setSystemUiVisibility(0);

        paused = false;
        
        // The copy made for printing is deleted when the activity comes back to the foreground.
        removeTempSavedDocFile();
    }
    
   
    @Override
    protected void onPause() {
        // Search results are cleared, TTS cancelled and any toast cancelled before paused starts
        // blocking new toasts.
        if (SearchManager.getInstance() != null) {
        	SearchManager.getInstance().clearSearch(false);
        }
        
        if (renderView != null) {
        	renderView.cancelTTS();
        }

        if (toast != null) {
            toast.toast.cancel();
        }
        
        paused = true;
        
        super.onPause();
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // In draw mode, when the resource flag allows changing annotation defaults, only color,
        // thickness and cancel stay visible.
        if (renderView.isDrawModeStarted()
                && getResources().getBoolean(R.bool.enable_change_default_annot_properties)) {
            // drawing mode for annotation default properties
            for (int i = 0; i < menu.size(); i++) {
                MenuItem eachItem = menu.getItem(i);
                eachItem.setVisible(false);
            }

            MenuItem changeColor = menu.findItem(R.id.tfp_menu_color);
            if (changeColor != null) {
                changeColor.setVisible(true);
            }

            MenuItem changeThickness = menu.findItem(R.id.tfp_menu_thickness);
            if (changeThickness != null) {
                changeThickness.setVisible(true);
            }

            MenuItem cancel = menu.findItem(R.id.tfp_menu_cancel);
            if (cancel != null) {
                cancel.setVisible(true);
            }
        } else {

            SearchManager.getInstance();
            SearchManager.isSearchSupported();
            // Otherwise every item except prev/next is made visible first, and the rules below
            // hide or disable single items; prev/next visibility belongs to the search listeners.
            for (int i = 0; i < menu.size(); i++) {
                MenuItem eachItem = menu.getItem(i);
                if (isSearchNavigationItem(eachItem.getItemId())) {
                    continue; // handled elsewhere
                }
                eachItem.setVisible(true);
            }

            MenuItem changeColor = menu.findItem(R.id.tfp_menu_color);
            if (changeColor != null) {
                changeColor.setVisible(false);
            }
            MenuItem changeThickness = menu.findItem(R.id.tfp_menu_thickness);
            if (changeThickness != null) {
                changeThickness.setVisible(false);
            }

            MenuItem cancel = menu.findItem(R.id.tfp_menu_cancel);
            if (cancel != null) {
                cancel.setVisible(false);
            }

            MenuItem edit = menu.findItem(R.id.tfp_menu_edit);
            if (edit != null) {
                // With editing enabled, Edit is enabled only while annotation edit tools are
                // usable; with editing disabled both Edit and Comments are hidden.
                if (editingEnabled) {
                	edit.setEnabled(renderView.isUsableAnnotEditTools());
                	SearchViewUtil.setMenuItemEnabled(edit, renderView.isUsableAnnotEditTools());
                } else {
                    edit.setVisible(false);

                    // Also hide the comments menu when editing is disabled.
                    MenuItem order = menu.findItem(R.id.tfp_menu_comments);
                    order.setVisible(false);
                }
            }
            
            // isOnlineFile switches between the local Save and Save As items and the two
            // online-file save items.
            boolean isOnlineFile = (getIntent().getBooleanExtra("isOnlineFile", false));

            // Save (no dialog)
            MenuItem save = menu.findItem(R.id.tfp_menu_save);
            if (save != null) {
                // Save is shown for local files when the save-policy property is "enabled", and
                // enabled only when canSave(true) allows it.
                String encSystemProp = System.getProperty("com.seltatec.savepolicy", "enabled");
                boolean enableEncryption = encSystemProp.equalsIgnoreCase("enabled");
                if (enableEncryption && !isOnlineFile) {
                	save.setVisible(true);
                	save.setEnabled(renderView.canSave(true));
                } else {
                    save.setVisible(false);
                }
            }
            
            // Save As (dialog)
            MenuItem saveAs = menu.findItem(R.id.tfp_menu_save_as);
            if (saveAs != null) {
                // Save As follows its own policy property and is also hidden for online files.
                String encSystemProp = System.getProperty("com.seltatec.saveaspolicy", "enabled");
                boolean enableEncryption = encSystemProp.equalsIgnoreCase("enabled");
                if (enableEncryption && !isOnlineFile) {
                    saveAs.setVisible(true);
                } else {
                    saveAs.setVisible(false);
                }
            }
            
            //Save to SeltaTec OnLine
            MenuItem saveToSeltaTecOnline = menu.findItem(R.id.tfp_menu_save_to_seltatec_online);
            // The online save item shows only for online files and is enabled by the same
            // canSave(true) check as Save.
            if (saveToSeltaTecOnline != null) {
            	if(isOnlineFile){
            		saveToSeltaTecOnline.setVisible(true);
            		saveToSeltaTecOnline.setEnabled(renderView.canSave(true));
                } else {
                	saveToSeltaTecOnline.setVisible(false);
                }
            	
            }
            
            //Save to Local Folder
            MenuItem saveToLocalFolder = menu.findItem(R.id.tfp_menu_save_to_local_folder);
            if (saveToLocalFolder != null) {
            	if(isOnlineFile){
            		saveToLocalFolder.setVisible(true);
                } else {
                	saveToLocalFolder.setVisible(false);
                }
            }
            
            //Send
            MenuItem send = menu.findItem(R.id.tfp_menu_send);
            // Send follows the send-policy property; a missing property counts as "enabled".
            if (System.getProperty("com.seltatec.sendpolicy", "enabled").equalsIgnoreCase("enabled")) {
            	
            	send.setVisible(true);
            } else {
            	send.setVisible(false);
            }
            
            // Zoom..
            MenuItem zoom = menu.findItem(R.id.tfp_menu_zoom);

            // In reflow mode zoom is disabled for a page without text and enabled otherwise;
            // outside reflow mode its state is left as it is.
            if (renderView != null) {
                RenderState tempState = renderView.getRenderState();
                if (tempState != null && tempState.reflowMode) {
                    if (!renderView.checkHasText(tempState.currentPage)) {
                        // image only document. disable zoom
                    	zoom.setEnabled(false);
                    }else {
                    	zoom.setEnabled(true);
                    }
                }
            }
            
            // Show Comments
            MenuItem showComments = menu.findItem(R.id.tfp_menu_show_comments);
            // Show and Hide Comments are shown by the comments-visible preference so only one of
            // them appears, they are disabled in read mode, and both are hidden when editing is
            // off.
            showComments.setVisible(!AnnotationPrefs.isCommentsVisible(this));
            if(renderView != null && renderView.getReadMode()){
            	showComments.setEnabled(false);
            }
            
            if(!editingEnabled){ // Editing disable. Do not show this menu-item
            	showComments.setVisible(false);
            }

            // Hide Comments
            MenuItem hideComments = menu.findItem(R.id.tfp_menu_hide_comments);
            hideComments.setVisible(AnnotationPrefs.isCommentsVisible(this));
            if(renderView != null && renderView.getReadMode()){
            	hideComments.setEnabled(false);
            }
            
            if(!editingEnabled){ // Editing disable. Do not show this menu-item
            	hideComments.setVisible(false);
            }

            // Layout
            MenuItem layout = menu.findItem(R.id.tfp_menu_layout);
            // The Layout item's title names the current layout preference; its visibility follows
            // the layout-policy property.
            if (AnnotationPrefs.getLayoutMode(this).equalsIgnoreCase("cont")) {
                layout.setTitle(R.string.tfp_menu_continuous_view);
            } else if (AnnotationPrefs.getLayoutMode(this).equalsIgnoreCase("horz")) {
                layout.setTitle(R.string.tfp_menu_horz_page_scrolling);
            } else {
                layout.setTitle(R.string.tfp_menu_vert_page_scrolling);
            }
            String encSystemProp = System.getProperty("com.seltatec.layoutpolicy", "enabled");

            layout.setVisible(encSystemProp.equalsIgnoreCase("enabled"));

            // reflow view
            MenuItem orignalView = menu.findItem(R.id.tfp_menu_original_view);
            // Exactly one of Original View and Reflow View is shown, depending on whether the
            // reading view is active.
            orignalView.setVisible(renderView.isReadingView());

            MenuItem reflowView = menu.findItem(R.id.tfp_menu_reflow_view);
            reflowView.setVisible(!renderView.isReadingView());

            menu.findItem(R.id.tfp_menu_bookmarks);

            // Print
            MenuItem print = menu.findItem(R.id.tfp_menu_print);
            // Print is always shown, but disabled when the restricted-mode check in the device
            // utility class returns true.
            print.setVisible(true);
            
            // Print is disabled in Knox mode.
            if (SamsungUtils.isKnoxMode(getApplicationContext())) {
            	print.setEnabled(false);
            	SearchViewUtil.setMenuItemEnabled(print, false);
            }
        }

        return true;
    }
    
    private void showDrawingModeMessage() {
        Toast.makeText(this, R.string.tfp_toast_drawing_msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu ids are first mapped to command codes and then handled in the switch; an id not
        // listed returns true without doing anything.
        int choice = item.getItemId();

        // map the menu item to a command code
        if (choice == android.R.id.home) {
            // Home leaves draw mode and closes the document with a save prompt and no callback.
            renderView.setDrawMode(0);
            renderView.closeDocWithSave(true, null);
            return true;
        } else if (choice == R.id.tfp_menu_draw_rectangle) {
            // Each drawing item shows a hint toast and maps to a code from 53 to 58, which the
            // switch turns into a draw mode.
            showDrawingModeMessage();
            choice = 53;
        } else if (choice == R.id.tfp_menu_draw_oval) {
            showDrawingModeMessage();
            choice = 54;
        } else if (choice == R.id.tfp_menu_draw_line) {
            showDrawingModeMessage();
            choice = 55;
        } else if (choice == R.id.tfp_menu_draw_arrow) {
            showDrawingModeMessage();
            choice = 56;
        } else if (choice == R.id.tfp_menu_draw_freehand) {
            showDrawingModeMessage();
            choice = 57;
        } else if (choice == R.id.tfp_menu_draw_textbox) {
            showDrawingModeMessage();
            choice = 58;
        } else if (choice == R.id.tfp_menu_color) {
            // Color and Cancel act directly and return without entering the switch.
            renderView.showColorPicker(0);
            return true;
        } else if (choice == R.id.tfp_menu_cancel) {
            renderView.setDrawMode(0);
            return true;
        } else if (choice == R.id.tfp_menu_comments) {
        	choice = 50;
        } else if (choice == R.id.tfp_menu_save) {
        	choice = 2;
        } else if (choice == R.id.tfp_menu_save_as) {
        	choice = 47;
        } else if (choice == R.id.tfp_menu_save_to_seltatec_online) {
        	choice = 62;
        } else if (choice == R.id.tfp_menu_save_to_local_folder) {
        	choice = 63;
        } else if (choice == R.id.tfp_menu_send) {
        	choice = 3;
        } else if (choice == R.id.tfp_menu_properties) {
        	choice = 16;
        } else if (choice == R.id.tfp_menu_zoom) {
        	choice = 17;
        } else if (choice == R.id.tfp_menu_show_comments) {
        	choice = 65;
        } else if (choice == R.id.tfp_menu_hide_comments) {
        	choice = 66;
        } else if (choice == R.id.tfp_menu_continuous_view) {
        	choice = 64;
        } else if (choice == R.id.tfp_menu_horz_page_scrolling) {
        	choice = 60;
        } else if (choice == R.id.tfp_menu_vert_page_scrolling) {
        	choice = 61;
        } else if (choice == R.id.tfp_menu_original_view) {
        	choice = 5;
        } else if (choice == R.id.tfp_menu_reflow_view) {
        	choice = 4;
        } else if (choice == R.id.tfp_menu_go_to_page) {
        	choice = 8;
        } else if (choice == R.id.tfp_menu_bookmarks) {
        	choice = 9;
        } else if (choice == R.id.tfp_menu_print) {
        	choice = 45;
        } else if (choice == R.id.tfp_menu_about) {
        	choice = 19;
        } else {
        	return true;
        }

        // state may be null; some cases check it and others assume it.
        RenderState state = renderView.getRenderState();
        // deal with menu choice
        switch (choice) {
            case 2:
                renderView.doSave();
                break;

            case 47:
                showSaveAs(false, false);
                break;

            // The online save item uses the same doSave as Save.
            case 62:
            	renderView.doSave();
            	break;
            	
            // The local-folder save item opens the same Save As chooser.
            case 63:
            	showSaveAs(false, false);
            	break;
            	
            // Send: with a temp file, the document is copied and modified annotations are saved
            // into the copy, which becomes the attachment; an encrypted document without a temp
            // file asks the user to save first; otherwise the file itself is attached.
            case 3: {
                RenderState curState = renderView.getRenderState();
                Uri mailContent = Uri.fromFile(new File(curState.filePath));
                Uri attachment = null;

                if (curState.tempFile != null) {
                    String cardState = Environment.getExternalStorageState();
                    // Copying for Send needs mounted external storage; otherwise an error is shown
                    // and nothing is sent.
                    if (!Environment.MEDIA_MOUNTED.equals(cardState)) {
                        AppUtils.showMessageRes(this, R.string.tfp_err_send_storage, false, false);
                    } else {
                        try {
                            File file = copyUriToFile(mailContent, curState.fileName);
                            String filePath = file.getPath();
                            boolean saveWithCloseDoc = true;
                            renderView.saveModifiedAnnots(filePath, saveWithCloseDoc, false);
                            mailContent = Uri.fromFile(file);
                            attachment = mailContent;
                        } catch (Exception ex) {
                            AppUtils.showMessageRes(this, R.string.tfp_err_operation_failed, false, false);
                        }
                    }
                }
                else if (curState.document.isEncrypted()) {
                    AppUtils.showMessageRes(this, R.string.tfp_save_to_continue, false, false);
                } else {
                    attachment = mailContent;
                }
                // send document(pdf) as an attachment email.
                if (attachment != null) {
                    // A null attachment means an error was already shown, so no mail is started.
                    FileUtils.shareByEmail(this, curState.fileName, attachment);
                }
                break;
            }
                
            // Properties go out as a flat list of label and value pairs in the order title,
            // author, subject, keywords and modified date; a missing modification date gives an
            // empty value.
            case 16:
                if (state != null && state.opened) {                    
                    Resources resources = getResources();
                    Intent intent = new Intent("com.tf.intent.action.VIEW_PROPERTIES");
                    Bundle properties = new Bundle();
                    ArrayList<String> defaultProperties = new ArrayList<String>();

                    // Add the Title property.
                    String title = state.document.getInfo("Title");
                    defaultProperties.add(resources.getString(R.string.tfp_prop_title));
                    defaultProperties.add(title);

                    // Add the Author property.
                    String author = state.document.getInfo("Author");
                    defaultProperties.add(resources.getString(R.string.tfp_prop_author));
                    defaultProperties.add(author);

                    // Add the Subject property.
                    String subject = state.document.getInfo("Subject");
                    defaultProperties.add(resources.getString(R.string.tfp_prop_subject));
                    defaultProperties.add(subject);
                    
                    // Add the keyword property
                    String keyword = state.document.getInfo("Keywords");
                    defaultProperties.add(resources.getString(R.string.tfp_prop_keywords));
                    defaultProperties.add(keyword);

                    // Add the Modified date property.
                    GregorianCalendar modified = state.document.getInfoDate("ModDate");
                    if (modified != null) {
                        Date modifiedDate = new Date(modified.getTimeInMillis());
                        // The date is formatted with the user's date and time formats and joined
                        // by a space.
                        String dateInfo = DateFormat.getDateFormat(this).format(modifiedDate) + " " + DateFormat.getTimeFormat(this).format(modifiedDate);
                        defaultProperties.add(resources.getString(R.string.tfp_prop_modified));
                        defaultProperties.add(dateInfo);
                    } else {
                        defaultProperties.add(resources.getString(R.string.tfp_prop_modified));
                        defaultProperties.add("");
                    }

                    // Add the Default properties as a custom property with its ArrayList tag. 
                    properties.putStringArrayList("ARRAY_LIST", defaultProperties);

                    intent.putExtra("custom_properties", properties);
                    // setPackage limits the properties intent to activities in this app.
                    intent.setPackage(getPackageName());
                    
                    try {
                        startActivity(intent);
                    } catch (Exception ex) {
                        AppUtils.showMessage(this, ex.toString(), false, false);
                    }
                } else {
                    AppUtils.showPageLoadingToast(this);
                }
                break;

            // Zoom: outside reflow mode the first entry is fit-to-window followed by 25, 50, 75
            // and 100 percent, so the array holds 5 items; in reflow mode only the 4 percentages
            // are listed.
            case 17: {
                RenderView renderView = this.renderView;
                AlertDialog.Builder chooseDialog = new AlertDialog.Builder(this);
                chooseDialog.setTitle(R.string.tfp_menu_zoom);
                String zoom = getString(R.string.tfp_menu_zoom_percent);   
                // fit to window only in Image View Mode(not reflow)
                
                String[] zoomValue =  new String[renderView.getRenderState().reflowMode ? 4 : 5];
                
                int idx = 0;
                if(!renderView.getRenderState().reflowMode){
                    zoomValue[idx++] = getString(R.string.tfp_menu_zoom_fit);
                }
                
                // The placeholder in the zoom string is "%1", or "1%" for right-to-left languages,
                // and is replaced by each percentage.
                zoomValue[idx++] = AppUtils.replaceAllLiteral(zoom, AppUtils.isRtlLanguage() ? "1%" : "%1", "25");
                zoomValue[idx++] = AppUtils.replaceAllLiteral(zoom, AppUtils.isRtlLanguage() ? "1%" : "%1", "50");
                zoomValue[idx++] = AppUtils.replaceAllLiteral(zoom, AppUtils.isRtlLanguage() ? "1%" : "%1", "75");
                zoomValue[idx++] = AppUtils.replaceAllLiteral(zoom, AppUtils.isRtlLanguage() ? "1%" : "%1", "100");
                // ZoomChoiceListener gets the chosen index, whose meaning depends on whether
                // fit-to-window was listed first.
                chooseDialog.setItems(zoomValue, new ZoomChoiceListener(renderView));

                AlertDialog dialog = chooseDialog.create();
                dialog.getListView().setSelector(R.drawable.actionbar_item_bg);
                dialog.show();
                break;
            }

            // Display mode dialog: the checked entry is 1 when the current colors equal the
            // positive preset, 2 when they equal the negative preset, and 0 for anything else.
            case 39:
                if (state != null && state.opened) {
                    RenderView renderView = this.renderView;
                    Resources resources = getResources();
                    AlertDialog.Builder modeDialog = new AlertDialog.Builder(this);
                    modeDialog.setTitle(R.string.tfp_menu_display_mode);
                    String[] modes = { resources.getString(R.string.tfp_misc_original_display),
                            resources.getString(R.string.tfp_misc_positive_display),
                            resources.getString(R.string.tfp_misc_negative_display) };
                    PdfDocumentRenderer document = renderView.getRenderState().document;
                    DisplayColors currentColors = document.displayColors;
                    DisplayColors originalColors = new DisplayColors();
                    DisplayColors positiveColors = new DisplayColors(Color.rgb(189, 181, 160),
                            Color.rgb(33, 33, 33));
                    DisplayColors negativeColors = new DisplayColors(Color.rgb(25, 24, 22),
                            Color.rgb(184, 179, 162));
                    int checkedMode = 2;
                    if (currentColors.equals(positiveColors)) {
                        checkedMode = 1;
                    } else if (!currentColors.equals(negativeColors)) {
                        checkedMode = 0;
                    }
                    modeDialog.setSingleChoiceItems(modes, checkedMode, new RenderChoiceListener(
                            checkedMode, renderView, document, originalColors, positiveColors, negativeColors));
                    modeDialog.create().show();
                } else {
                    AppUtils.showPageLoadingToast(this);
                }
                break;

            // Showing comments stores the preference, rebuilds the menu and repaints the view and
            // galleries without moving the gallery selection.
            case 65:
                AnnotationPrefs.setCommentsVisible(this, true);
                this.invalidateOptionsMenu();
                renderView.postInvalidate();
                updateSiblingViews(true);
                break;

            // Hiding comments does the same and also resets the view's mode.
            case 66:
                AnnotationPrefs.setCommentsVisible(this, false);
                this.invalidateOptionsMenu();
                renderView.resetMode(true);
                renderView.postInvalidate();
                updateSiblingViews(true);
                break;

            // The three layout codes store the preference that onNewIntentContinued also reads,
            // then re-layout the view.
            case 64:
                AnnotationPrefs.setLayoutMode(this, "cont");
                renderView.updateLayout();
                break;

            case 60:
                AnnotationPrefs.setLayoutMode(this, "horz");
                renderView.updateLayout();
                break;

            case 61:
                AnnotationPrefs.setLayoutMode(this, "vert");
                renderView.updateLayout();
                break;
                
            // Reflow view: read mode on, the annotation panel hidden if shown, then layout, menu
            // and galleries refreshed.
            case 4:
                renderView.setReadMode(true);
                if (annotTools.isShown()) {
                    annotTools.setPanelVisible(false);
                }
                renderView.updateLayout();
                invalidateOptionsMenu();
                updateSiblingViews(true);
                break;

            // Original view: read mode off and the annotation panel shown again unless the user
            // closed it.
            case 5:
                renderView.setReadMode(false);
                if (!annotTools.closed) {
                    annotTools.setPanelVisible(true);
                }
                renderView.updateLayout();
                invalidateOptionsMenu();
                updateSiblingViews(true);
                break;

            case 8:
                // Kept in a field so onResume can reposition it.
                gotoPageDialog = new GotoPageDialog(this, renderView);
                gotoPageDialog.show();
                break;

            // The bookmarks screen is given the document through its static init and started for
            // request 10001, with the saved cookie when there is one.
            case 9:
                if (state != null && state.opened) {
                    if (state.document != null) {
                        BookmarksScreen.init(state.document);
                        Intent intent = new Intent(this, BookmarksScreen.class);
                        intent.setAction(Intent.ACTION_PICK);
                        if (cookie != null) {
                            intent.putExtra("cookie", cookie);
                        }
                        startActivityForResult(intent, 10001);
                    }
                } else {
                    AppUtils.showPageLoadingToast(this);
                }
                break;

            case 10:
                renderView.getFindBar().show(true);
                break;

            // Selection starts only on a selectable page and when copying is allowed, either
            // through usable edit tools or the document's copy permission.
            case 11:
                if (state.selectable)
                    if (renderView.isUsableAnnotEditTools() || state.document.allowsCopy())
                        renderView.startSelection(6);
                    else
                        AppUtils.showMessageRes(this, R.string.tfp_security_copy, false, false);
                else
                    AppUtils.showPageLoadingToast(this);
                break;

            // Rotations by -90, 90 and 180 degrees.
            case 13:
                renderView.rotate(-90);
                break;

            case 14:
                renderView.rotate(90);
                break;

            case 15:
                renderView.rotate(180);
                break;

            case 50:
                showComments();
                break;

            case 51:
                renderView.selectAll();
                break;

            // Drawing needs comment permission and non-reflow mode; the codes map to draw modes
            // 52→1, 53→3, 54→4, 55→5, 56→6, 57→2 and 58→7.
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
                if (!state.document.allowsComments()) {
                    AppUtils.showMessageRes(this, R.string.tfp_security_comments, false, false);
                } else if (state.reflowMode) {
                	AppUtils.showMessageRes(this, R.string.tfp_err_create_page_comment, false, false);
            	} else {
            		if(choice == 53) {
            			renderView.setDrawMode(3);
            		} else if(choice == 54) {
            			renderView.setDrawMode(4);
            		} else if(choice == 56) {
            			renderView.setDrawMode(6);
            		} else if(choice == 57) {
            			renderView.setDrawMode(2);
            		} else if(choice == 55) {
            			renderView.setDrawMode(5);
            		} else if(choice == 58) {
            			renderView.setDrawMode(7);
            		} else if(choice == 52) {
            			renderView.setDrawMode(1);
            		}
            	}
                break;
                
            case 48:
            	triggerTTS();
            	break;

            // Print: when annotation storage is enabled and the document is encrypted, a copy is
            // made next to the file and modified annotations are saved into it in the copy
            // callback; the copy is kept in tempSavedDocFile until the next resume or print.
            case 45: {
            	if (AnnotationStore.isEnabled()) {
					if (null != state && null != state.document
							&& state.document.isEncrypted()) {
						// An earlier print copy is deleted before a new one is made.
						removeTempSavedDocFile();
						
						String tempFilePath = state.filePath;
						RenderState renderState = renderView.getRenderState();
						File tempFile = new File(tempFilePath);
						File copiedFile = FileUtils.createUniqueFile(this, renderState.fileName, false, false, tempFile.getParent());
						
						FileUtils.copyFile(getApplicationContext(), new FileUtils.FileCopyListener() {
							@Override
							public void onFileCopied(File srcFile, File destFile) {
								String saveDestPath = destFile.getPath();
								
								try {
									// If saving into the copy fails, an error is shown and the
									// copy is deleted; a SecurityException from the delete is
									// ignored.
									renderView.saveModifiedAnnots(saveDestPath, true, false);
								} catch (Exception e) {
									AppUtils.showMessageRes(getApplicationContext(), R.string.tfp_err_operation_failed, false, false);
									try {
										destFile.delete();
									} catch (SecurityException e2) {
									}
								}
							}
						}, tempFile, copiedFile, true);
						tempSavedDocFile = copiedFile;
					}
				}

				File printedFile = null;
				
            	String printFileName = null;
            	// The job is named after the copy when one exists, otherwise after the document's
            	// file name.
            	if (tempSavedDocFile != null) {
            		printedFile = tempSavedDocFile;
            		printFileName = printedFile.getAbsolutePath();
            		printFileName = printedFile.getName();
            	} else {
            		renderView.getRenderState();
					printFileName = renderView.getRenderState().fileName;
            	}
            	
				// A separate PDFLib opens the file for the adapter: the temp file for content
				// URIs, the file path otherwise; open failures are only printed and the adapter
				// still receives the library.
				PDFLib lib = new PDFLib();
				RenderState renderState = renderView.getRenderState();

				try {
					String scheme = getIntent().getScheme();
					if (scheme.equalsIgnoreCase(ContentResolver.SCHEME_CONTENT)) {
						lib.openDocument(new RandomAccessFile(renderView.getRenderState().tempFile, "r"), renderState.password);
					} else if (scheme.equalsIgnoreCase(ContentResolver.SCHEME_FILE)) {
						lib.openDocument(new RandomAccessFile(renderView.getRenderState().filePath, "r"), renderState.password);
					} else {
						// handle everything else as a direct path
						lib.openDocument(new RandomAccessFile(renderView.getRenderState().filePath, "r"), renderState.password);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				PdfPrintAdapter pdfPrintAdapter = new PdfPrintAdapter(renderView, lib, printedFile);
				
                Bundle printBundle = new Bundle();
                
                // The name is stored under documentNameKey and read back with
                // PdfPrintAdapter.documentNameKey.
                printBundle.putString(documentNameKey, printFileName);
                pdfPrintAdapter.documentName = (String)printBundle.get(PdfPrintAdapter.documentNameKey);
                
				PrintManager printManager = (PrintManager)pdfPrintAdapter.renderView.getContext().getSystemService(Context.PRINT_SERVICE);
                String jobName = "TFM - " + pdfPrintAdapter.documentName;
                
                PrintAttributes.Builder builder = new PrintAttributes.Builder();
	            // Letter paper is preset only when the default locale equals Locale.ENGLISH
	            // exactly (language "en" with no country), A4 only for Locale.KOREA, and otherwise
	            // the media size is left to the print framework.
	            if (Locale.getDefault().equals(Locale.ENGLISH)) {
					builder.setMediaSize(PrintAttributes.MediaSize.NA_LETTER);
					
	            } else if (Locale.getDefault().equals(Locale.KOREA)) {
					builder.setMediaSize(PrintAttributes.MediaSize.ISO_A4);
	            }
                printManager.print(jobName, pdfPrintAdapter, builder.build());
	            
	            break;
            }
        	      	
            // About: when the about-dialog policy property is "enabled" an in-app dialog is built
            // from tfp_about; otherwise an external about activity gets the product name, version
            // and icon id.
            case 19:
                String kAboutDialogPolicy = "com.seltatec.aboutdlgpolicy";
                String aboutPolicy = System.getProperty(kAboutDialogPolicy, "disabled");
                if (aboutPolicy.equalsIgnoreCase("enabled")) {
                    AlertDialog.Builder innerDialog = new AlertDialog.Builder(this);
                    AlertDialog aboutDialog = innerDialog.create();

                    View aboutView = LayoutInflater.from(this).inflate(R.layout.tfp_about, null);

                    TextView appNameView = (TextView)aboutView.findViewById(R.id.tfp_product_name);
                    String appNameString = appNameView.getText().toString();
                    // "%s" in the product name text is replaced with the localized app name.
                    appNameString = AppUtils.replaceAllLiteral(appNameString, "%s", getResources().getString(R.string.tfp_app_name));
                    appNameView.setText(appNameString);

                    TextView appVersionView = (TextView)aboutView.findViewById(R.id.tfp_about_version);
                    appVersionView.setText(AppUtils.getVersionName(this));

                    TextView infoView = (TextView)aboutView.findViewById(R.id.tfp_about_information);
                    // LinkMovementMethod makes links in these texts clickable.
                    infoView.setMovementMethod(LinkMovementMethod.getInstance());

                    TextView createdView = (TextView)aboutView.findViewById(R.id.tfp_about_created_by);
                    createdView.setMovementMethod(LinkMovementMethod.getInstance());

                    TextView licenseView = (TextView)aboutView.findViewById(R.id.tfp_about_license_agreement);
                    licenseView.setMovementMethod(LinkMovementMethod.getInstance());

                    TextView privacyView = (TextView)aboutView.findViewById(R.id.tfp_about_privacy_policy);
                    privacyView.setMovementMethod(LinkMovementMethod.getInstance());

                    TextView officialView = (TextView)aboutView.findViewById(R.id.tfp_about_official_website);
                    officialView.setMovementMethod(LinkMovementMethod.getInstance());

                    TextView customerView = (TextView)aboutView.findViewById(R.id.tfp_about_customer_service);
                    customerView.setMovementMethod(LinkMovementMethod.getInstance());

                    TextView supportView = (TextView)aboutView.findViewById(R.id.tfp_about_support_center);
                    supportView.setMovementMethod(LinkMovementMethod.getInstance());

                    aboutDialog.setView(aboutView, 0, 0, 0, 0);
                    aboutDialog.show();
                } else {
                    Intent aboutIntent = new Intent("com.tf.thinkdroid.common.activity.PdfAboutActivity");
                    // Use localized strings.
                    aboutIntent.putExtra("product", getResources().getString(R.string.tfp_app_name));
                    aboutIntent.putExtra("version", AppUtils.getVersionName(this));
                    aboutIntent.putExtra("iconid", R.drawable.tfp_ic_app);
                    try {
                        startActivity(aboutIntent);
                    } catch (ActivityNotFoundException anfe) {
                        // A missing about activity only shows the exception text.
                        AppUtils.showMessage(this, anfe.toString(), false, false);
                    }
                }
                break;

            default:
                break;
        }
        return true;
    }
    
    @TargetApi(11)
	public int getActionBarHeight() {
        int barSize = 0;
        ActionBar bar = getActionBar();
        // Returns 0 when there is no action bar or it is hidden.
        if (bar != null && bar.isShowing()) {
            barSize = bar.getHeight();
        }
        return barSize;
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public void showBookmarks() {
        // The bottom area is hidden and fullscreen entered first; the portrait branch then shows
        // the bottom area again to hold the list.
        findViewById(R.id.tfp_bottom).setVisibility(View.GONE);
        setFullScreenMode(true);

        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        Bundle args = new Bundle();
        // The cookie from the last bookmarks screen result goes to the fragment as EXTRA_COOKIE.
        args.putString("EXTRA_COOKIE", cookie);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Width less than height uses the portrait container at the bottom; square or wider uses
        // the right-side landscape container.
        if (metrics.widthPixels < metrics.heightPixels) {
            findViewById(R.id.tfp_bottom).setVisibility(View.VISIBLE);
            findViewById(R.id.tfp_bookmarks_port).setVisibility(View.VISIBLE);
            findViewById(R.id.tfp_bookmarks_list_port).setVisibility(View.VISIBLE);

            // A fragment is added once per orientation; later shows reattach that same instance.
            if (portBookmarks == null) {
                portBookmarks = new BookmarksFragment(renderView);
                portBookmarks.setArguments(args);
                transaction.replace(R.id.tfp_bookmarks_list_port, portBookmarks, "BookmarksListPort");
            } else {
                transaction.attach(portBookmarks);
            }
        } else {
            findViewById(R.id.tfp_right).setVisibility(View.VISIBLE);
            findViewById(R.id.tfp_bookmarks_land).setVisibility(View.VISIBLE);
            findViewById(R.id.tfp_bookmarks_list_land).setVisibility(View.VISIBLE);

            if (landBookmarks == null) {
                landBookmarks = new BookmarksFragment(renderView);
                landBookmarks.setArguments(args);
                transaction.replace(R.id.tfp_bookmarks_list_land, landBookmarks, "BookmarksListLand");
            } else {
                transaction.attach(landBookmarks);
            }
        }

        transaction.commit();
        bookmarksShown = true;

        // Both close buttons are wired on every show and simply call hideBookmarks.
        findViewById(R.id.tfp_btn_bookmarks_close_port).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBookmarks();
            }
        });

        findViewById(R.id.tfp_btn_bookmarks_close_land).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBookmarks();
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public void hideBookmarks() {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        // Both fragments are detached rather than removed, so showBookmarks can attach them again.
        if (portBookmarks != null) {
            transaction.detach(portBookmarks);
        }

        if (landBookmarks != null) {
            transaction.detach(landBookmarks);
        }

        transaction.commit();    

        // Every bookmark container that is visible is set to GONE, whichever orientation showed
        // it.
        View bookmarks_port = findViewById(R.id.tfp_bookmarks_port);
        if (bookmarks_port != null) {
            if (bookmarks_port.getVisibility() == View.VISIBLE) {
                bookmarks_port.setVisibility(View.GONE);
            }
        }

        View bookmarks_land = findViewById(R.id.tfp_bookmarks_land);
        if (bookmarks_land != null) {
            if (bookmarks_land.getVisibility() == View.VISIBLE) {
                bookmarks_land.setVisibility(View.GONE);
            }
        }

        View right = findViewById(R.id.tfp_right);
        if (right != null) {
            if (right.getVisibility() == View.VISIBLE) {
                right.setVisibility(View.GONE);
            }
        }

        View bottom = findViewById(R.id.tfp_bottom);
        if (bottom != null) {
            if (bottom.getVisibility() == View.VISIBLE) {
                bottom.setVisibility(View.GONE);
            }
        }

        bookmarksShown = false;
    }

    /**
     * Show the comments activity.
     * 
     * This is the result of selecting the Comments menu item.
     */
    public void showComments()
    {
        CommentsScreen.init(renderView.getRenderState().document, renderView);
        startActivity(new Intent(this, CommentsScreen.class));
    }
    
    public boolean areGalleryViewsVisible() {
        return galleryVisible;
    }
    
    public void showGalleryViews(boolean flag) {
        // Only acts on a change: showing resets both galleries to collapsed and shows the
        // annotation panel unless it was closed; hiding also hides the panel; both then redo the
        // layout.
        if (flag && !galleryVisible) {
            if (!annotTools.closed) {
                annotTools.setPanelVisible(true);
            }
            galleryVisible = true;
            portGallery.setExpanded(false);
            landGallery.setExpanded(false);
            updateConfiguration(0);
        } else if (!flag && galleryVisible) {
            annotTools.setPanelVisible(false);
            galleryVisible = false;
            updateConfiguration(0);
        }
    }

    /**
     * Bring up a SaveAs file chooser for the current document.
     * The request code sent depends on the two flags.
     * @param deleteTemp
     * @param containerIsRemote
     */
    public void showSaveAs(boolean deleteTemp, boolean containerIsRemote) {
        Intent saveAsIntent = new Intent("com.tf.intent.action.SAVE_AS");

        // Outside debug builds the SAVE_AS intent is limited to this app's package.
        if (!DebugFlags.isEnabled()) {
            saveAsIntent.setPackage(getPackageName());
        }

        String filePath = renderView.getRenderState().filePath;
        if (filePath != null && filePath.length() > 0) {
            // The path splits at the last separator into init_dir and init_name:
            // "/sdcard/docs/a.pdf" gives "/sdcard/docs" and "a.pdf"; with no separator, or one
            // only at index 0 as in "/a.pdf", the whole path is sent as init_name.
            int idx = filePath.lastIndexOf(File.separatorChar);
            if (idx > 0) {
                String initDir = filePath.substring(0, idx);
                saveAsIntent.putExtra("init_dir", initDir);
                String initName = filePath.substring(idx + 1);
                saveAsIntent.putExtra("init_name", initName);
            } else {
                /* it's okay for it to just be the file name */
                saveAsIntent.putExtra("init_name", filePath);
            }
        }
        saveAsIntent.putExtra("title", getString(R.string.tfp_menu_save_as));
        saveAsIntent.putExtra("is_select_format", false);
        saveAsIntent.putExtra("extension", "pdf");
        saveAsIntent.putExtra("dir_tag", "local");
        saveAsIntent.putExtra("office_type", 6);
        
        // The request code is 10003 unless deleteTemp is set; then 10004 for a local and 10005 for
        // a remote container, and onActivityResult closes the document after those two.
        int code = 10003;
        if (!deleteTemp) {
            code = 10003;
        }
        else if (!containerIsRemote) {
            code = 10004;
        }
        else {
            code = 10005;
        }
        try {
            // The chooser starts only when the current file exists; otherwise a file-not-found
            // message is shown.
            File curFile = new File(filePath);
            if (curFile.exists()) {
                startActivityForResult(saveAsIntent, code);                
            }
            else {
                throw new FileNotFoundException();
            }
        } catch (ActivityNotFoundException e1) {
            AppUtils.showMessage(this, e1.toString(), false, false);
        } catch (FileNotFoundException e2) {
            AppUtils.showMessageRes(this, R.string.tfp_err_file_not_exist, false, false);
        }
    }
    
    public void collapseSearch() {
    	// Requires the options menu to exist.
    	menu.findItem(R.id.tfp_menu_search).collapseActionView();
    }
    
    public void expandSearch(String query) {
        if (query != null) {
            // A non-empty query is submitted at once, while an empty one only clears the field;
            // the search item is then expanded.
            searchView.setQuery(query, query.isEmpty() ? false : true);
        }

    	menu.findItem(R.id.tfp_menu_search).expandActionView();
    }

    protected boolean isShowingSearch() {
        SearchManager.getInstance();
        // Returns whether search is supported at all, not whether the search field is open;
        // callers use it to keep the portrait gallery hidden.
        boolean searchable = SearchManager.isSearchSupported();
        return searchable;
    }
    
    /**
     * Trigger text-to-speech (TTS).
     * 
     * This starts the check for installed TTS data.
     */
    public void triggerTTS()
    {
        Intent i = new Intent();
        i.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        startActivityForResult(i, 10002);
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void updateConfiguration(int orientation) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if (orientation == Configuration.ORIENTATION_UNDEFINED) {
            // Width greater than height counts as landscape; a square display counts as portrait.
            if (metrics.widthPixels > metrics.heightPixels) {
                orientation = Configuration.ORIENTATION_LANDSCAPE;
            } else {
                orientation = Configuration.ORIENTATION_PORTRAIT;
            }
        }
        if (renderView != null) {
            RenderState state = renderView.getRenderState();
            if (state != null && state.renderer != null) {
                // From API 17 the renderer gets the real display size including system
                // decorations; earlier it gets the metrics size.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // real size in JELLY_BEAN_MR1
                    Point size = new Point();
                    getWindowManager().getDefaultDisplay().getRealSize(size);
                    state.renderer.setViewSize(size.x, size.y);
                } else {
                    state.renderer.setViewSize(metrics.widthPixels, metrics.heightPixels);
                }
            }
        }
        if (portGallery != null && landGallery != null) {
            // Landscape: the landscape gallery shows only while galleryVisible, with the left
            // button when expanded and the right button when collapsed; up and down are always
            // hidden.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                portGallery.setVisibility(View.GONE);
                landGallery.setVisibility(galleryVisible ? View.VISIBLE : View.GONE);
                landGallery.setExpanded(landGallery.isExpanded());
                View landBackground = findViewById(R.id.tfp_land_thumb_background_shadow);
                if (landBackground != null) {
                    landBackground.setVisibility((landGallery.isExpanded() && galleryVisible) ? View.VISIBLE : View.GONE);
                }
                View portBackground = findViewById(R.id.tfp_port_thumb_background_shadow);
                if (portBackground != null) {
                    portBackground.setVisibility(View.GONE);
                }

                btnLeft.setVisibility((galleryVisible && landGallery.isExpanded()) ? View.VISIBLE : View.GONE);
                btnRight.setVisibility((galleryVisible && !landGallery.isExpanded()) ? View.VISIBLE : View.GONE);
                btnDown.setVisibility(View.GONE);
                btnUp.setVisibility(View.GONE);
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait: the landscape gallery is hidden and the portrait gallery shown
                // collapsed unless fullscreen or search support applies; its shadow follows
                // fullscreen only, and all toggle buttons are hidden.
                landGallery.setVisibility(View.GONE);
                portGallery.setVisibility((isFullScreenMode() || isShowingSearch()) ? View.GONE : View.VISIBLE);
                portGallery.setExpanded(false);
                View portBackground = findViewById(R.id.tfp_port_thumb_background_shadow);
                if (portBackground != null) {
                    portBackground.setVisibility(isFullScreenMode() ? View.GONE : View.VISIBLE);
                }
                View landBackground = findViewById(R.id.tfp_land_thumb_background_shadow);
                if (landBackground != null) {
                    landBackground.setVisibility(View.GONE);
                }
                btnLeft.setVisibility(View.GONE);
                btnRight.setVisibility(View.GONE);
                btnDown.setVisibility(View.GONE);
                btnUp.setVisibility(View.GONE);
            }
            // Also moves both galleries' selection to the current page.
            updateSiblingViews(false);
        }
        SearchManager searchManager = SearchManager.getInstance();
        // When search is supported the manager is told results are visible and searchText is put
        // back into the field after the current UI pass.
        if (isShowingSearch()) {
            searchManager.onVisibilityChanged(true);
            searchView.post(new Runnable() {
                @Override
                public void run() {
                	searchView.setQuery(searchText, false);
                }
            });
        }

        // On larger screens, visible bookmarks are hidden and shown again so they move to the
        // container for the new orientation.
        if (!AppUtils.isSmallScreen(this) && bookmarksShown) {
            hideBookmarks();
            showBookmarks();
        }
    }

    public void updateSiblingViews(boolean redraw) {
        // Only acts on an opened document; with redraw false both galleries also select the
        // current page as a zero-based index, so page 1 is index 0, while redraw true only
        // repaints.
        if (renderView != null && renderView.getRenderState() != null
                && renderView.getRenderState().opened) {
            if (portGallery != null) {
                if (!redraw) {
                    portGallery.setSelection(renderView.getPageNum() - 1);
                }
                portGallery.postInvalidate();
            }
            if (landGallery != null) {
                if (!redraw) {
                    landGallery.setSelection(renderView.getPageNum() - 1);
                }
                landGallery.postInvalidate();
            }
        }
    }

    /**
     * Portrait only (width at most height): the gallery is hidden when search is supported or in
     * fullscreen; otherwise a set searchMode hides it once and clears the flag, and if not set it
     * is shown expanded. Landscape makes no change.
     */
    private void updateDecorations2(boolean fullScreenMode) {

    	if(DebugFlags.isEnabled()) {
    		Log.d("RenderScreen", "updateDecorations() full ? " + fullScreenMode);
    	}

    	DisplayMetrics dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	if (dm.widthPixels <= dm.heightPixels && portGallery != null) { // portrait mode
    		// in portrait, the gallery is hidden in fullscreen mode and while searching
    		if (isShowingSearch() || fullScreenMode) {
    			portGallery.setVisibility(View.GONE);
    			portGallery.setExpanded(false);

    		} else {
    			if (searchMode) {
    				portGallery.setVisibility(View.GONE);
    				portGallery.setExpanded(false);
    				searchMode = false;
    			} else {
    				portGallery.setVisibility(View.VISIBLE);
    				portGallery.setExpanded(true);
    			}
    			updateSiblingViews(false);
    		}
    		return;
    	}

    }

    public void onModeChanged(boolean bFullScreen) {
        // Forwards a fullscreen change to the portrait gallery logic.
        updateDecorations2(bFullScreen);
    }

    /**
     * Converts dip to pixels.
     * @param c : context
     * @param dip : density independent pixels
     * @return the size in pixels
     */
    public static float dipToPixels(Context c, float dip) {
        // Scales by the display density: 5 dp at density 3.0 gives 15.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, c.getResources().getDisplayMetrics());
    }
    
    @Override
    public boolean handleMessage(Message msg) {

        // Message 1002 restores a saved search and 1001 rebuilds the options menu; every message,
        // known or not, returns true.
        if (msg.what == 1002) {
            // update search
            handleFindKey();
        } else if (msg.what == 1001) {
            // update options menu
            invalidateOptionsMenu();
        }
        
        return true;
    }
    
    public void updateOptionsMenu() {
        // Posting through messageHandler defers the menu rebuild to a later pass of the looper.
        messageHandler.sendEmptyMessage(1001);
    }
    
    public void updateSearch() {
        // Deferred the same way, so handleFindKey runs after the current callback returns.
        messageHandler.sendEmptyMessage(1002);
    }
    
    protected void removeTempSavedDocFile() {
    	// The field is cleared even when delete fails; the result of delete is not checked.
    	if (tempSavedDocFile != null) {
			if (tempSavedDocFile.exists()) {
				tempSavedDocFile.delete();
			}
			tempSavedDocFile = null;
		}
    }
    
	/** The viewer's title and menu go through the action bar manager. */
	@Override
	public boolean useActionbarManager() {
		return true;
	}

	@Override
	public ActionController createActionController() {
		// The action controller wraps the action bar manager; onPostCreate asks it whether
		// read-only mode applies.
		return new PdfActionBarHelper(mActionbarManager);
	}
	
	@Override
	public StateUpdater createStateUpdater() {
		// No state updater is supplied for this screen.
		return null;
	}
	
	public void setOnPositionChangeListener(RenderView.RenderListener listener) {
	    // Forwards to the render view, which is null after onDestroy.
	    renderView.setOnPositionChangeListener(listener);
	}
	
	public void setErrorListener(ErrorListener errorListener) {
        // Reaches the render view only if set before onCreate.
        this.errorListener = errorListener;
    }
	
	public void setErrorHandling(boolean errorHandling) {
        // Like the listener, read only once in onCreate.
        this.errorHandling = errorHandling;
    }
	
	public boolean isSdkErrorHandling() {
	    return this.errorHandling;
	}
	
	/**
	 * Type of the listener handed to the render view in onCreate; it declares no methods.
	 */
	public interface ErrorListener {
    }

}
