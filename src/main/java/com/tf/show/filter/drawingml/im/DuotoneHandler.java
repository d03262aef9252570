/*
 * Declares no child tags and keeps the inherited empty start and end, so a duotone element stores
 * nothing.
 */
package com.tf.show.filter.drawingml.im;


/**
 * A picture in two colours (duotone). Not read yet: the element and what its children leave are passed over.
 */
final class DuotoneHandler
  extends ElementHandler
{
  public DuotoneHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
