/*
 * Does nothing for the style element itself. Its reference children are read by
 * StyleReferenceHandler.
 */
package com.tf.show.filter.drawingml.im;


/**
 * The style of a shape (style); its references (lnRef, fillRef, fontRef) are read by the StyleReferenceHandler.
 */
final class ShapeStyleHandler
  extends ElementHandler
{
  public ShapeStyleHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
