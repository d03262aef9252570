package com.tf.show.filter.drawingml.im;


/**
 * A move of a custom geometry's path (moveTo). Not read yet: the element and what its children leave are passed over.
 */
final class MoveToHandler
  extends ElementHandler
{
  public MoveToHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
