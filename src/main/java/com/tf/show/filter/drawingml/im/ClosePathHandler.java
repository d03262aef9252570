/*
 * Appends a close segment to the path that StyleData.currentPath holds when the element starts.
 * When no current path is set, the element is ignored and nothing else changes.
 */
package com.tf.show.filter.drawingml.im;

import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTPath2D;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTPath2DClose;

import org.xml.sax.Attributes;

/**
 * The close of the custom geometry's path being read (close).
 */
final class ClosePathHandler
  extends ElementHandler
{
  public ClosePathHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    DrawingMLCTPath2D path = getStyleData().currentPath;
    if (path != null) {
      path.add(new DrawingMLCTPath2DClose());
    }
  }
}
