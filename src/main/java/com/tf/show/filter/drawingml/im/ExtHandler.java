/*
 * Writes the width and height of an ext element into the bounds held in StyleData, but only when
 * the ext sits directly inside an xfrm.
 */
package com.tf.show.filter.drawingml.im;

import com.tf.drawing.openxml.drawingml.defaultImpl.FloatRectangularBounds;
import com.tf.drawing.openxml.drawingml.simpletypes.DrawingMLSTCoordinate;

import org.xml.sax.Attributes;

/**
 * Reads the extents (cx, cy), in twips of the bounds an xfrm is read into.
 */
final class ExtHandler
  extends ElementHandler
{
  public ExtHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    FloatRectangularBounds bounds = getStyleData().bounds;
    // With no bounds being read, or with a parent other than xfrm, the element changes nothing.
    if (bounds != null && getParentTag().equals("xfrm")) {
      // Each extent is set on its own, so a missing cx or cy leaves that dimension as it was.
      if (attributes.getValue("cx") != null) {
        bounds.setWidth(DrawingMLSTCoordinate.parse(attributes.getValue("cx")).getFloatValue());
      }
      if (attributes.getValue("cy") != null) {
        bounds.setHeight(DrawingMLSTCoordinate.parse(attributes.getValue("cy")).getFloatValue());
      }
    }
  }
}
