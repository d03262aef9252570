/*
 * Replaces StyleData.color as soon as srgbClr opens, so the transform handlers of its children,
 * such as TintHandler, act on this new colour.
 */
package com.tf.show.filter.drawingml.im;

import com.tf.drawing.openxml.drawingml.defaultImpl.DrawingMLMSOColor;

import java.awt.Color;

import org.xml.sax.Attributes;

/**
 * An RGB colour (val RRGGBB) becomes the colour read last; its transforms follow as children.
 */
final class SrgbColorHandler
  extends ElementHandler
{
  public SrgbColorHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    String val = attributes.getValue("val");
    // val is parsed as hex, so FF0000 gives 0xFF0000, pure red; without val the colour is black
    // (0).
    int rgb = val == null ? 0 : Integer.parseInt(val, 16);
    getStyleData().color = new DrawingMLMSOColor(new Color(rgb));
  }
}
