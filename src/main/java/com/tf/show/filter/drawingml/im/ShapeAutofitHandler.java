/*
 * When spAutoFit starts, sets autofit type 2 on the body properties held in the shared style data.
 */
package com.tf.show.filter.drawingml.im;

import org.xml.sax.Attributes;

/**
 * The shape grows with its text (spAutoFit): autofit type 2.
 */
final class ShapeAutofitHandler
  extends ElementHandler
{
  public ShapeAutofitHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    getStyleData().bodyProperties.setAutofitType(2);
  }
}
