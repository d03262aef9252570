/*
 * Sets join style 0 on the LineFormat that StyleData holds for the line being read. When that
 * field is null, nothing happens.
 */
package com.tf.show.filter.drawingml.im;

import com.tf.drawing.LineFormat;

import org.xml.sax.Attributes;

/**
 * A bevel join of the line being read.
 */
final class BevelJoinHandler
  extends ElementHandler
{
  public BevelJoinHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    LineFormat line = getStyleData().lineFormat;
    if (line != null) {
      line.setJoinStyle(0);
    }
  }
}
