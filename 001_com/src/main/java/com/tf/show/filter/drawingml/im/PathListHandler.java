package com.tf.show.filter.drawingml.im;


/**
 * The paths of a custom geometry (pathLst). Not read yet: the element and what its children leave are passed over.
 */
final class PathListHandler
  extends ElementHandler
{
  public PathListHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
