/*
 * Declares no child tags and keeps the inherited empty start and end, so a lightRig element stores
 * nothing.
 */
package com.tf.show.filter.drawingml.im;


/**
 * The lights of a 3-D scene (lightRig). Not read yet: the element and what its children leave are passed over.
 */
final class LightRigHandler
  extends ElementHandler
{
  public LightRigHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
