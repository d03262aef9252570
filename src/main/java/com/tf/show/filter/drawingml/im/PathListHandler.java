/*
 * Does nothing for the pathLst element itself. PathGradientHandler builds each path inside it.
 */
package com.tf.show.filter.drawingml.im;


/**
 * The paths of a custom geometry (pathLst); each path is read by the PathGradientHandler, registered for path.
 */
final class PathListHandler
  extends ElementHandler
{
  public PathListHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
