package com.tf.show.filter.drawingml.im;

import org.xml.sax.Attributes;

/**
 * An adjust value of a preset geometry (gd in avLst: its name and "val n").
 */
final class GuideHandler
  extends ElementHandler
{
  public GuideHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    String fmla = attributes.getValue("fmla");
    if (getParentTag().equals("avLst") && fmla != null && fmla.startsWith("val ")) {
      try {
        getStyleData().adjustValues.put(attributes.getValue("name"), Long.valueOf(fmla.substring(4).trim()));
      } catch (NumberFormatException e) {
        // a formula other than a value: the preset keeps its own value
      }
    }
  }
}
