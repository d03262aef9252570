package com.tf.thinkdroid.pdf.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.speech.tts.TextToSpeech;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import com.tf.thinkdroid.common.util.LocaleUtils;
import com.tf.thinkdroid.pdf.blocker.BlockItem;
import com.tf.thinkdroid.pdf.blocker.PageBlocker;
import com.tf.thinkdroid.pdf.blocker.Point2;
import com.tf.thinkdroid.pdf.lib.R;
import com.tf.thinkdroid.pdf.pdf.PdfDocument3;
import com.tf.thinkdroid.pdf.render.IntRect;
import com.tf.thinkdroid.pdf.render.PdfPoint;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RenderView extends SurfaceView implements TextToSpeech.OnInitListener,
    TextToSpeech.OnUtteranceCompletedListener, SurfaceHolder.Callback {
    
    public interface RenderListener {
    }
    
    Context context;
    private Point2 findRange;
    
    private boolean loadPending, redrawPending;
    private boolean forceRedraw = false;

    private int findColor = 49152, mode = 0;
    
    private ScrollController scroller = new ScrollController(this);
    
    RenderState viewState;
    public ToolBase annotHandler;
    
    Resources resources;
    
    private boolean pageToastEnabled = true;
    private boolean showZoomToast = true;
    
    private boolean ignoreTouch = false;
    
    private final class ViewState {
        public int page, zoom, offset;
        public boolean animate;
        public PdfPoint position = new PdfPoint();
        
        ViewState( int page, boolean animate, int zoom, PdfPoint position,
                   int yOffset ) {
            this.page = page;
            this.animate = animate;
            this.zoom = zoom;
            this.position = position;
            offset = yOffset;
        }
    }
    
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
        IntRect pageRect = viewState.renderer.getPageRect(viewState.page, false);
        
        if (type == 1 || type == 7 || type == 4) {
            IntRect objRect = (IntRect)viewState.location.target;
            if (viewState.readMode) {
                Vector<IntRect> objs = new Vector<IntRect>();
                objs.add(objRect);
                BlockItem endItem = null;
                // In read mode only types 4 and 1 look up a block. Type 7 leaves endItem null, so
                // it does not scroll there.
                if (type == 4) {
                    endItem = viewState.document.getBlock(objs, false, viewState.readMode, viewState.page);
                } else if(type == 1) {
                    endItem = viewState.document.getFirstBlock(objs, viewState.readMode, viewState.page);
                }
                
                if(endItem != null && endItem.rects != null) {
                    Rect endRect = getScreenRect(viewState.page, endItem.rects.firstElement());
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
                Point target = getScreenPoint(viewState.page, objRect.x, objRect.y);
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
            PdfDocument3 doc = viewState.document;
            PageBlocker blocker = doc.textLayer.getBlocker(viewState.page);
            PdfPoint loc;
            // Without a blocker, or (for type 9) without a range at the point, the page origin is
            // used. Otherwise only the first rectangle counts.
            if (blocker != null) {
                IntRect r = (IntRect)PageBlocker.toRects(blocker.getBlocks(), charRange.x, charRange.y, viewState.readMode).elementAt(0);
                loc = new PdfPoint(r.x, r.y) ;
            } else {
                loc = new PdfPoint();
            }
            
            if (viewState.readMode) {
                if (isDocumentBusy())
                    viewState.scrollPos.y = pageRect.y + loc.y;
                else
                    viewState.scrollPos.x = pageRect.x + loc.x;
            } else {
                Point target = getScreenPoint(viewState.page, loc.x, loc.y);
                scrollDelta(target.x, target.y, 0);
            }
        } else if (type == 9) {
            PdfPoint pos = (PdfPoint)viewState.location.target;
            PdfPoint loc = viewState.document.toTextPoint(pos.x, pos.y, viewState.page);
            
            if (viewState.readMode) {
                PdfDocument3 doc = viewState.document;
                PageBlocker blocker = doc.textLayer.getBlocker(viewState.page);
                PdfPoint offset;
                if (blocker != null) {
                    Vector blocks = blocker.getBlocks();
                    Point2 range = blocker.getRangeAt(loc.x, loc.y);
                    if (range != null) {
                        IntRect r = (IntRect)PageBlocker.toRects(blocks, range.x, range.y, true).elementAt(0);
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
                Point target = getScreenPoint(viewState.page, loc.x, loc.y);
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
            String text = viewState.document.getPageText(viewState.page);
            // mode here holds the page being searched, and the same value is handed to
            // textLayer.findPage.
            mode = viewState.page;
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
                        BlockItem item = viewState.document.getRangeBlock(range, false, viewState.readMode, viewState.page, true);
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
        
        if (viewState != null && !viewState.readMode && viewState.renderer != null) {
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
                    if(apage < viewState.page) {
                        dx = deltaRight;
                    } else if(apage > viewState.page) {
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
                    if(apage < viewState.page) {
                        dy = deltaBottom;
                    } else if(apage > viewState.page) {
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
            if (apage != viewState.page) {
                dx = viewState.scrollPos.x - area.x + viewState.renderer.pageGapX;
                dy = viewState.scrollPos.y - area.y + viewState.renderer.pageGapY;
            }
        }

        if (dx != 0 || dy != 0) {
            if (changeMode) {
                // Animated moves are refused while the scroller is running, and false is returned
                // then. Setting loadPending makes clampScrollPosition skip its LTR scroller bounds
                // until it is cleared.
                if (scroller.running) 
                    return false;
                scroller.start(dx, dy, 10);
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
        // readZoom.
        cancelSelection(false);

        resetMode(false);
        
        if (!mode) {
            viewState.zoom = Math.max(getScrollAnchor(), viewState.renderer.getMinZoom());
        }
        calcView(mode, mode ? viewState.readZoom : viewState.zoom, null, 0);
        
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
            mode = viewState.readMode;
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
            if (page != viewState.page) {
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
        boolean isReadMode = (viewState != null) ? viewState.readMode : false;
        int mode;
        // layout flags understood by the renderer
        if (AnnotationPrefs.getViewMode(context).equalsIgnoreCase("cont") 
            && !isReadMode) {
            mode = 131073;
        } else if (AnnotationPrefs.getViewMode(context).equalsIgnoreCase("horz")) {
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
        if(viewState.readMode && !checkHasText(viewState.page)) return;

        int zoom = 0;
        if(viewState.readMode) zoom = viewState.readZoom;
        else zoom = getScrollAnchor();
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
                IntRect firstRect = viewState.renderer.getPageRect(viewState.page, false);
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
                IntRect firstRect = viewState.renderer.getPageRect(viewState.page, false);
                if (firstRect.height < vh) {
                    miny = (getHeight() - vh)/2;
                    maxy = (getHeight() - vh)/2;
                } else {
                    miny = firstRect.y - viewState.renderer.pageGapY;
                    maxy = firstRect.y + firstRect.height  + viewState.renderer.pageGapY + 4 - vh;
                }
                
                if (scroller.running) {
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
    

}
