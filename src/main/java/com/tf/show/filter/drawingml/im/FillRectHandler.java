/*
 * Reads nothing: it has no child tags and the inherited empty start and end, so fillRect leaves
 * StyleData unchanged.
 */
package com.tf.show.filter.drawingml.im;


/**
 * The rectangle a stretched picture fills (fillRect); an empty one is the whole shape, as pictures are drawn.
 */
final class FillRectHandler
  extends ElementHandler
{
  public FillRectHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
