/*
 * Only a constructor: this class reads no attribute and sets no paragraph attribute.
 */
package com.tf.show.filter.drawingml.im;


/**
 * The size of the bullet, in percent of the text (buSzPct). Not read yet: the element and what its children leave are passed over.
 */
final class BulletSizePercentHandler
  extends ElementHandler
{
  public BulletSizePercentHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
