/*
 * Builds a filled FillFormat from the colour that a child colour element leaves in StyleData, and
 * sets it on the current slide's background when the element closes.
 */
package com.tf.show.filter.drawingml.im;

import com.tf.drawing.openxml.drawingml.defaultImpl.DrawingMLMSOColor;
import com.tf.drawing.FillFormat;

import org.xml.sax.Attributes;

/**
 * A slide background taken from the theme's background styles (bgRef) in the colour its child gives: the background fills with that colour.
 */
final class BgRefHandler
  extends ElementHandler
{
  public BgRefHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    // Cleared at start so only a colour given inside this element is used.
    getStyleData().color = null;
  }

  @Override
  public final void end(String tagName)
  {
    DrawingMLMSOColor color = getStyleData().color;
    // Reset before use so later elements do not pick up this colour.
    getStyleData().color = null;
    // With no colour, or no slide in the filter context, the background is left untouched.
    if (color != null && this.saxHandler.filterContext.slide != null) {
      FillFormat fill = new FillFormat();
      fill.setFilled(true);
      fill.setColor(color);
      this.saxHandler.filterContext.slide.getBackground().setFillFormat(fill);
    }
  }
}
