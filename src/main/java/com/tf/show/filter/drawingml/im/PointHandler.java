/*
 * While a path command is open, adds each pt element to the shared point list as an unparsed x/y
 * string pair.
 */
package com.tf.show.filter.drawingml.im;

import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTAdjPoint2D;

import org.xml.sax.Attributes;

/**
 * A point (pt x, y: numbers or guide names) of the path command being read.
 */
final class PointHandler
  extends ElementHandler
{
  public PointHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    StyleData data = getStyleData();
    // Outside a moveTo or quadBezTo the list is null, and the point is dropped.
    if (data.pathPoints != null) {
      data.pathPoints.add(new DrawingMLCTAdjPoint2D(attributes.getValue("x"), attributes.getValue("y")));
    }
  }
}
