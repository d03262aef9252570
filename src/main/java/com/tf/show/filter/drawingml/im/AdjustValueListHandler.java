/*
 * Adds no code beyond the constructor, so every event for this element is left to ElementHandler.
 */
package com.tf.show.filter.drawingml.im;


/**
 * The adjust values of a preset geometry (avLst); its gd children are read by the GuideHandler.
 */
final class AdjustValueListHandler
  extends ElementHandler
{
  public AdjustValueListHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
