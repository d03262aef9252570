/*
 * Sets the focus rectangle of the gradient in StyleData from the four inset attributes. Outside a
 * gradient it does nothing.
 */
package com.tf.show.filter.drawingml.im;

import com.tf.drawing.RatioBounds;
import com.tf.drawing.gradientmodel.GradientProperty;
import com.tf.drawing.openxml.drawingml.simpletypes.DrawingMLSTPercentage;

import org.xml.sax.Attributes;

/**
 * The focus of a path gradient (fillToRect l, t, r, b: insets of the shape, in thousandths of a percent).
 */
final class FillToRectHandler
  extends ElementHandler
{
  public FillToRectHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    GradientProperty gradient = getStyleData().gradient;
    if (gradient != null) {
      // The sides go to RatioBounds in the order l, t, r, b, and each side is parsed on its own.
      gradient.fillToRect = new RatioBounds(fraction(attributes.getValue("l")), fraction(attributes.getValue("t")),
        fraction(attributes.getValue("r")), fraction(attributes.getValue("b")));
    }
  }

  private static double fraction(String value)
  {
    // A missing side counts as 0, so an element with no attributes gives a zero inset on every
    // side.
    return value == null ? 0 : DrawingMLSTPercentage.parse(value).getFloatValue();
  }
}
