/*
 * Declares no child tags and keeps the empty start and end of ElementHandler, so nothing is
 * stored.
 */
package com.tf.show.filter.drawingml.im;


/**
 * The extrusion colour of a 3-D shape (extrusionClr). Not read yet: the element and what its children leave are passed over.
 */
final class ExtrusionColorHandler
  extends ElementHandler
{
  public ExtrusionColorHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
