/*
 * At start, builds a stroked LineFormat from the ln attributes into StyleData, where child
 * handlers such as the arrow ends can add to it. At end, puts the line on the shape.
 */
package com.tf.show.filter.drawingml.im;

import com.tf.drawing.LineFormat;

import org.xml.sax.Attributes;

/**
 * Starts the line of a shape (ln): its weight (EMU), cap; at the end the line goes to the shape.
 */
final class LineHandler
  extends ElementHandler
{
  public LineHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    LineFormat line = new LineFormat();
    line.setStroked(true);
    String w = attributes.getValue("w");
    if (w != null) {
      // Converts EMU to points, at 12700 EMU a point, so a w of "19050" gives 1.5.
      line.setWeight(Long.parseLong(w) / 12700.0);
    }
    String cap = attributes.getValue("cap");
    // rnd, sq and flat give 0, 1 and 2; no cap, or any other value, keeps the LineFormat default.
    if ("rnd".equals(cap)) {
      line.setCapStyle(0);
    } else if ("sq".equals(cap)) {
      line.setCapStyle(1);
    } else if ("flat".equals(cap)) {
      line.setCapStyle(2);
    }
    getStyleData().lineFormat = line;
  }

  @Override
  public final void end(String tagName)
  {
    LineFormat line = getStyleData().lineFormat;
    // Only a line directly inside a shape's spPr reaches the shape; the shared format is cleared
    // either way.
    if (line != null && tagName.equals("ln") && getParentTag().equals("spPr") && getShape() != null) {
      getShape().setLineFormat(line);
    }
    getStyleData().lineFormat = null;
  }
}
