/*
 * Has no start or end work, so a pos element leaves the style data unchanged.
 */
package com.tf.show.filter.drawingml.im;


/**
 * The position of a connection site (pos). Not read yet: the element and what its children leave are passed over.
 */
final class PositionHandler
  extends ElementHandler
{
  public PositionHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
