/*
 * Attaches an alphaSet operation to the colour object that StyleData holds when the element
 * starts, so a colour element must already have put that colour there. The handler does nothing at
 * the element's end.
 */
package com.tf.show.filter.drawingml.im;

import com.tf.drawing.color.operations.ColorOperationFactory;
import com.tf.drawing.openxml.drawingml.defaultImpl.DrawingMLMSOColor;
import com.tf.drawing.openxml.drawingml.simpletypes.DrawingMLSTPercentage;

import org.xml.sax.Attributes;

/**
 * Adds the colour transform alpha (val in thousandths of a percent) to the colour read last.
 */
final class AlphaHandler
  extends ElementHandler
{
  public AlphaHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    DrawingMLMSOColor color = getStyleData().color;
    String val = attributes.getValue("val");
    // With no pending colour or no val attribute, the element is ignored rather than failing.
    // DrawingMLSTPercentage turns the text into the float that alphaSet takes.
    if (color != null && val != null) {
      color.addOperation(ColorOperationFactory.alphaSet(DrawingMLSTPercentage.parse(val).getFloatValue()));
    }
  }
}
