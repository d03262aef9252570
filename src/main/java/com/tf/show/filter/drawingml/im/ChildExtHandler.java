/*
 * Writes cx and cy as the width and height of StyleData.childBounds, creating that object if
 * absent.
 */
package com.tf.show.filter.drawingml.im;

import com.tf.drawing.openxml.drawingml.defaultImpl.FloatRectangularBounds;
import com.tf.drawing.openxml.drawingml.simpletypes.DrawingMLSTCoordinate;

import org.xml.sax.Attributes;

/**
 * Reads the extents of a group's child space (chExt), in twips.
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
    // Created lazily so chOff and chExt fill the same bounds object whichever comes first.
    if (data.childBounds == null) {
      data.childBounds = new FloatRectangularBounds();
    }
    // A missing cx or cy reaches DrawingMLSTCoordinate.parse as null; x and y set by
    // ChildOffsetHandler are left as they are.
    data.childBounds.setWidth(DrawingMLSTCoordinate.parse(attributes.getValue("cx")).getFloatValue());
    data.childBounds.setHeight(DrawingMLSTCoordinate.parse(attributes.getValue("cy")).getFloatValue());
  }
}
