/*
 * Converts the hue, saturation and luminance attributes to RGB with the usual HSL formula. The
 * result is stored as the colour in StyleData, replacing any previous one.
 */
package com.tf.show.filter.drawingml.im;

import com.tf.drawing.openxml.drawingml.defaultImpl.DrawingMLMSOColor;
import com.tf.drawing.openxml.drawingml.simpletypes.DrawingMLSTPercentage;

import java.awt.Color;

import org.xml.sax.Attributes;

/**
 * A colour by hue (an angle), saturation and luminance becomes the colour read last.
 */
final class HslColorHandler
  extends ElementHandler
{
  public HslColorHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    // Dividing hue by 21600000, which is 360 degrees in 60000ths, gives a fraction of a turn; a
    // non-numeric hue throws NumberFormatException here.
    float h = attributes.getValue("hue") == null ? 0 : Long.parseLong(attributes.getValue("hue")) / 21600000f;
    float s = attributes.getValue("sat") == null ? 0 : DrawingMLSTPercentage.parse(attributes.getValue("sat")).getFloatValue();
    float l = attributes.getValue("lum") == null ? 0 : DrawingMLSTPercentage.parse(attributes.getValue("lum")).getFloatValue();
    // Missing attributes count as 0. If s and l come out as 1 and 0.5, q is 1 and p is 0.
    float q = l < 0.5f ? l * (1 + s) : l + s - l * s;
    float p = 2 * l - q;
    int r = Math.round(255 * channel(p, q, h + 1f / 3));
    int g = Math.round(255 * channel(p, q, h));
    int b = Math.round(255 * channel(p, q, h - 1f / 3));
    getStyleData().color = new DrawingMLMSOColor(new Color(r, g, b));
  }

  private static float channel(float p, float q, float t)
  {
    // Wraps t into the range 0 to 1. With p 0, q 1 and hue 0: red gets t 1/3, giving 1; green gets
    // t 0, giving 0; blue gets t -1/3, wrapped to 2/3, giving 0. The result is pure red.
    if (t < 0) t += 1;
    if (t > 1) t -= 1;
    if (t < 1f / 6) return p + (q - p) * 6 * t;
    if (t < 0.5f) return q;
    if (t < 2f / 3) return p + (q - p) * (2f / 3 - t) * 6;
    return p;
  }
}
