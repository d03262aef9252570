package com.tf.show.filter.drawingml.im;


/**
 * The close of a custom geometry's path (close). Not read yet: the element and what its children leave are passed over.
 */
final class ClosePathHandler
  extends ElementHandler
{
  public ClosePathHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
