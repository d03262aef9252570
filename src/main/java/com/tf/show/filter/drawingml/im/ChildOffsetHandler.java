/*
 * Writes x and y as the position of StyleData.childBounds, creating that object if it does not yet
 * exist.
 */
package com.tf.show.filter.drawingml.im;

import com.tf.drawing.openxml.drawingml.defaultImpl.FloatRectangularBounds;
import com.tf.drawing.openxml.drawingml.simpletypes.DrawingMLSTCoordinate;

import org.xml.sax.Attributes;

/**
 * Reads the offset of a group's child space (chOff), in twips.
 */
final class ChildOffsetHandler
  extends ElementHandler
{
  public ChildOffsetHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    StyleData data = getStyleData();
    // Created only when absent, so offset and extent land in one object in either element order.
    if (data.childBounds == null) {
      data.childBounds = new FloatRectangularBounds();
    }
    // A missing x or y is passed to DrawingMLSTCoordinate.parse as null; width and height from
    // ChildExtHandler stay as they are.
    data.childBounds.setX(DrawingMLSTCoordinate.parse(attributes.getValue("x")).getFloatValue());
    data.childBounds.setY(DrawingMLSTCoordinate.parse(attributes.getValue("y")).getFloatValue());
  }
}
