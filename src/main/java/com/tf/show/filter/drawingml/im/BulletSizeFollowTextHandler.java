/*
 * Holds just a constructor, so this element changes nothing in the paragraph being read.
 */
package com.tf.show.filter.drawingml.im;


/**
 * A bullet of the size of the text (buSzTx). Not read yet: the element and what its children leave are passed over.
 */
final class BulletSizeFollowTextHandler
  extends ElementHandler
{
  public BulletSizeFollowTextHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
