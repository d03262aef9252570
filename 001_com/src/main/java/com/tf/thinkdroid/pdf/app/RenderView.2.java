package com.tf.thinkdroid.pdf.app;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.tf.thinkdroid.common.app.ActionFrameWorkActivity;
import com.tf.thinkdroid.common.util.FileTypes;
import com.tf.thinkdroid.pdf.blocker.BlockSelection;
import com.tf.thinkdroid.pdf.acroform.AnnotationStore;
import com.tf.thinkdroid.pdf.acroform.DocCache;
import com.tf.thinkdroid.pdf.acroform.EngineState;
import com.tf.thinkdroid.pdf.lib.R;
import com.tf.thinkdroid.pdf.pdf.AnnotObjWriter;
import com.tf.thinkdroid.pdf.pdf.PdfDocument;
import com.tf.thinkdroid.pdf.render.IntRect;
import com.tf.thinkdroid.pdf.render.PageAnnotation;
import com.tf.thinkdroid.pdf.render.PageRenderer;
import com.tf.thinkdroid.pdf.render.PdfPoint;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.Stack;

public class RenderView extends SurfaceView implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener, SurfaceHolder.Callback {

    public interface RenderListener {
    }

    /**
     * Stores the state of the rendered page.
     */
    private final class ViewState {
        public PdfPoint position = new PdfPoint();
        public int page;
        public boolean animate;
        public int zoom;
        public int offset;
        
        
        ViewState(int page, boolean animate, int zoom, 
                   PdfPoint position, int offset) {
            this.page = page;
            this.animate = animate;
            this.zoom = zoom;
            this.position = position;
            this.offset = offset;
        }
        
    }
    
    Context context;
    Resources resources;
    
    private RenderScreen.ErrorListener errorListener;
    
    public RenderListener listener;

    RenderState viewState;

    PopupBar popupBar;
    private PopupBar editBar;
    private ToolBar toolBar;
    private int layoutMode;
    private BlockSelection blockSelection;

    private RenderScroller scroller = new RenderScroller(this);
    private Stack<ViewState> history = new Stack<>();

    private int ttsState = 0;
    
    protected boolean scrollLocked = false;

    private boolean blinkOn;
    private Thread docLoadThread;
    private Thread backgroundThread;
    private boolean cacheEnabled;
    private boolean ReaderState;


    private TextFinder findManager;

