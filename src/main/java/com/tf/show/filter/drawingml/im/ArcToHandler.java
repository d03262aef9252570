/*
 * Appends one arc segment to the path that StyleData.currentPath holds, so it only has effect
 * while another handler has set a current path. The four attribute strings go to
 * DrawingMLCTPath2DArcTo unparsed.
 */
package com.tf.show.filter.drawingml.im;

import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTPath2D;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTPath2DArcTo;

import org.xml.sax.Attributes;

/**
 * An arc of the custom geometry's path being read (arcTo wR, hR, stAng, swAng).
 */
final class ArcToHandler
  extends ElementHandler
{
  public ArcToHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    DrawingMLCTPath2D path = getStyleData().currentPath;
    // Outside a current path the arc is dropped; a missing attribute is passed on as null.
    if (path != null) {
      path.add(new DrawingMLCTPath2DArcTo(attributes.getValue("wR"), attributes.getValue("hR"),
        attributes.getValue("stAng"), attributes.getValue("swAng")));
    }
  }
}
