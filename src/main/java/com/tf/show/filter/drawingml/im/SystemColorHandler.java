/*
 * Sets StyleData.color when sysClr opens, taking the lastClr hex value; transform children that
 * follow act on this colour.
 */
package com.tf.show.filter.drawingml.im;

import com.tf.drawing.openxml.drawingml.defaultImpl.DrawingMLMSOColor;

import java.awt.Color;

import org.xml.sax.Attributes;

/**
 * A system colour becomes the colour read last, as its last computed value (lastClr).
 */
final class SystemColorHandler
  extends ElementHandler
{
  public SystemColorHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    String val = attributes.getValue("lastClr");
    if (val == null) {
      // Without lastClr, a val of window gives white, and any other or missing val gives black.
      val = "window".equals(attributes.getValue("val")) ? "FFFFFF" : "000000";
    }
    getStyleData().color = new DrawingMLMSOColor(new Color(Integer.parseInt(val, 16)));
  }
}