    public void saveModifiedAnnots(String savePdfPath, boolean doWrite, boolean closeDoc) throws FileNotFoundException {
        AnnotationStore annotStore = viewState.document.annotStore;
        // Nothing is written and no error is raised unless there are modified annotations. That
        // includes a missing input file.
        if(annotStore != null && annotStore.isModified()){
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
                annotWriter.writeTo(outputFile, closeDoc);
                // With doWrite false the document is not changed and the temporary file is kept,
                // because the finally block deletes it only after a real write.
                if(doWrite){
                    PdfDocument doc = viewState.document;
                    doc.applyChanges(doc.changeSet);
                    FileUtils.appendFile(context, inputFile, outputFile, true);

                    // The document is re-pointed to the saved path and the store's modified flag
                    // cleared only on a save that also closes the document.
                    if(closeDoc){
                        viewState.document.setFilePath(savePdfPath);
                        annotStore.clearModified();
                        annotWriter.finishSave();
                    }
                    viewState.document.onSaved();
                }
            } catch (Exception ex){
                annotStore.refresh();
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
                    annotStore.refresh();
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
        return !viewState.pageMode && viewState.annotEditable && AnnotationStore.isEnabled()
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
        viewState.realPath = realPath;
        viewState.password = password;
        viewState.tempFile = tempFile;
        viewState.firstLayout = true;
        viewState.pageHandler = new PageHandler(this, viewState);
        // The handler receives the scroll lock flag and the error listener only when scrolling is
        // locked.
        if (scrollLocked) {
            PageHandler handler = viewState.pageHandler;
            handler.scrollLocked = scrollLocked;
            handler.errorListener = errorListener;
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

        PageAnnotation annotLoader = new PageAnnotation();
        viewState.document = new PdfDocument(cacheMemory, docOption, 500000, docCacheMemory, increasedMemory, annotLoader);
        if (viewState.document.getRenderOptions() != null) {
            viewState.document.getRenderOptions().setAntiAliasText(true);
        	viewState.document.getRenderOptions().setAntiAliasImages(true);
        	viewState.document.getRenderOptions().setThinLines(false);
        }
        
        PdfDocument.setUseLocalCache(useLocalPdfCache);
        cacheEnabled = true;
        PdfDocument.setCacheEnabled(cacheEnabled);
        ReaderState = cacheEnabled;


        SearchManager searchManager = SearchManager.getInstance();
        PdfDocument doc = viewState.document;
        // The shared search manager holds the view and the document only weakly, so it does not
        // keep them alive after close. Its previous results are reset for the new file.
        searchManager.viewRef = new WeakReference<RenderView>(this);
        searchManager.documentRef = new WeakReference<PdfDocument>(doc);
        searchManager.results.clear();
        searchManager.currentResult = null;
        searchManager.resultCount = 0;
        searchManager.query = "";
        searchManager.currentIndex = -1;
        searchManager.searching = false;

        EngineState.reset();
        DocCache.clear();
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
            boolean lastMode = viewState.pageMode;
            int lastZoom = -1;
            viewState.pageMode = isPageMode;
            // Only a mode switch or a changed scroll-mode zoom marks the layout as changed. A
            // page-mode zoom change updates pageZoom but does not trigger updateLayout.
            boolean isChanged = lastMode != viewState.pageMode;
            if (viewState.pageMode) {
                viewState.pageZoom = zoom;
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
            if (viewState.pageMode && lastMode && lastPdfPosition == null) {
    
                pos = viewState.renderer.getPageRect(viewState.currentPage, false);
    
                if (isRtlPageMode()) {
                    if (isPdfReady()) {
                        // In right-to-left page mode with the PDF ready, the horizontal distance
                        // of the page's left edge is kept instead of a vertical anchor.
                        offset = pos.left
                                - viewState.scrollPos.x;
                    } else {
                        scrollToTextBlock = pos.top
                                - viewState.scrollPos.y;
                    }
                } else {
                    int y1 = pos.top
                    - viewState.scrollPos.y;
    
                    int y2 = pos.top + pos.height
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
            } else if (!viewState.pageMode && !lastMode && viewState.renderer.scaleX != 0 && lastPdfPosition != null) {
    
                pos = viewState.renderer.getPageRect(viewState.currentPage, false);
                
                // The anchor is stored as a fraction of the page, so it survives a zoom. Example:
                // page left 200, width 1000, scroll x 0, touch x 500 gives 0.3 across.
                dragPos = new PointF(((float)(lastPdfPosition.x + viewState.scrollPos.x - pos.left)
                        / pos.width),
                        ((float)(lastPdfPosition.y + viewState.scrollPos.y - pos.top)
                                / pos.height));
            }
    
            viewState.renderer.setViewSize(getWidth(), getHeight());
    
            int w = getWidth();
            int h = getHeight();
            if (viewState.pageMode) {
                viewState.renderer.layoutPageMode(viewState.pageZoom, viewState.currentPage, w, h, viewState.pagesReady, false);
            } else {
                PageRenderer renderer = viewState.renderer;
                renderer.fitPage = false;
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
                              dm.widthPixels, dm.heightPixels, viewState.pageMode);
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
                viewState.scrollPos.x = pos.left + lastPdfPosition.x;
                viewState.scrollPos.y = pos.top + lastPdfPosition.y;
    
            } else if (viewState.pageMode) {
    
                // A pending location wins over every anchor captured before the layout, but only
                // once pages are ready.
                if (viewState.location.page != 0 && viewState.pagesReady) {
                    scrollToLocation();
                } else if (offset != null) {
                    viewState.scrollPos.x = pos.left
                            - offset;
                } else if (scrollToTextBlock != null) {
                    int vOffset = scrollToTextBlock;
                    if (vOffset >= 0) {
                        // A non-negative offset puts the page top back at the same screen y it had
                        // before the layout. A top edge exactly at 0 takes this branch.
                        viewState.scrollPos.y = pos.top
                                - vOffset;
                    } else {
                        // Negative offsets restore the bottom edge. With the stored -200 and view
                        // height 800, the page bottom lands at screen y 600 again, whatever the
                        // new page height is.
                        viewState.scrollPos.y = pos.top + pos.height
                                - vOffset - getViewHeight();
                    }
                } else if(!lastMode){
                    viewState.scrollPos.x = pos.left
                            - viewState.renderer.pageOffsetX;
                    viewState.scrollPos.y = pos.top
                            - viewState.renderer.pageOffsetY;
                }
            } else {
    
                if (viewState.location.page != 0 && viewState.pagesReady) {
                    scrollToLocation();
                } else if (dragPos != null) {
                    if (flags == 1) {
                        // Flag 1 centres the anchored page point in the view instead of keeping it
                        // under the finger.
                        viewState.scrollPos.x = (int) (pos.left + (dragPos.x * pos.width)
                                - w / 2);
                        viewState.scrollPos.y = (int) (pos.top + (dragPos.y * pos.height)
                                - getViewHeight() / 2);
                    } else if (flags == 3) {
                        // Flag 3 keeps the anchored page point under the same screen point.
                        // Continuing the example, after zoom the page has left 400 and width 2000,
                        // so scroll x = 400 + 600 - 500 = 500.
                        viewState.scrollPos.x = (int) (pos.left + (dragPos.x * pos.width) - lastPdfPosition.x);
                        viewState.scrollPos.y = (int) (pos.top + (dragPos.y * pos.height) - lastPdfPosition.y);
                    }
                } else if(lastMode){
                    viewState.scrollPos.x = pos.left
                            - viewState.renderer.pageOffsetX;
                    viewState.scrollPos.y = pos.top
                            - viewState.renderer.pageOffsetY;
                }
                
                
            }
            
            // The active search is repeated and its current match scrolled into view only in page
            // mode or on a mode switch.
            if (findManager.active && findManager.getMatchCount() > 0
                    && (viewState.pageMode || lastMode != viewState.pageMode)) {
                String search = findManager.searchText;
                if (search != null && search.length() > 0) {
                    findManager.search(search);
                    ensureVisible(findManager.getMatch(findManager.matchIndex), false);
                }
            }
            
            if (viewState.ensureVisiblePending) {
                if (viewState.pageMode || lastMode != viewState.pageMode) {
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
            boolean lastMode = viewState.pageMode;
            viewState.pageMode = isPageMode;
    
            if (refreshRender)
                viewState.renderer.clearCache(false);
    
            if (findManager.active && findManager.getMatchCount() > 0
                    && (viewState.pageMode || lastMode != viewState.pageMode)) {
                String search = findManager.searchText;
                if (search != null && search.length() > 0) {
                    findManager.search(search);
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
        if(AnnotationStore.isEnabled() && viewState != null && viewState.document != null && viewState.annotEditable && viewState.document.annotStore != null && viewState.document.annotStore.isModified()){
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
                        // later saves use the stored realPath.
                        if ((extra = ((RenderScreen) context).getIntent()
                                .getStringExtra("local_contenturi_realpath")) != null) {
                            viewState.realPath = extra;
                            ((RenderScreen) context).getIntent().removeExtra("local_contenturi_realpath");
                        }
                        File inResult = new File(viewState.realPath);
                        if (inResult.canWrite()){
                            try{
                                // The save runs with doWrite true and closeDoc false, so the store
                                // is refreshed and the document stays open if an exception aborts
                                // it.
                                saveModifiedAnnots(viewState.realPath, true, false);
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
        scroller.stop();
        SearchManager.getInstance().cancel();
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
    
            viewState.documentLoaded = false; // document no longer loaded
        }
        
        
        if(isExiting){
            // delete temporary folders older than three days
            long currentTimeMillis = System.currentTimeMillis();
            File tempDir = new File(FileUtils.getTempDirPath(context, null));
            if (tempDir.exists()) {
                File[] files = tempDir.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        File file = files[i];
                        // 259200000 ms is 3 × 24 × 3600 × 1000, i.e. three days. Only directories
                        // are removed; plain files are kept.
                        if (file.isDirectory() && currentTimeMillis - file.lastModified() > 259200000L) {
                            FileUtils.deleteDirectory(file);
                        }
                    }
                }
            }
        }
        
        if (isExiting) {
            ((RenderScreen)context).docClosed = true;            
        }
        
        if (isExiting) {
        ActionFrameWorkActivity actionFrameWorkActivity = ((ActionFrameWorkActivity)context);
            // The result is set before the optional interstitial and before finish, so it is in
            // place when the activity ends.
            actionFrameWorkActivity.setResult(Activity.RESULT_OK);
            
            if (FileTypes.shouldShowAds(actionFrameWorkActivity) && 
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && 
                             actionFrameWorkActivity.mMoPubInterstitial != null && 
                             actionFrameWorkActivity.mMoPubInterstitial.isReady()) {
                actionFrameWorkActivity.mMoPubInterstitial.show();
            }
            
            actionFrameWorkActivity.finish();
        }
    }

    
    public void continueTTS() {
        // Speech resumes only when ttsState is 3 and the pages are ready.
        if (ttsState == 3 && viewState.pagesReady) {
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
                                if(!viewState.document.canAddComments()){
                                    AppUtils.showMessageRes(getContext(), R.string.tfp_security_comments, false, false);
                                    return;
                                } else if(viewState.pageMode){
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
}
