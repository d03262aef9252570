/*
 * Turns renderer callbacks into UI work: pdfUpdate packs a type and an argument into a Message for
 * this handler, and handleMessage runs them on the looper of the thread that built the handler.
 * handleMessage drops page-bound types meant for another page, cuts error types short while
 * switching is set, then dispatches on type. Type 3 builds the PageRenderer if there is none,
 * marks the document opened and goes to the current page; the other types, apart from errors and
 * progress, are acted on only after that. Every step reads and writes the shared RenderState and
 * calls back into RenderView.
 */
package com.tf.thinkdroid.pdf.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;

import com.tf.thinkdroid.common.util.IntentUtils;
import com.tf.thinkdroid.common.util.SearchViewUtil;
import com.tf.thinkdroid.pdf.lib.R;
import com.tf.thinkdroid.pdf.render.IntRect;
import com.tf.thinkdroid.pdf.render.PageAnnotation2;
import com.tf.thinkdroid.pdf.render.PageRenderer;
import com.tf.thinkdroid.pdf.render.PdfRenderListener;

import java.util.Vector;

/**
 * This handler receives a message from pdf renderer thread and handles the message. 
 */
public final class PageHandler extends Handler implements PdfRenderListener
{
    /**
     * Set by the first type 15 or 9 message and never cleared here, so the page toast appears once
     * per handler.
     */
    private boolean toastShown = false;
    /**
     * Time in ms of the last throttled redraw during type 6 progress; starts at 0, so the first
     * progress message always redraws.
     */
    private long lastRedrawTime;
    /**
     * Not set in this class; while true, types 1, 4, 5, 14 and 20 never reach the main dispatch.
     */
    boolean switching = false;
    RenderState state;
    RenderView view;
    
    RenderScreen.ErrorListener pageListener;

    public PageHandler(RenderView view, RenderState state)
    {
    	this.view = view;
        this.state = state;
    }

