/*
 * Gathers the points that child elements add to StyleData.pathPoints between start and end, then
 * appends them as one cubic curve to the current path.
 */
package com.tf.show.filter.drawingml.im;

import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTAdjPoint2D;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTPath2DCubicBezierTo;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * A curve (cubicBezTo) of the custom geometry's path being read: its control and end points (pt) are read by the PointHandler.
 */
final class CubicBezierToHandler
  extends ElementHandler
{
  public CubicBezierToHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    // A fresh list at start keeps points from an earlier curve out of this one.
    getStyleData().pathPoints = new ArrayList<DrawingMLCTAdjPoint2D>();
  }

  @Override
  public final void end(String tagName)
  {
    StyleData data = getStyleData();
    // Without a current path the gathered points are dropped; the curve gets its own copy of the
    // list's entries.
    if (data.currentPath != null && data.pathPoints != null) {
      DrawingMLCTPath2DCubicBezierTo curve = new DrawingMLCTPath2DCubicBezierTo();
      curve.pts.addAll(data.pathPoints);
      data.currentPath.add(curve);
    }
    // Cleared so the list is not reused once the curve is built or dropped.
    data.pathPoints = null;
  }
}
