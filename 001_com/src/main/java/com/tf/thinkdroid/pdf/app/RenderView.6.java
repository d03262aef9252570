package com.tf.thinkdroid.pdf.app;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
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
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import com.tf.thinkdroid.common.util.DrawMonitor;
import com.tf.thinkdroid.common.util.FileTypes;
import com.tf.thinkdroid.pdf.blocker.BlockItem;
import com.tf.thinkdroid.pdf.blocker.BlockNode;
import com.tf.thinkdroid.pdf.blocker.Point2;
import com.tf.thinkdroid.pdf.lib.R;
import com.tf.thinkdroid.pdf.render.IntRect;
import com.tf.thinkdroid.pdf.render.PageRenderer2;
import com.tf.thinkdroid.pdf.render.PdfPoint;
import java.util.Enumeration;

/**
 * A surface view that draws PDF pages with annotations, find and TTS highlights, text selection
 * handles, a page-curl animation and scroll bars.
 */
public class RenderView extends SurfaceView implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener, SurfaceHolder.Callback {
  /**
   * Holds a page, zoom, offset, animate flag and position. The constructor keeps the given
   * position object itself, so later changes to it are seen here.
   */
  private final class ViewState {
    public PdfPoint position = new PdfPoint();

    /**
     * The page to be viewed.
     */
    public int page;

    /**
     * Whether the paging is animated.
     */
    public boolean animate;

    /**
     * The zoom level to be used.
     */
    public int zoom;

    /**
     * The offset of the main view.
     */
    public int offset;

    ViewState(int page, boolean animate, int zoom, PdfPoint position, int offset) {
      this.page = page;
      this.animate = animate;
      this.zoom = zoom;
      this.position = position;
      this.offset = offset;
    }
  }

  public ToolBase annotHandler;
  private com.tf.thinkdroid.pdf.app.TextFinder findManager;

  /**
   * The context.
   */
  Context context;
  Resources resources;


  DocumentState viewState;

  private boolean animating;
  private int focusedIndex = -1;
  private boolean blinkOn;

  // For the word selection
  private Bitmap startHandle;
  private Bitmap endHandle;
  private Point selectionEnd = new Point();
  private BlockNode highlight;

  private Point2 textSelection;
  private Point2 findRange;
  private int selectionMode = 0;
  private Region selectionRegion;

  private PageBlockList pageCache = new PageBlockList();

  // For FindText
  private int findColor = 0xc000;


  private boolean forceRedraw = false;

  private int mode = 0;

  // for Animation
  private int gestureMode = 0x00;
  private RectF animRect;
  private Bitmap backBitmap;
  private Bitmap bitmapFront;
  private Point animPoint = new Point();
  private Point curlOrigin2 = new Point();
  private ScrollController scroller = new ScrollController(this);
  private boolean drawScrollBars = false;
  private boolean fullScreenMode = false;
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
      boolean showAnnots = AnnotationPrefs.isAnnotationVisible(context) && !viewState.briefView;
      PageRenderer2 renderer = viewState.renderer;
      // Toggling annotation visibility marks the whole view dirty so the renderer repaints every
      // page area.
      if (renderer.annotsShown != showAnnots) {
        renderer.dirtyRects.addElement(new IntRect(0, 0, renderer.viewWidth, renderer.viewHeight));
        renderer.annotsShown = showAnnots;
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
            viewState.position.x - targetPageRectBeforeResize.x,
            viewState.position.y - targetPageRectBeforeResize.y);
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
        if(viewState.briefView) {
          zoom = viewState.briefViewZoom; // briefViewZoom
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
        calcView(viewState.briefView, zoom, null, 0);

        // refreshes view position
        if (viewState.renderer.pageAt((PdfPoint)null) != viewState.currentPage) {
          IntRect rc = viewState.renderer.getPageRect(viewState.currentPage, false);
          viewState.position.x = rc.x + rc.width / 2 - getWidth() / 2;
          viewState.position.y = rc.y + rc.height / 2 - getViewHeight() / 2;
        } else if(viewState.briefView && sizeChanged) {
          //brief view approach
          IntRect targetPageRect = viewState.renderer.getPageRect(viewState.currentPage, false);
          if(isPdfReady()) {
            // The long cast keeps width times offset from overflowing int before the divide. The
            // new x keeps the same fraction across the page: old width 1000, offset 250, new width
            // 1200 gives 300 past the new left edge.
            viewState.position.x = targetPageRect.x + (int)(((long)targetPageRect.width * offsetInTargetPageBeforeResize.x) / targetPageRectBeforeResize.width);
            viewState.position.y = 0;
          } else {
            viewState.position.x = 0;
            viewState.position.y = targetPageRect.y + (int)(((long)targetPageRect.height * offsetInTargetPageBeforeResize.y) / targetPageRectBeforeResize.height);
          }
        }
        // ensures position validity.
        clampScrollPosition(null, false);
      }