    /**
     * Handles the message from pdf renderer thread.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public final void handleMessage(Message msg)
    {
        if (msg == null)
        {
            return;
        }
        
        int type = msg.arg1;
        int arg = msg.arg2;
        // For these types arg carries a page number. Example: arg 3 while currentPage is 5, so the
        // message is dropped.
        if (type == 10 ||
            type == 15 ||
            type == 7 ||
            type == 9 ||
            type == 17 ||
            type == 18 ||
            type == 18 ||
            type == 12)
        {
			if (arg != state.currentPage) // not for this page
			{
				return;
			}
        }
                
        // handling switching page's failure case
        if(switching)
        {
        	// During a switch, type 1 marks the load as failed and 5 and 14 reset the renderer,
        	// but no error screen or message is shown; 4 and 20 are ignored.
        	if(type == 1)
        	{
        		state.loadFailed = true;
        		view.updateProgress(-1);
                view.invalidate();
        	}
        	else if(type == 4 || type == 20)
        	{
        		// ignores
        	}
        	else if(type == 5)
        	{
        		state.renderer.reset(true);
        		view.updateProgress(-1);
                view.invalidate();
        	}
        	else if(type == 14)
        	{
        		state.renderer.reset(true);
        		view.updateProgress(-1);
                view.invalidate();
        	}
        }
        
        // Returns for the same types so that the main dispatch below does not handle them a second
        // time.
        if(switching)
        {
        	if(type == 1)
        	{
        		return;
        	}
        	else if(type == 4 || type == 20)
        	{
        		return;
        	}
        	else if(type == 5)
        	{
        		return;
        	}
        	else if(type == 14)
        	{
        		return;
        	}
        }        
                
        try{
            if (type == 1) // can't read this file type
            {
                state.loadFailed = true;
        		view.updateProgress(-1);
                Context context = view.getContext();
                // For kind 1, arg is a string resource id.
                final String text = view.getContext().getResources().getString(arg);
                
                // The error screen is started for a result with request code 4097.
                IntentUtils.startActivityForResult((Activity)view.getContext(),
                        IntentUtils.createErrorIntent(context.getString(R.string.tfp_app_name), text, null, context), 4097);
                
                view.invalidate();
            }
            else if (type == 4)
            {
            	view.getContext();
				AppUtils.showZoomDialog(view);
            }
            else if (type == 20) {
            	AppUtils.showMessageRes(view.getContext(), R.string.password_Incorrect, true, true);
            }
            else if(type == 5)
            {
        		state.renderer.reset(true);
            	view.updateProgress(-1);
                AppUtils.showMessageRes(view.getContext(), R.string.tfp_err_loading_page, false, false);
                view.invalidate();
            }
            else if(type == 14)
            {
            	state.renderer.reset(true);
                view.updateProgress(-1);
                AppUtils.showMessageRes(view.getContext(), R.string.tfp_err_out_of_memory, true, false);
                view.invalidate();
            }
            else if (type == 2)
            {
            	// Only arg 0 starts the progress display; other values of this type are ignored.
            	if(arg == 0)
            	{
    				// loading progress begins
            		view.updateProgress(0);
            	}
            }
            else if (type == 6)
            {
            	// Progress is always updated, but the page is redrawn at most once every 500 ms.
            	// Example: last redraw at 1000 ms, messages at 1400 (diff 400, skipped) and 1600
            	// (diff 600, redrawn, time now 1600).
            	view.updateProgress(arg);
				if (!state.reflowMode)
				{
					if (view.getFindManager().searching
							|| state.renderer.loadState == 1) {
						// skip redraw while a search is running
					} else {
						long now = System.currentTimeMillis();
						if (now - lastRedrawTime > 500)
						// after half a second, update again
						{
							lastRedrawTime = now;
							state.renderer.reset(false);
							// Documents that draw themselves need only an invalidate; the others
							// are re-rendered through the renderer.
							if (!state.document.drawsDirectly()) {
								state.renderer.render(null, state.scrollPos,
										null, true, false);
							} else {
								view.invalidate();
							}
						}
					}
				}
            }
            else if (type == 7)
            {
            	// reset last redraw time to 0, so we don't jump onto last update
            	lastRedrawTime = 0;
            	if(!state.reflowMode && state.document.drawsDirectly())
            	{
            		state.renderer.reset(false);
            		view.invalidate();
            	}
            }
            else if (type == 3) // minimal init
            {
                // The file is added to the recent list only when requested and a path is known.
                if(state.addToRecent && state.filePath != null)
                {
                    // add to recent list one more time
                    Context context = view.getContext();
                    RecentDocs.add(RecentDocs.getInstance(context), state.filePath);
                }
                
                // The renderer is built once, on the first type 3; later type 3 messages reuse it.
                if(state.renderer == null)
                {              
                    android.graphics.Point resolution = new android.graphics.Point();
			        Display display = ((Activity)view.getContext()).getWindowManager().getDefaultDisplay();
			        
			        // On API 17 and later getRealSize gives the full display size; older releases
			        // fall back to the metrics size.
			        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			        {
			        	display.getRealSize(resolution);
			        }
			        else
			        {
			            DisplayMetrics metrics = new DisplayMetrics();
			            display.getMetrics(metrics);
			           
			            resolution.x = metrics.widthPixels;
			            resolution.y = metrics.heightPixels;
			            
			            // a reported height of 1232 is corrected to 1280
			            if(resolution.y == 1232){
			            	resolution.y = 1280; 
			            }
			        }
                    
                    // This handler is passed as the render listener, so the renderer's pdfUpdate
                    // calls come back to handleMessage.
                    state.renderer = new PageRenderer(this, state.document, resolution.x, 
                          resolution.y, view.getScreenDPI(), view.getScrollbarWH(), 
                          state.colorMode, state.layoutMode, state.scrollMode, view.getBackgroundColor(), 
                          view.getBackgroundDrawable(), 0);
                    
                    state.renderer.setViewSize(view.getWidth(), view.getHeight());
                }
                
                state.opened = true; // makes the doc finished
                
                // Falls back to page 1 when currentPage is 0 or negative.
                int page = (state.currentPage > 0) ? state.currentPage : 1;
                if(state.renderer != null)
                	state.zoomLevel = view.getOrientationZoomLevel();
                
                view.gotoPage(page, null, true, true);
                
                ((Activity)view.getContext()).invalidateOptionsMenu();
            }
            else if (state.opened) // don't change these values before the doc is initialized
            {
                // Every type below is ignored until type 3 has set opened.
                if (type == 10)
                {
                    // Also stops the text request at the end of the type 15/9 branch for later
                    // messages.
                    state.pageLoaded = true;
                	if(!state.reflowMode)
                	{
	    				// Normal mode scrolls to the stored location and refreshes speech and
	    				// links; reflow mode recomputes the view at reflowZoom and renders again
	    				// from scratch.
	    				view.scrollToLocation();
						view.continueTTS();
						view.calcLinks();
                	}
                	else
                	{
                		view.calcView(true, state.reflowZoom, null, 0);
                		state.renderer.reset(true);
						state.renderer.render(null, state.scrollPos, view.getPageMsg(), true, false);
					}
					
                    TextFinder finder = view.getFindManager();
                    // A stale search on this page is resumed; a search running on another page is
                    // restarted with the same text, direction 1 by findNext and 2 by findAll. A
                    // null search text ends handling here.
                    if (finder.resultsStale && finder.pageIndex == state.currentPage)
                    {
                    	finder.resumeSearch();
                    }
                    else if (finder.searching && finder.pageIndex != state.currentPage)
                    {
                    	String resetSearch = finder.searchText;
                    	
                    	if(resetSearch == null)
                    	{
                    		return;
                    	}
                    	
                    	if(finder.direction == 1)
                        {
                    		finder.findNext(resetSearch);
                        }
                        else if(finder.direction == 2)
                        {
                        	finder.findAll(resetSearch);
                        }
                    }
                }
                else if (type == 15 || type == 9)
                {
                    view.updatePageListener();
                    
                    // Searching is allowed again once pages are ready or rendered.
                    SearchViewUtil.setMenuItemEnabled(RenderScreen.searchMenuItem, true);
                    
                    if (!toastShown)
                    {
                    	// The toast shows the page under the current scroll position.
                    	int first = state.renderer.getPageAt(state.scrollPos);
                        view.updatePageToast(first);
                        toastShown = true;
                    }
                    
                    if(type == 15)
                    {
                    	state.pagesReady = true;
                    }
                    
                    if (type == 9)
                    {
                        state.pageRendered = true;
                    }
                    
                    view.updateProgress(100);
                    
                    Vector<PageAnnotation2> pAnnot = state.document.annotationStore.getRenderables(state.currentPage);
					int annotCnt = (pAnnot == null) ? 0 : pAnnot.size(); 
					boolean withReload = false;
					
					// Any one of these forces a reload. pageRendered stays true after the first
					// type 9, so from then on every type 15 or 9 message reloads.
					if(view.getFindManager().searching || state.document.annotationStore.isDirty()
							|| state.document.annotationStore.hasVisible(state.currentPage) || state.pageRendered)
					{
						withReload = true;
					}
					
					// Renders again when reloading, when the page has more renderable annotations
					// than the renderer counted, or when the view shows annotations; the renderer
					// is reset only if SearchManager reports the page as changed.
					if(withReload || annotCnt > state.renderer.annotationCount
					 || view.areAnnotationsVisible(state.currentPage))
					{
						if(SearchManager.getInstance().isPageChanged(state.currentPage))
						{
							state.renderer.reset(withReload);
						}
				        
						state.renderer.render(null, state.scrollPos,
						                    			    view.getPageMsg(), true, false);
					}
				
					if (type == 15)
					{
						DisplayMetrics metrics = new DisplayMetrics();
				        Display display = ((Activity) view.getContext()).getWindowManager().getDefaultDisplay();
				        display.getMetrics(metrics);
	                    // Only for type 15: the document's block data is updated with the
	                    // renderer's current offsets.
	                    state.document.updateBlock(state.currentPage,
	                    		  state.renderer.offsetX, state.renderer.offsetY);
					}
                    
                	// Text for the page is requested only while no type 10 has arrived yet.
                	if(!state.pageLoaded){
                		state.document.requestText(state.currentPage, state.reflowMode);
                	}
                }
                else if (type == 16) // for scrollview updates, just postinvalidate
                {
                	if(!state.reflowMode)
                	{
                		boolean result = true;
                		// For another page, repaint only if its rectangle overlaps the viewport
                		// along the layout's axis. Example, horizontal: viewport x 0, width 1000;
                		// a page at x 1200 is to the right, so no repaint; a page at x 900
                		// overlaps, so it is repainted.
                		if(arg != state.renderer.currentPage){
                			IntRect base = new IntRect(state.renderer.origin.x,
                					state.renderer.origin.y, state.renderer.viewportWidth, state.renderer.viewportHeight);
                			IntRect chk;
                			chk = state.renderer.getPageRect(arg, false);
                			
                			result = false;
                			
                			if(!state.renderer.isVerticalLayout()){
                				if(chk.x > (base.x + base.width)
                						||chk.x + chk.width < base.x){
                				}else{
                					result = true;
                				}
                			}else{
                				if(chk.y > (base.y + base.height)
                						||chk.y + chk.height < base.y){
                				}else{
                					result = true;
                				}
                			}
                		}
                		
                		if(result){
		                    // Marks which page to redraw before the reset and the posted
		                    // invalidate.
		                    state.renderer.invalidatedPage = arg;
		                    state.renderer.reset(true);
		                    view.postInvalidate();
                		}
                	}
                	
                	// Sibling views are refreshed in both normal and reflow mode.
                	view.updateSiblingViews(true);
                }
                else if (type == 12)
                {
                	view.invalidate();
                }
                else if (type == 17)
                {
                	// Links can be computed once the page text is ready.
                	state.textInitialized = true;
                	view.calcLinks();
                }
                else if (type == 18)
                {
                	view.invalidate();
                }
                else if (type == 19)
                {
                	view.updateSiblingViews(true);
                }
            }
        }
        catch(OutOfMemoryError e)
        {
        	// Any failure during dispatch marks the load as failed, clears progress and shows a
        	// message; out of memory gets its own text.
        	state.loadFailed = true;
        	view.updateProgress(-1);
        	AppUtils.showMessageRes(view.getContext(), R.string.tfp_err_out_of_memory, false, false);
        	view.invalidate();
        	return;
        }
        catch(Exception e)
        {
        	state.loadFailed = true;
        	view.updateProgress(-1);
        	AppUtils.showMessageRes(view.getContext(), R.string.tfp_err_loading_page, false, false);
        	view.invalidate();
        }
    }
    
    /**
     * Callback from the renderer; handleMessage reads only arg1 and arg2, not what. Nothing is
     * sent once view is null.
     */
    public final void pdfUpdate(int type, int arg) {
    	if(view != null) {
	    	Message msg = new Message();
	        msg.what = 1;
	        msg.arg1 = type;
	        msg.arg2 = arg;
	        sendMessage(msg);
    	}
    }
    
    /**
     * True only when a renderer exists and its closing flag is set; the renderer can use this to
     * stop work.
     */
    public final boolean pdfCancelled() {
    	if(state != null) {
    		return state.renderer != null && state.renderer.closing;
    	}
    	return false;
    }
}
