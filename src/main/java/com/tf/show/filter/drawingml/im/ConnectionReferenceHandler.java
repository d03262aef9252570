/*
 * Holds just a constructor; the connector's endpoints are not recorded by this class.
 */
package com.tf.show.filter.drawingml.im;


/**
 * The shapes a connector joins (stCxn, endCxn). Not read yet: the element and what its children leave are passed over.
 */
final class ConnectionReferenceHandler
  extends ElementHandler
{
  public ConnectionReferenceHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
