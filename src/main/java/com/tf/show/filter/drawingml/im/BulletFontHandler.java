/*
 * Only a constructor is defined; the element passes through without any change to StyleData.
 */
package com.tf.show.filter.drawingml.im;


/**
 * The font of the bullet (buFont). Not read yet: the element and what its children leave are passed over.
 */
final class BulletFontHandler
  extends ElementHandler
{
  public BulletFontHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
