/*
 * Declares no child tags and keeps the inherited empty start and end, so a grayscl element stores
 * nothing.
 */
package com.tf.show.filter.drawingml.im;


/**
 * A picture in shades of grey (grayscl). Not read yet: the element and what its children leave are passed over.
 */
final class GrayscaleHandler
  extends ElementHandler
{
  public GrayscaleHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
