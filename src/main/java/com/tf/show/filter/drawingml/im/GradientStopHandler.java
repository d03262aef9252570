/*
 * Records the stop position at start. At end, pairs that position with the colour the child colour
 * handler left in StyleData and appends the pair to the gradient's stop list.
 */
package com.tf.show.filter.drawingml.im;

import com.tf.drawing.GradientColorElement;
import com.tf.drawing.openxml.drawingml.simpletypes.DrawingMLSTPercentage;

import org.xml.sax.Attributes;

/**
 * A stop of the gradient being read (gs): its position (thousandths of a percent) and the colour its child gives.
 */
final class GradientStopHandler
  extends ElementHandler
{
  public GradientStopHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  private double position;

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    // Cleared so that a colour from an earlier stop is never reused for this one.
    getStyleData().color = null;
    String pos = attributes.getValue("pos");
    // A missing pos means position 0.
    position = pos == null ? 0 : DrawingMLSTPercentage.parse(pos).getFloatValue();
  }

  @Override
  public final void end(String tagName)
  {
    StyleData data = getStyleData();
    // A stop with no colour child, or a stop outside a gradient, is skipped.
    if (data.gradientStops != null && data.color != null) {
      data.gradientStops.add(new GradientColorElement(data.color, position));
    }
    data.color = null;
  }
}
