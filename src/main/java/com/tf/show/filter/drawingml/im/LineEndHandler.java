/*
 * Maps the type, w and len attributes of a headEnd or tailEnd to the integer codes below. The
 * codes are set on the LineFormat that the enclosing line handler put in StyleData.
 */
package com.tf.show.filter.drawingml.im;

import com.tf.drawing.LineFormat;

import org.xml.sax.Attributes;

/**
 * An arrow head at the start (headEnd) or end (tailEnd) of the line being read: type, width, length.
 */
final class LineEndHandler
  extends ElementHandler
{
  public LineEndHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    LineFormat line = getStyleData().lineFormat;
    // Outside a line, nothing is set.
    if (line == null) {
      return;
    }
    int type = arrowType(attributes.getValue("type"));
    int width = size(attributes.getValue("w"));
    int length = size(attributes.getValue("len"));
    // headEnd sets the start arrow; every other tag, tailEnd included, sets the end arrow.
    if (tagName.equals("headEnd")) {
      line.setStartArrowType(type);
      line.setStartArrowWidth(width);
      line.setStartArrowLength(length);
    } else {
      line.setEndArrowType(type);
      line.setEndArrowWidth(width);
      line.setEndArrowLength(length);
    }
  }

  /** 1 triangle, 2 stealth, 3 diamond, 4 oval, 5 open; 0 none */
  private static int arrowType(String type)
  {
    if ("triangle".equals(type)) return 1;
    if ("stealth".equals(type)) return 2;
    if ("diamond".equals(type)) return 3;
    if ("oval".equals(type)) return 4;
    if ("arrow".equals(type)) return 5;
    // A missing or unknown type gives 0, meaning no arrow.
    return 0;
  }

  /** 0 small, 1 medium, 2 large */
  private static int size(String value)
  {
    if ("sm".equals(value)) return 0;
    if ("lg".equals(value)) return 2;
    // Missing or unrecognised values, including "med", give 1.
    return 1;
  }
}
