/*
 * Adds a complement operation, which takes no value, to the colour object that StyleData holds at
 * the element's start. When no colour is pending there, nothing happens.
 */
package com.tf.show.filter.drawingml.im;

import com.tf.drawing.color.operations.ColorOperationFactory;
import com.tf.drawing.openxml.drawingml.defaultImpl.DrawingMLMSOColor;

import org.xml.sax.Attributes;

/**
 * Adds the colour transform complement to the colour read last.
 */
final class ComplementHandler
  extends ElementHandler
{
  public ComplementHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    DrawingMLMSOColor color = getStyleData().color;
    if (color != null) {
      color.addOperation(ColorOperationFactory.complement());
    }
  }
}
