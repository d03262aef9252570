/*
 * Has no start or end work, so a scene3d element changes nothing.
 */
package com.tf.show.filter.drawingml.im;


/**
 * A 3-D scene (scene3d). Not read yet: the element and what its children leave are passed over.
 */
final class Scene3DHandler
  extends ElementHandler
{
  public Scene3DHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
