/*
 * Stores a colour that refers to a theme scheme slot, not a fixed RGB value, as the new current
 * colour.
 */
package com.tf.show.filter.drawingml.im;

import com.tf.drawing.openxml.drawingml.defaultImpl.DrawingMLMSOColor;
import com.tf.drawing.ColorSchemeKey;

import org.xml.sax.Attributes;

/**
 * A colour of the theme (val the scheme slot) becomes the colour read last.
 */
final class SchemeColorHandler
  extends ElementHandler
{
  public SchemeColorHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    ColorSchemeKey key = ColorSchemeKey.fromName(attributes.getValue("val"));
    // A missing or unknown slot name falls back to "tx1".
    if (key == null) {
      key = ColorSchemeKey.fromName("tx1");
    }
    getStyleData().color = new DrawingMLMSOColor(key);
  }
}
