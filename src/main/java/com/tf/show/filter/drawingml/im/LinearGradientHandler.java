/*
 * Marks the gradient in StyleData as linear and sets its angle and scaled flag; outside a gradient
 * it does nothing.
 */
package com.tf.show.filter.drawingml.im;

import com.tf.drawing.gradientmodel.GradientProperty;

import org.xml.sax.Attributes;

/**
 * The direction of a linear gradient (lin ang, 60000 a degree, clockwise) and whether it scales with the shape.
 */
final class LinearGradientHandler
  extends ElementHandler
{
  public LinearGradientHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    GradientProperty gradient = getStyleData().gradient;
    if (gradient == null) {
      return;
    }
    gradient.path = GradientProperty.PATH_LINEAR;
    String ang = attributes.getValue("ang");
    // An ang of "5400000" gives 90.0 degrees; a missing ang gives 0.
    gradient.angle = ang == null ? 0 : Long.parseLong(ang) / 60000.0;
    // A missing or false scaled gives false.
    gradient.scaled = Boolean.TRUE.equals(parseBoolean(attributes.getValue("scaled")));
  }
}
