/*
 * Stores a custom geometry's text rectangle as four unparsed strings in the shared style data.
 */
package com.tf.show.filter.drawingml.im;

import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTGeomRect;

import org.xml.sax.Attributes;

/**
 * The text rectangle of a custom geometry (rect l, t, r, b: numbers or guide names).
 */
final class RectHandler
  extends ElementHandler
{
  public RectHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    StyleData data = getStyleData();
    // Only a rect directly under custGeom counts, and only while paths are being collected. A rect
    // anywhere else is ignored.
    if (data.customPaths != null && getParentTag().equals("custGeom")) {
      data.customTextRect = new DrawingMLCTGeomRect(attributes.getValue("l"), attributes.getValue("t"),
        attributes.getValue("r"), attributes.getValue("b"));
    }
  }
}
