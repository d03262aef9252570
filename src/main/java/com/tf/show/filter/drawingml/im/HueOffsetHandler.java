/*
 * Adds a hueOff operation to the colour in StyleData, with val turned into a fraction of a full
 * turn.
 */
package com.tf.show.filter.drawingml.im;

import com.tf.drawing.color.operations.ColorOperationFactory;
import com.tf.drawing.openxml.drawingml.defaultImpl.DrawingMLMSOColor;

import org.xml.sax.Attributes;

/**
 * Adds the colour transform hueOff (val an angle, 60000 a degree) to the colour read last.
 */
final class HueOffsetHandler
  extends ElementHandler
{
  public HueOffsetHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    DrawingMLMSOColor color = getStyleData().color;
    String val = attributes.getValue("val");
    if (color != null && val != null) {
      // A val of 10800000 becomes 0.5, half a turn; a non-numeric val throws NumberFormatException
      // here.
      color.addOperation(ColorOperationFactory.hueOff(Long.parseLong(val) / 21600000f));
    }
  }
}
