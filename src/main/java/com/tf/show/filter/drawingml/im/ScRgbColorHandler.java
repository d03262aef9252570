/*
 * Converts each linear component to an 8-bit sRGB value and stores the result as the new current
 * colour.
 */
package com.tf.show.filter.drawingml.im;

import com.tf.drawing.openxml.drawingml.defaultImpl.DrawingMLMSOColor;
import com.tf.drawing.openxml.drawingml.simpletypes.DrawingMLSTPercentage;

import java.awt.Color;

import org.xml.sax.Attributes;

/**
 * A colour in linear RGB percentages (r, g, b) becomes the colour read last, in sRGB.
 */
final class ScRgbColorHandler
  extends ElementHandler
{
  public ScRgbColorHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    int r = toSrgb(attributes.getValue("r"));
    int g = toSrgb(attributes.getValue("g"));
    int b = toSrgb(attributes.getValue("b"));
    getStyleData().color = new DrawingMLMSOColor(new Color(r, g, b));
  }

  private static int toSrgb(String value)
  {
    // A missing component counts as 0.
    double linear = value == null ? 0 : DrawingMLSTPercentage.parse(value).getFloatValue();
    // The value is clamped to 0..1 so that the transfer curve and Color get values in range.
    linear = Math.max(0, Math.min(1, linear));
    // For example, a linear value of 0.5 gives 1.055 × 0.5^(1/2.4) − 0.055 ≈ 0.7354, and × 255
    // that rounds to 188.
    double s = linear <= 0.0031308 ? linear * 12.92 : 1.055 * Math.pow(linear, 1 / 2.4) - 0.055;
    return (int) Math.round(s * 255);
  }
}
