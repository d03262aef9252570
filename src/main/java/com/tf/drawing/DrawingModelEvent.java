/*
 * An event whose source is the changed shape, carrying the property key and the value passed in as
 * oldValue; the key-less constructor uses IShape.allBitsIntKey as the key.
 */
package com.tf.drawing;

import com.tf.drawing.IShape.Key;

import java.util.EventObject;

public class DrawingModelEvent extends EventObject
{
  private static final long serialVersionUID = -3971973527304193154L;

  public Key key;
  public Object oldValue;


  public DrawingModelEvent(IShape shape, Key key, Object value)
  {
    super(shape);
    this.key = key;
    this.oldValue = value;
  }

  public DrawingModelEvent(IShape shape, Object value)
  {
    super(shape);
    this.key = IShape.allBitsIntKey;
    this.oldValue = value;
  }
  
  @Override
  public String toString()
  {
    return "[DrawingModelEvent src = " + getSource() + " key = " + key + " value=" + oldValue + "]";
  }
}
