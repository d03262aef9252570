/*
 * Defines just a constructor, so this element leaves the paragraph attributes as they were.
 */
package com.tf.show.filter.drawingml.im;


/**
 * A bullet in the font of the text (buFontTx). Not read yet: the element and what its children leave are passed over.
 */
final class BulletFontFollowTextHandler
  extends ElementHandler
{
  public BulletFontFollowTextHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
