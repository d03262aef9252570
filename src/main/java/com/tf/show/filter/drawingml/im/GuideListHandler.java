/*
 * Declares no child tags and overrides nothing; each gd is handled on its own by the guide
 * handler.
 */
package com.tf.show.filter.drawingml.im;


/**
 * The guides of a custom geometry (gdLst); each gd is read by the GuideHandler.
 */
final class GuideListHandler
  extends ElementHandler
{
  public GuideListHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
