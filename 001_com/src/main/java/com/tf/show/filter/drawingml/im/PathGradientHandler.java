package com.tf.show.filter.drawingml.im;

import com.tf.drawing.gradientmodel.GradientProperty;

import org.xml.sax.Attributes;

/**
 * A gradient along a path (path: circle, rect or shape) from its focus (fillToRect) outwards.
 */
final class PathGradientHandler
  extends ElementHandler
{
  public PathGradientHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    GradientProperty gradient = getStyleData().gradient;
    if (gradient == null || !getParentTag().equals("gradFill")) {
      return;
    }
    String path = attributes.getValue("path");
    gradient.path = "rect".equals(path) ? GradientProperty.PATH_RECT
      : "shape".equals(path) ? GradientProperty.PATH_SHAPE : GradientProperty.PATH_CIRCLE;
  }
}
