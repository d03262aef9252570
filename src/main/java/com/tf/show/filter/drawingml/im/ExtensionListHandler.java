/*
 * Has no child tags and no overrides, so start and end are the inherited no-ops.
 */
package com.tf.show.filter.drawingml.im;


/**
 * Extensions (extLst): the DrawingMLSaxHandler skips everything inside.
 */
final class ExtensionListHandler
  extends ElementHandler
{
  public ExtensionListHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
