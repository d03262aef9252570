package com.tf.thinkdroid.pdf.app;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Region;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;
import com.tf.thinkdroid.common.util.ClipboardUtils;
import com.tf.thinkdroid.common.util.FileTypes;
import com.tf.thinkdroid.pdf.blocker.BlockItem;
import com.tf.thinkdroid.pdf.blocker.BlockNode;
import com.tf.thinkdroid.pdf.blocker.Point2;
import com.tf.thinkdroid.pdf.acroform.Annotation2;
import com.tf.thinkdroid.pdf.acroform.AnnotationStore;
import com.tf.thinkdroid.pdf.lib.R;
import com.tf.thinkdroid.pdf.pdf.BadPageNumException;
import com.tf.thinkdroid.pdf.pdf.GotoAction;
import com.tf.thinkdroid.pdf.pdf.NamedAction;
import com.tf.thinkdroid.pdf.render.IntRect;
import com.tf.thinkdroid.pdf.render.PdfPoint;
import java.util.Enumeration;
import java.util.Vector;

public class RenderView extends SurfaceView implements TextToSpeech.OnInitListener , TextToSpeech.OnUtteranceCompletedListener, SurfaceHolder.Callback
{
    // fields
    private Point selectionEnd = new Point();
    private Point selectionStart = new Point();
    private int mode = 0;
    private ScrollController scroller = new ScrollController(this);
    private BlockNode highlight;
    public RenderListener listener;
    PopupBar popupBar;
    protected boolean scrollLocked = false;
    private boolean blinkOn;
    private Point2 textSelection;
    private boolean RenderHelper;
    private boolean forceRedraw = false;
    private int selectionMode = 0;
    private Region selectionRegion;
    private PageBlockList pageCache = new PageBlockList();
    private Point2 findRange;
    private Thread backgroundThread;
    private FindBar findBar;
    private ToolBar toolBar;
    private boolean TouchTracker;
    private int focusedIndex = -1;
    public ToolBase annotHandler;
    RenderState viewState;
    Context context;
    Resources resources;

    // inner classes
    public interface RenderListener
    {
    }
    private final class ViewState
    {

        public boolean animate;
        public int page;
        public PdfPoint position;
        public int zoom;
        public int offset;

        ViewState(int currPage, boolean anim, int level, PdfPoint focus, int vertical)
        {
            position = new PdfPoint();
            page = currPage;
            animate = anim;
            zoom = level;
            position = focus;
            offset = vertical;
        }
    }

