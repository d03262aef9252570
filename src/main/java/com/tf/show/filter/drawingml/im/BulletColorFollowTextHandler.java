/*
 * Defines nothing beyond the constructor, so the paragraph's bullet settings are not touched here.
 */
package com.tf.show.filter.drawingml.im;


/**
 * A bullet in the colour of the text (buClrTx). Not read yet: the element and what its children leave are passed over.
 */
final class BulletColorFollowTextHandler
  extends ElementHandler
{
  public BulletColorFollowTextHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
