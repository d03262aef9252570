package com.tf.show.filter.drawingml.im;


/**
 * A slide background taken from the theme's background styles (bgRef). Not read yet: the element and what its children leave are passed over.
 */
final class BgRefHandler
  extends ElementHandler
{
  public BgRefHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
