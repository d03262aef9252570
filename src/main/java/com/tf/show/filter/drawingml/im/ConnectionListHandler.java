/*
 * Defines just a constructor, so nothing here reacts to the element itself.
 */
package com.tf.show.filter.drawingml.im;


/**
 * The connection sites of a custom geometry (cxnLst); each cxn is read by the ConnectionHandler.
 */
final class ConnectionListHandler
  extends ElementHandler
{
  public ConnectionListHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
