/*
 * Sets StyleData.crop when a srcRect element opens, one fraction per side. A later srcRect
 * replaces it, and StyleData.resetShape sets it back to null at each new shape.
 */
package com.tf.show.filter.drawingml.im;

import com.tf.drawing.RatioBounds;
import com.tf.drawing.openxml.drawingml.simpletypes.DrawingMLSTPercentage;

import org.xml.sax.Attributes;

/**
 * The part of a picture cut away on each side (srcRect l, t, r, b in thousandths of a percent).
 */
final class SourceRectHandler
  extends ElementHandler
{
  public SourceRectHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    getStyleData().crop = new RatioBounds(fraction(attributes.getValue("l")), fraction(attributes.getValue("t")),
      fraction(attributes.getValue("r")), fraction(attributes.getValue("b")));
  }

  private static double fraction(String value)
  {
    // A side left out of srcRect counts as 0, so that side is not cropped.
    return value == null ? 0 : DrawingMLSTPercentage.parse(value).getFloatValue();
  }
}
