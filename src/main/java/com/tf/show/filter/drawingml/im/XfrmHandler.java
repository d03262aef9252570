/*
 * Puts a fresh, empty bounds object in StyleData in place of any earlier one, so only this xfrm's
 * off and ext reach the shape when spPr or grpSpPr ends. Turn and flips are set at the same time.
 */
package com.tf.show.filter.drawingml.im;

import com.tf.drawing.openxml.drawingml.defaultImpl.FloatRectangularBounds;

import org.xml.sax.Attributes;

/**
 * Starts the bounds an xfrm is read into, with its turn and flips; off and ext fill them in. A txXfrm is left alone.
 */
final class XfrmHandler
  extends ElementHandler
{
  public XfrmHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    if (!tagName.equals("xfrm")) {
      return;
    }
    StyleData data = getStyleData();
    data.bounds = new FloatRectangularBounds();
    String rot = attributes.getValue("rot");
    // rot is in 60000ths of a degree: 5400000 gives 90.0, and a missing rot gives 0.
    data.rotation = rot == null ? 0 : Long.parseLong(rot) / 60000.0;
    // Anything that parseBoolean does not turn into TRUE, a missing attribute included, counts as
    // false.
    data.flipH = Boolean.TRUE.equals(parseBoolean(attributes.getValue("flipH")));
    data.flipV = Boolean.TRUE.equals(parseBoolean(attributes.getValue("flipV")));
  }
}
