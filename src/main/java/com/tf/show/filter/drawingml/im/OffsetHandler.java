/*
 * Sets x and y on the shared bounds from an off element, parsing each attribute as a DrawingML
 * coordinate and storing its float value.
 */
package com.tf.show.filter.drawingml.im;

import com.tf.drawing.openxml.drawingml.defaultImpl.FloatRectangularBounds;
import com.tf.drawing.openxml.drawingml.simpletypes.DrawingMLSTCoordinate;

import org.xml.sax.Attributes;

final class OffsetHandler
  extends ElementHandler
{
  public OffsetHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
  
  @Override
  public final void start(String tagName, Attributes attributes)
  {
    FloatRectangularBounds bounds = getStyleData().bounds;
    // With no bounds object the element has no effect; a missing x or y leaves that coordinate
    // unchanged.
    if (bounds != null) {
      if (attributes.getValue("x") != null) {
        bounds.setX(DrawingMLSTCoordinate.parse(attributes.getValue("x")).getFloatValue());
      }
      
      if (attributes.getValue("y") != null) {
        bounds.setY(DrawingMLSTCoordinate.parse(attributes.getValue("y")).getFloatValue());
      }
    }
  }
}
