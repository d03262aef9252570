/*
 * Has only a constructor; no attribute is read and no paragraph attribute changes.
 */
package com.tf.show.filter.drawingml.im;


/**
 * The colour of the bullet (buClr). Not read yet: the element and what its children leave are passed over.
 */
final class BulletColorHandler
  extends ElementHandler
{
  public BulletColorHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
