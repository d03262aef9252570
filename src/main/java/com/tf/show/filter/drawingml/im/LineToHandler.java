/*
 * Opens an empty point list in StyleData for the child point handler. At end, turns the first
 * point in that list into a line-to segment of the path being read.
 */
package com.tf.show.filter.drawingml.im;

import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTAdjPoint2D;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTPath2DLineTo;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * A lnTo of the custom geometry's path being read: its point (pt) is read by the PointHandler.
 */
final class LineToHandler
  extends ElementHandler
{
  public LineToHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    getStyleData().pathPoints = new ArrayList<DrawingMLCTAdjPoint2D>();
  }

  @Override
  public final void end(String tagName)
  {
    StyleData data = getStyleData();
    // Any further points are ignored. With no points, or no path being read, no segment is added.
    if (data.currentPath != null && data.pathPoints != null && data.pathPoints.size() >= 1) {
      data.currentPath.add(new DrawingMLCTPath2DLineTo(data.pathPoints.get(0)));
    }
    // Reset to null once the segment is handled.
    data.pathPoints = null;
  }
}
