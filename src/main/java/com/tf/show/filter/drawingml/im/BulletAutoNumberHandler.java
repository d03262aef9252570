/*
 * Only a constructor, so the element is met without any change to paragraph attributes or
 * StyleData.
 */
package com.tf.show.filter.drawingml.im;


/**
 * Automatic numbering as the bullet of the paragraph (buAutoNum). Not read yet: the element and what its children leave are passed over.
 */
final class BulletAutoNumberHandler
  extends ElementHandler
{
  public BulletAutoNumberHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
