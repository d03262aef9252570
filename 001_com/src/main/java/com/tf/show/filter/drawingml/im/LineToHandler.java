package com.tf.show.filter.drawingml.im;


/**
 * A line of a custom geometry's path (lnTo). Not read yet: the element and what its children leave are passed over.
 */
final class LineToHandler
  extends ElementHandler
{
  public LineToHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
