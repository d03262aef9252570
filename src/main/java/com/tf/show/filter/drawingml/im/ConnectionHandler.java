/*
 * Only a constructor; the element is read without any change to StyleData.
 */
package com.tf.show.filter.drawingml.im;


/**
 * A connection site of a custom geometry (cxn). Not read yet: the element and what its children leave are passed over.
 */
final class ConnectionHandler
  extends ElementHandler
{
  public ConnectionHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
