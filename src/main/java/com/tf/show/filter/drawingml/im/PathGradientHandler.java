/*
 * Handles the path element in two places, chosen by its parent. Under pathLst it creates a custom
 * path and makes it the current path, which the command handlers add to. Under gradFill it sets
 * the gradient's path kind.
 */
package com.tf.show.filter.drawingml.im;

import com.tf.drawing.gradientmodel.GradientProperty;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTPath2D;

import org.xml.sax.Attributes;

/**
 * A path element: in a custom geometry's path list a path (its own width and height, fill and stroke), whose commands follow; in a gradient fill a path gradient (circle, rect or shape) from its focus (fillToRect) outwards.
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
    StyleData data = getStyleData();
    String parentTag = getParentTag();
    // A path is built only while a custom geometry is collecting paths, that is, when customPaths
    // is not null.
    if (parentTag.equals("pathLst") && data.customPaths != null) {
      DrawingMLCTPath2D path = new DrawingMLCTPath2D();
      if (attributes.getValue("w") != null) {
        // Long.valueOf throws on a non-numeric width or height. A missing attribute leaves the
        // field unset.
        path.w = Long.valueOf(attributes.getValue("w"));
      }
      if (attributes.getValue("h") != null) {
        path.h = Long.valueOf(attributes.getValue("h"));
      }
      path.fill = attributes.getValue("fill");
      path.stroke = parseBoolean(attributes.getValue("stroke"));
      data.customPaths.add(path);
      // MoveToHandler and QuadBezierToHandler add their commands to whichever path is current, so
      // later commands go to this one.
      data.currentPath = path;
      return;
    }
    GradientProperty gradient = data.gradient;
    if (gradient == null || !parentTag.equals("gradFill")) {
      return;
    }
    String path = attributes.getValue("path");
    // A missing or unknown value falls back to a circle. For example, "shape" gives PATH_SHAPE and
    // no attribute gives PATH_CIRCLE.
    gradient.path = "rect".equals(path) ? GradientProperty.PATH_RECT
      : "shape".equals(path) ? GradientProperty.PATH_SHAPE : GradientProperty.PATH_CIRCLE;
  }
}
