/*
 * Looks up the val name in a fixed table and stores it as the new current colour. Any transform
 * elements that follow act on it.
 */
package com.tf.show.filter.drawingml.im;

import com.tf.drawing.openxml.drawingml.defaultImpl.DrawingMLMSOColor;

import java.awt.Color;

import org.xml.sax.Attributes;

/**
 * A named colour (ST_PresetColorVal) becomes the colour read last.
 */
final class PresetColorHandler
  extends ElementHandler
{
  public PresetColorHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  /**
   * Maps each supported name to a 24-bit RGB value, for example "orange" to 0xFFA500. Only these
   * 17 names are known.
   */
  private static final java.util.Map<String, Integer> NAMES = new java.util.HashMap<String, Integer>();
  static {
    NAMES.put("black", 0x000000); NAMES.put("white", 0xFFFFFF); NAMES.put("red", 0xFF0000);
    NAMES.put("green", 0x008000); NAMES.put("lime", 0x00FF00); NAMES.put("blue", 0x0000FF);
    NAMES.put("yellow", 0xFFFF00); NAMES.put("cyan", 0x00FFFF); NAMES.put("magenta", 0xFF00FF);
    NAMES.put("gray", 0x808080); NAMES.put("silver", 0xC0C0C0); NAMES.put("maroon", 0x800000);
    NAMES.put("navy", 0x000080); NAMES.put("olive", 0x808000); NAMES.put("purple", 0x800080);
    NAMES.put("teal", 0x008080); NAMES.put("orange", 0xFFA500);
  }

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    Integer rgb = NAMES.get(attributes.getValue("val"));
    // A missing or unknown name gives 0, which is black.
    getStyleData().color = new DrawingMLMSOColor(new Color(rgb == null ? 0 : rgb.intValue()));
  }
}
