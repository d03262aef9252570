/*
 * Maps the prstDash val to a dash style on the line format in the shared style data. When no line
 * is being read, it does nothing.
 */
package com.tf.show.filter.drawingml.im;

import com.tf.drawing.LineFormat;

import org.xml.sax.Attributes;

/**
 * The dash of the line being read (prstDash val).
 */
final class PresetDashHandler
  extends ElementHandler
{
  public PresetDashHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    LineFormat line = getStyleData().lineFormat;
    if (line == null) {
      return;
    }
    String val = attributes.getValue("val");
    int style;
    // The dash families are grouped. Dash variants give 1, dots give 2, dash-dots give 3 and
    // dash-dot-dots give 4. Anything else, including "solid" or a missing val, gives 0.
    if ("dash".equals(val) || "sysDash".equals(val) || "lgDash".equals(val)) {
      style = 1;
    } else if ("dot".equals(val) || "sysDot".equals(val)) {
      style = 2;
    } else if ("dashDot".equals(val) || "sysDashDot".equals(val) || "lgDashDot".equals(val)) {
      style = 3;
    } else if ("lgDashDotDot".equals(val) || "sysDashDotDot".equals(val)) {
      style = 4;
    } else {
      style = 0;
    }
    line.setDashStyle(style);
  }
}
