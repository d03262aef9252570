/*
 * Has just a constructor; this element changes nothing in the paragraph attributes here.
 */
package com.tf.show.filter.drawingml.im;


/**
 * A picture as the bullet of the paragraph (buBlip). Not read yet: the element and what its children leave are passed over.
 */
final class BulletBlipHandler
  extends ElementHandler
{
  public BulletBlipHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
