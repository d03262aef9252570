package com.tf.show.filter.drawingml.im;


/**
 * An arc of a custom geometry's path (arcTo). Not read yet: the element and what its children leave are passed over.
 */
final class ArcToHandler
  extends ElementHandler
{
  public ArcToHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
