/*
 * Adapts slide shapes to the generic Tracker. It reports a shape's on-screen bounds at the view's
 * zoom, its displayed rotation angle and whether it may be rotated, and finds the shape under a
 * touch point. Hit testing walks the slide's shape list from the last index down and skips ink
 * shapes when ink display is off. Each shape is tested against a padded bounding box, against an
 * outline for two special shape types, or against a clip rectangle stored by the activity. The
 * activity's groupHit flag is cleared at each hit test and set only when the clip-rectangle check
 * matches.
 */
package com.tf.thinkdroid.show.widget.adapter;

import android.content.Context;
import android.graphics.RectF;

import com.tf.common.util.PathUtils;
import com.tf.cvcalc.doc.CVHostControlShape;
import com.tf.drawing.AutoShape;
import com.tf.drawing.CoordinateSpace;
import com.tf.drawing.DrawingObject;
import com.tf.drawing.GroupShape;
import com.tf.drawing.IShape;
import com.tf.drawing.LineFormat;
import com.tf.drawing.RectangularBounds;
import com.tf.drawing.ShapeBounds;
import com.tf.drawing.ShapeRange;
import com.tf.drawing.util.ConnectorRules;
import com.tf.drawing.util.ShapeTransforms;
import com.tf.show.doc.Slide;
import com.tf.show.doc.drawingmodel.ShowMediaShape;
import com.tf.show.doc.table.ShowTableShape;
import com.tf.show.util.ShowUtils2;
import com.tf.thinkdroid.common.widget.track.Tracker;
import com.tf.thinkdroid.drawing.view.StrokeUtil;
import com.tf.thinkdroid.show.ShapeBoundsHelper;
import com.tf.thinkdroid.show.ShowActivity;
import com.tf.thinkdroid.show.ShowPreferences;
import com.tf.thinkdroid.show.ShowUtils;
import com.tf.thinkdroid.show.graphics.TableShapeRenderer;
import com.tf.thinkdroid.show.table.TableRendererCache;
import com.tf.thinkdroid.show.widget.SlideView;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.HashMap;

public final class SlideTrackAdapter implements Tracker.Adapter
{
  /** 슬라이드 뷰 */
  protected SlideView slideView;

  /**
   * 생성자
   */
  public SlideTrackAdapter(SlideView slideView)
  {
    this.slideView = slideView;
  }

  /** {@inheritDoc} */
  @Override
  public final RectF getBounds(Object shape)
  {
      // Bounds come from ShapeBoundsHelper at the current zoom and are filled into a new RectF on
      // each call.
      RectF rect = new RectF();
      slideView.getContext();
      ShapeBoundsHelper.fillBounds((IShape)shape, rect, slideView.zoom);
    return rect;
  }

  /** {@inheritDoc} */
  @Override
  public final float getRotation(Object shape)
  {
    // Flips change the sign of the angle. A rotation of 30 gives -30 with a horizontal flip, -210
    // with a vertical flip, and -150 with both, because the vertical step works on the already
    // negated value.
    IShape s = (IShape)shape;
    float rotate = (float)s.getRotation();
    if (s.isFlipH()) {
      rotate = -rotate;
    }
    if (s.isFlipV()) {
      rotate = -(180 + rotate);
    }
    return rotate;
  }

  /** {@inheritDoc} */
  @Override
  public final boolean isRotatable(Object shape)
  {
    IShape s = (IShape)shape;
    // A group is refused if any shape in its flattened range is a host control or media shape;
    // otherwise the shape's own flag decides.
    if (s instanceof GroupShape) {
        ShapeRange shapeRange = new ShapeRange();
        shapeRange.add(s);

        DrawingObject grouped = ConnectorRules.flatten(shapeRange, true);
        int len = grouped.size();
        for (int i = 0;i < len;i ++) {
          IShape child = grouped.getShapeAt(i);
          if ((child instanceof CVHostControlShape) || (child instanceof ShowMediaShape)) {
            return false;
          }
        }
    }
    return s.isRotateOK();
  }