    public boolean onTrackballEvent(MotionEvent event)
    {
        // While text-to-speech is active, all trackball input is consumed.
        if(isTTSActive(true))
        {
            return true;
        } 

        if(viewState == null || !viewState.loaded)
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
                    textSelection = viewState.document.selectText(selectionStart, selectionEnd, false, viewState.rightToLeft, false, false, viewState.currentPage);
                // Scrolls the view along with the selection point when it leaves the visible area
                // on either axis.
                if(point.x < 0 || point.x > getWidth())
                    viewState.scrollOffset.x += speedX;
                if(point.y < 0 || point.y > getViewHeight())
                    viewState.scrollOffset.y += speedY;
                scrollPageIntoView(null, false);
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
                            Vector<IntRect> localVector = collectVisibleRects(pageCache.getBlockAt(oldFocus));
                            if (localVector.size() != 0)
                                focusRect = localVector.elementAt(0);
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
                        int prevY = Integer.MAX_VALUE, prevX = Integer.MAX_VALUE;
                        int bestPrev = -1;
                        int bestNext = -1;
                        if(direction == 1 || direction == 3)
                        {
                            for(int k1 = 0; k1 < numBlocks; k1++)
                            {
                                int localCount;
                                if(!isLinkVisible(k1))
                                    continue;
                                // Horizontal moves measure only the first rectangle of each link,
                                // even if the link spans several lines.
                                IntRect rectCandidate = pageCache.getBlockAt(k1).elements.elementAt(0);
                                if(direction == 1)
                                {
                                    localCount = refX0 - (rectCandidate.x + rectCandidate.width);
                                } else
                                {
                                    localCount = rectCandidate.x - refX1;
                                }
                                // The candidate must lie strictly beyond the reference edge in the
                                // swipe direction. Touching or overlapping links are skipped.
                                if(localCount <= 0)
                                    continue;
                                // A candidate that overlaps the reference rectangle vertically
                                // goes into bestPrev. It is ranked only by horizontal distance and
                                // later wins over any off-row candidate.
                                if(rectCandidate.y < refY1 && refY0 < rectCandidate.y + rectCandidate.height)
                                {
                                    if(localCount < prevY )
                                    {
                                        prevY = localCount;
                                        bestPrev = k1;
                                    } 
                                } else
                                {
                                    // A candidate off the reference row is considered only when
                                    // its vertical gap is under half its horizontal distance and
                                    // under 450. Its score is then the distance plus twice the
                                    // gap, so a distance of 100 with a gap of 30 scores 160.
                                    int dy = Math.abs(rectCandidate.y - refY0);
                                    if(dy < localCount / 2 && dy < 450)
                                    {
                                        localCount += 2 * dy;
                                        if(localCount < prevX)
                                        {
                                            prevX = localCount;
                                            bestNext = k1;
                                        }
                                    }
                                }
                            }

                        } else
                        {
                            for(int k1 = 0; k1 < numBlocks; k1++)
                            {
                                Vector<IntRect> localVector1 = collectVisibleRects(pageCache.getBlockAt(k1));
                                int locRects = localVector1.size();
                                if(locRects <= 0)
                                    continue;
                                int delta = Integer.MIN_VALUE;
                                int cv = Integer.MIN_VALUE;
                                IntRect rect = null;
                                // Takes the first visible rectangle of the link that lies past the
                                // reference edge. In right-to-left mode a downward move measures
                                // from the rectangle's bottom and an upward move from the
                                // reference bottom.
                                for(int l = 0; l < locRects; l++)
                                {
                                    rect = localVector1.elementAt(l);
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
                                    if(delta < prevY)
                                    {
                                        prevY = delta;
                                        bestPrev = k1;
                                    }
                                } else if(delta < prevX)
                                {
                                    prevX = delta;
                                    bestNext = k1;
                                }
                            }

                        }
                        // An overlapping candidate always beats a diagonal one, whatever their
                        // distances.
                        if(bestPrev != -1)
                            bestNext = bestPrev;
                        bestpos = bestNext;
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
            return viewState.scrollOffset.x;
        }
        else
            return 0;
    }

    protected int computeHorizontalScrollRange() 
    {
        // Reports 0 until a document is loaded and a renderer exists.
        if (viewState != null && viewState.loaded && (viewState.renderer != null))
        {
            return viewState.renderer.getContentSize().width;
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
            return viewState.scrollOffset.y;
        }
        else
            return 0;
    }

    protected int computeVerticalScrollRange() 
    {
        if (viewState != null && viewState.loaded && viewState.renderer != null)
        {
            return viewState.renderer.getContentSize().height;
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
        boolean flag = TouchTracker && viewState.linksSupported && !viewState.linksCalculated;
        // Runs at most one link search at a time, and only until linksCalculated is set. The cache
        // is cleared first so hasBlocks() stays false while the search runs.
        if (flag && backgroundThread == null)
        {
            pageCache.setBlocks(null);
            backgroundThread = new Thread() 
            {
                public final void run()
                {
                    try 
                    {
                        pageCache.setBlocks(viewState.document.findLinks(viewState.rightToLeft, viewState.currentPage));
                        if (pageCache.hasBlocks() && focusedIndex != -1)
                        {
                            viewState.pdfListener.pdfUpdate(18, viewState.currentPage);
                        }
                        // Set only when findLinks returns normally. After an exception or
                        // OutOfMemoryError, the next call searches again.
                        viewState.linksCalculated = true;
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

        if (blockItem.type == 3)
        {
            if(blockItem.action instanceof NamedAction) {
                NamedAction uriAction = (NamedAction) blockItem.action;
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

                PdfPoint localPdfPoint;
                try
                {
                    // The location uses the page height as y. In PDF coordinates, where y grows
                    // upward, this is the top edge of the page.
                    localPdfPoint = new PdfPoint(0, viewState.document

                            .getPageHeight(targetPage));
                    gotoLocation(targetPage, 9, localPdfPoint, 0, true);
                } 
                catch (BadPageNumException e)
                {
                    e.printStackTrace();
                }
            } 
            else if (blockItem.action instanceof GotoAction)
            {
                GotoDestination p = new GotoDestination((GotoAction)blockItem.action, viewState.document);
                if(p.isValid())
                {
                    gotoLocation(p.getPage(), 9,p.getLocation(), 0, true);
                }
            }
        }
        else if (blockItem.type == 4)
        {
            gotoURI(blockItem.uri);
        }
    }

    private void addAnnotation(int subType, String contents, String title) {
        if (viewState == null || viewState.renderer == null || viewState.document == null)
            return;

        Vector<Integer> yOffsets = null;
        Vector markups = null;
        // A text selection takes precedence over the active tool's geometry when collecting the
        // annotation's markup.
        if (textSelection != null) {
            BlockItem s1 = viewState.document.getSelectionBlock(textSelection, true, false, viewState.currentPage);
            markups = s1.elements;
            yOffsets = s1.yOffsets;
        }
        else {
            switch (annotHandler.getKind()) {
                case 3:
                    Vector<Vector<PdfPoint>> strokes = ((AnnotationState) annotHandler)
                            .strokes;
                    if ((strokes == null) || strokes.isEmpty()) {
                        markups = null;
                    }
                    else {
                        markups = new Vector<Vector<?>>();
                        Enumeration<Vector<PdfPoint>> ee = strokes
                                .elements();
                        while (ee.hasMoreElements()) {
                            markups
                                    .addElement(ee.nextElement());
                        }
                    }
                    break;
                case 1:
                    // A point tool produces a zero-size rectangle at its anchor.
                    Point p1 = ((GestureTool) annotHandler).anchor;
                    markups = new Vector<IntRect>();
                    markups.addElement(new IntRect(p1.x, p1.y, 0, 0));
                    break;
                case 2:
                    IntRect r1 = ((RectTool) annotHandler)
                            .getRect();
                    markups = new Vector<IntRect>();
                    markups.addElement(r1);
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
            int color = AnnotationPrefs.getDefaultColor(getContext());
            switch (subType)
            {
                case 1:
                    color = PreferenceManager.getDefaultSharedPreferences(this.getContext()).getInt("tfp_sticky_note_color", 0xFFFFFF00);
                    break;

                case 2:
                    color = PreferenceManager.getDefaultSharedPreferences(this.getContext()).getInt("tfp_highlight_color", 0xFFFFFF00);
                    break;

                case 7:
                    color = AnnotationPrefs.getTextBoxColor(getContext());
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
                            .getTextBoxLineWidth(getContext()) : subType == 18 ? AnnotationPrefs
                            .getFreehandWidth(getContext()) : AnnotationPrefs
                            .getLineWidth(getContext()), viewState.document.annotations);
            AnnotationStore as = viewState.document.annotations;
            if (AnnotationStore.enabled) {
                Integer key = annot.getPageKey();
                Vector<Annotation2> v = as.pageAnnotations.get(key);
                // emptyList is a shared placeholder, so a fresh vector is stored before the first
                // annotation is added to a page.
                if (v == null || v == as.emptyList) {
                    v = new Vector<Annotation2>();
                    as.pageAnnotations.put(key, v);
                }
                // Each added annotation takes an id one below the previous value of nextId.
                as.nextId--;
                annot.setId(as.nextId);
                annot.markAdded();
                v.addElement(annot);
                as.modified = true;
            }
            annot.setTitle(title);
            // In right-to-left mode the page annotations are refreshed instead of opening an
            // editor for the new shape.
            if (viewState.rightToLeft) {
                viewState.document.updateAnnotations(viewState.currentPage,
                        viewState.renderer.renderScale, viewState.renderer.renderOrigin);
            }
            else if (annot.isShape() && !annot.isLocked()) {
                annotHandler = new AnnotationEditTool(
                        this, annot, true);
                showContextMenu();
            }
        }
        // The page is redrawn even when no annotation was created, which clears the cancelled
        // selection from the screen.
        viewState.renderer.setNeedsRedraw(true);
        viewState.renderer.render(null, viewState.scrollOffset,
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
                && ((this.viewState.renderer.viewFlags & 1) == 1));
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
        return AnnotationPrefs.getFreehandColor(this.getContext());
    }

    public float getFreehandWidth() {
        // Scales the stored width by a fixed factor, so a stored width of 3 gives 12.5.
        return AnnotationPrefs.getFreehandWidth(this.getContext()) * 4.1666665F;
    }

    public void onDrawingPath(AnnotationState s) {
        showContextMenu();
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
                        && !scroller.scrolling)
                    showContextMenu();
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

}
