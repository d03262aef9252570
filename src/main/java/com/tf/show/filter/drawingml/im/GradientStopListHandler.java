/*
 * Declares no child tags and overrides nothing; the stops themselves are collected by the stop
 * handler.
 */
package com.tf.show.filter.drawingml.im;


/**
 * The stops of a gradient (gsLst); each gs is read by the GradientStopHandler.
 */
final class GradientStopListHandler
  extends ElementHandler
{
  public GradientStopListHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
