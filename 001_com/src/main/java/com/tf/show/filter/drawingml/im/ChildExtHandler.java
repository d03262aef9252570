package com.tf.show.filter.drawingml.im;

import com.tf.drawing.openxml.drawingml.defaultImpl.FloatRectangularBounds;

import org.xml.sax.Attributes;

/**
 * Reads the extents of a group's child space (chExt).
 */
final class ChildExtHandler
  extends ElementHandler
{
  public ChildExtHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    StyleData data = getStyleData();
    if (data.childBounds == null) {
      data.childBounds = new FloatRectangularBounds();
    }
    data.childBounds.setWidth(Float.parseFloat(attributes.getValue("cx")));
    data.childBounds.setHeight(Float.parseFloat(attributes.getValue("cy")));
  }
}
