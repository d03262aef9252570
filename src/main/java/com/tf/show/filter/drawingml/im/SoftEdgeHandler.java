/*
 * Has no start or end work, so a softEdge element changes nothing.
 */
package com.tf.show.filter.drawingml.im;


/**
 * Soft edges (softEdge). Not read yet: the element and what its children leave are passed over.
 */
final class SoftEdgeHandler
  extends ElementHandler
{
  public SoftEdgeHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