  /** {@inheritDoc} */
  @Override
  public final Object hitTest(float x, float y)
  {
    Slide slide = slideView.getSlide();
    IShape record = null;
	ShowActivity activity = (ShowActivity) slideView.getContext();
	// Cleared first so a value from an earlier hit test never carries over; only the
	// clip-rectangle checks below set it again.
	activity.getShowState().groupHit = false;
    
	if (slide != null) {
      DrawingObject shapeRange = slide.getShapeList();
      int len = shapeRange.size();
      if (len > 0) {
    	// Ink shapes are skipped unless the ink annotation preference is on.
    	boolean show_ink = ShowPreferences.getShowInkAnnotations(slideView.getContext());
        RectF rect = new RectF();
        // Walks from the last index to the first and stops at the first match, so when shapes
        // overlap, the one latest in the list wins.
        for (int i = len - 1;i >= 0;i--) {
          IShape shape = shapeRange.getShapeAt(i);
          if (show_ink || !shape.isInkType()) {
            // Tables are sized from the renderer's laid-out size rather than only their stored
            // rectangle, so the hit box follows the laid-out table.
            if (shape instanceof ShowTableShape) {
              TableShapeRenderer tableShapeRenderer = TableRendererCache.get((ShowTableShape) shape);
              
              Context context = slideView.getContext();
              ShowTableShape tableShape = (ShowTableShape)shape;
              float scale = slideView.zoom;
              float twips = ShowUtils.twipsToPixels(1);
              // sc converts twips to screen pixels at the current zoom; with an sc of 0.1, a table
              // at x = 1000 twips gets a left edge of 100.
              float sc = scale * twips;

              ShapeBounds tableBounds = tableShape.getBounds();
              float left, top, right, bottom;
              left = top = right = bottom = 0;
              if (tableBounds instanceof RectangularBounds) {
                Rectangle rect2D = ((RectangularBounds)tableBounds).getRect(tableShape);
                left = ((float)rect2D.x * sc);
                top = ((float)rect2D.y * sc);
                
                if (context != null) {
                  // A renderer is built and cached on first use so later hit tests reuse its
                  // layout.
                  if (tableShapeRenderer == null) {
                    tableShapeRenderer = new TableShapeRenderer();
                    tableShapeRenderer.init((ShowActivity) context, tableShape);
                    TableRendererCache.put(tableShape, tableShapeRenderer);
                  }
                  
                  Rectangle cachedRect = tableShapeRenderer.layout.getBounds(tableShape);
                  // Layout width and height are in pixels, so they are turned back into twips
                  // before being added to the stored origin and scaled with the rest.
                  right = (float)(rect2D.x + ShowUtils.pixelsToTwips((float)cachedRect.width)) * sc;
                  bottom = (float)(rect2D.y + ShowUtils.pixelsToTwips((float)cachedRect.height)) * sc;
                  
                } else {
                  // Without a context no renderer can be built, so the stored rectangle's own size
                  // is used.
                  right = (float)((rect2D.x + rect2D.width) * sc);
                  bottom = (float)((rect2D.y + rect2D.height) * sc);  
                }
              } else {
                // Non-rectangular bounds fall back to a fixed square at the origin, 1440 twips on
                // a side, scaled by sc.
                right = bottom = (float)(1440 * sc);
              }

              if (rect == null) {
                rect = new RectF();
              }
              rect.set(left, top, right, bottom);

              // Tables get the same 10 by 10 padding that other shapes get through fillBounds
              // below.
              ShapeBoundsHelper.expandRect(rect, 10, 10);
            } else {
		       ShapeBoundsHelper.fillBounds(slideView.getContext(), shape, rect, slideView.zoom, 10, 10);
            }
            
            // originalRect holds the padded box in java.awt form for the containment tests below.
            Rectangle2D.Float originalRect = new Rectangle2D.Float(rect.left, rect.top, (rect.right - rect.left), (rect.bottom - rect.top));
            Point2D p = new Point2D.Float(x, y);
            // Instead of rotating the box, the touch point is rotated by the negative angle about
            // the box centre, which puts it in the shape's unrotated frame.
            if (shape.getRotation() != 0) {
              AffineTransform transform = AffineTransform.getRotateInstance(Math.toRadians(-shape.getRotation()), originalRect.getCenterX(), originalRect.getCenterY());
              // rotate only point
              Point2D.Float tp = new Point2D.Float();
              transform.transform(p, tp);
              p = tp;
            }
            
            int type = shape.getShapeType();
            // these shape types are hit-tested against their outline
            boolean isSpecialType = type == 20 || type == 32;
            
            // Shapes of the two special types count as hit only near their fill or stroke path,
            // not anywhere in their box.
            if (shape instanceof AutoShape && isSpecialType) {
              AutoShape autoShape = (AutoShape) shape;
              Rectangle r = ShowUtils2.getBoundsRectangle(autoShape);
              // Paths are built in the shape's own rectangle and then moved by the shape's
              // transform about its centre; identity transforms are skipped.
              AffineTransform at = ShapeTransforms.getTransform(autoShape, (float) r.getCenterX(), (float) r.getCenterY());
              
              GeneralPath filledPath = autoShape.getPath().getFillPath(autoShape, r);
              if (filledPath != null && !at.isIdentity()) {
                filledPath.transform(at);
              }

              GeneralPath strokedPath = autoShape.getPath().getStrokePath(autoShape, r);
              if (strokedPath != null && !at.isIdentity()) {
                strokedPath.transform(at);
              }
              
              // Fill and stroke outlines are merged into one path, and each temporary path is
              // handed back to PathUtils once it has been copied or appended.
              GeneralPath shapePath = PathUtils.createPath();
              if (filledPath != null) {
            	
                shapePath = (GeneralPath)filledPath.clone();
                PathUtils.recycle(filledPath);
              }
              
              if (strokedPath != null) {
                shapePath.append(strokedPath, false);
                PathUtils.recycle(strokedPath);
              }
              
              float twips = ShowUtils.twipsToPixels(1);
              // Scales the twip rectangle into a pixel rectangle so CoordinateSpace can map the
              // path from shape space to screen space.
              float sc = slideView.zoom * twips;
            
              Rectangle2D.Float shapeBounds = new Rectangle2D.Float();
              shapeBounds.x = r.x * sc;
              shapeBounds.y = r.y * sc;
              shapeBounds.width = r.width * sc;
              shapeBounds.height = r.height * sc;
            
              CoordinateSpace coordinate = new CoordinateSpace(r);
              GeneralPath path = coordinate.transformPath(shapePath, shapeBounds);
              
              PathUtils.recycle(shapePath);
							
              // The outline is widened by the line width at this scale, and the shape is hit if
              // that area meets a 20 by 20 square centred on the point, which gives a tolerance of
              // 10 on each side.
              java.awt.Shape strokedShape = new java.awt.BasicStroke(StrokeUtil.toStrokeWidth(shape.getLineFormat().getDoubleProperty(LineFormat.WIDTH), sc)).createStrokedShape(path);
	          java.awt.geom.Area hitArea = new java.awt.geom.Area(strokedShape);
              PathUtils.recycle(path);
              
              if (!hitArea.intersects(p.getX() - 10, p.getY() - 10, 20, 20)) {
            	// pass
              } else {
            	  record = shape;
            	  break;
              }
            } else {
              // Other shapes are hit by plain containment in the padded, rotation-corrected box.
              if (originalRect.contains(p.getX(), p.getY())) {
                record = shape;
                break;
              } else 
              {
            	// A point outside the box gets a second chance through the activity's stored clip
            	// rectangles, keyed by shape ID; shapes without an entry are not tested this way.
            	HashMap<Long,RectF> map = activity.shapeBounds;
            	
            	if (shape instanceof GroupShape) {
            		// For a group, each flattened child with a clip entry is tested, and a hit on
            		// any child returns the whole group.
            		DrawingObject grouped = ConnectorRules.flatten(((GroupShape)shape).getChildren(), true);
            		
            		for (int j = 0; j < grouped.size(); j ++) {
            			IShape child = grouped.getShapeAt(j);
            			if (!map.containsKey(child.getShapeID())) {
            				continue;
            			}
            			
            			ShapeBoundsHelper.fillBounds(slideView.getContext(), 
  						          child, rect, slideView.zoom, 10, 10);
						
            			originalRect.setRect(rect.left, rect.top, 
									(rect.right - rect.left), (rect.bottom - rect.top));
            			
		                // compute visible rect
		                RectF clipRect = map.get(child.getShapeID());
		                // The containment test then uses originalRect as left by
		                // computeVisibleRect after it is given the child's padded box and its
		                // stored clip.
		                ShowUtils.computeVisibleRect(slideView, rect, clipRect, originalRect);
		                if (originalRect.contains(p.getX(), p.getY())) {
		                  activity.getShowState().groupHit = true;
		                  // Returns at once without going through record, leaving groupHit set.
		                  return shape;
		                }
            		}
            		
            	} else {
	                // A shape without a stored clip rectangle is skipped and the scan goes on.
	                if (!map.containsKey(shape.getShapeID())) 
	                  continue;
	                
	                // compute visible rect
	                RectF clipRect = map.get(shape.getShapeID());
	                ShowUtils.computeVisibleRect(slideView, rect, clipRect, originalRect);
	                if (originalRect.contains(p.getX(), p.getY()))  {
	                  activity.getShowState().groupHit = true;
	                  return shape;
	                }
            	}
              }
            }
          }
        }
      }
    }

    // Null when the slide is missing or empty, or when no shape matched.
    return record;
  }

  /** {@inheritDoc} */
  @Override
  public final void onMove(Object object, float x, float y)
  {
    // Do nothing.
  }
}