      // Draws basic contents
      boolean showContents = !fullScreenMode && gestureMode==0 && (viewState.briefView || viewState.showAllContent || viewState.blockSource.isPageReady(viewState.currentPage) || !viewState.blockSource.isLoading());
      // While the curl animates, page contents are drawn only in brief view.
      if(animating) showContents = viewState.briefView;
      contMode = scroller.active && inContinuousViewMode();
      viewState.renderer.draw(canvas, viewState.position, getPageMsg(), showContents, contMode);
      RenderScreen rs = (RenderScreen)context;
      // The scroll indicator is refreshed only in the "cont" view mode, during continuous
      // scrolling with scroll bars or in brief view.
      if(rs != null && rs.scrollIndicator != null && (contMode && drawScrollBars || viewState.briefView) && AnnotationPrefs.getViewMode(context).equalsIgnoreCase("cont")){
        rs.scrollIndicator.invalidate();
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
          drawHighlight(canvas, item, findColor, i == index);
        }
      } else if(findRange != null && viewState != null) {
        // When no search is running, only the single find range is highlighted, and only if it
        // resolves to an item.
        BlockItem item = viewState.blockSource.findItem(findRange, false, viewState.briefView, mode, true);
        if(item != null) {
          drawHighlight(canvas, item, findColor, true);
        }
      }

      // Draw TTS highlight
      int ttsFocus = focusedIndex;
      boolean ttsBlink = blinkOn;
      if (pageCache.hasBlocks()&& ttsFocus!=-1) {
        drawHighlight(canvas, pageCache.getBlockAt(ttsFocus), 0xE77921, ttsBlink);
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
              viewState.briefView ? new IntRect(highlight.innerLeft,
                  highlight.innerTop, highlight.innerRight
                      - highlight.innerLeft, highlight.innerBottom
                      - highlight.innerTop) : new IntRect(highlight.left,
                          highlight.top, highlight.right - highlight.left,
                          highlight.bottom - highlight.top);
          canvas.drawRect(this.getScreenRect(viewState.currentPage, rect), highlightPaint);
        } else if (textSelection != null) {
          BlockItem item =
              viewState.blockSource.getItem(textSelection, false,
                  viewState.briefView, viewState.currentPage);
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
                int y = (int)(this.getScreenDPI()/24);

                // draw a edge of leftupper
                Paint leftUpperPaint = new Paint();
                leftUpperPaint.setStyle(Paint.Style.FILL);
                leftUpperPaint.setColor(0xffff9900);
                Point leftUpperSpotNodeRect;
                IntRect head = (IntRect) item.elements.firstElement();

                // A zero first y offset, or brief view, draws the edge as a vertical bar.
                // Otherwise it is a horizontal bar with the knob placed to its right.
                if(viewState.briefView || item.yOffsets.firstElement().intValue() == 0){ //Horizontal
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
                IntRect tail = (IntRect) item.elements.lastElement();
                if(viewState.briefView || item.yOffsets.lastElement().intValue() == 0){ //Horizontal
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
            viewState.requester.pdfUpdate(3, 0);
          } else {
            loadDoc(viewState.filePath, viewState.password);
          }
        } else if(viewState.loadFailed) {
          PageRenderer2.drawMessage(canvas, rc, resources.getString(R.string.tfp_msg_err_loading_file));
        }
      }
    }

    // draw scrollbars
    if(!drawScrollBars){
      onDrawScrollBars(canvas);
    }
  }
}
