package com.tf.show.filter.drawingml.im;


/**
 * The effects of a shape (effectLst); its children (outerShdw ...) are read by their own handlers.
 */
final class EffectListHandler
  extends ElementHandler
{
  public EffectListHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
