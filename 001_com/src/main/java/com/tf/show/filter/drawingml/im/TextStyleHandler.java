package com.tf.show.filter.drawingml.im;


/**
 * The document's default text styles (defaultTextStyle, otherStyle). Not read yet: the element and what its children leave are passed over.
 */
final class TextStyleHandler
  extends ElementHandler
{
  public TextStyleHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
