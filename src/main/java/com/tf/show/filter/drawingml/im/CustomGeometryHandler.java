/*
 * Resets the StyleData fields that describe a custom geometry when the element starts, giving
 * fresh empty lists for adjust values, guides and paths that child elements fill.
 */
package com.tf.show.filter.drawingml.im;

import com.tf.drawing.openxml.drawingml.defaultImpl.GeomGuide;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTPath2D;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * A shape's own geometry (custGeom): its guides, paths and text rectangle are read by its children, and the PresentationMLSaxHandler builds the outline at the end of the shape's properties.
 */
final class CustomGeometryHandler
  extends ElementHandler
{
  public CustomGeometryHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    StyleData data = getStyleData();
    // Cleared so no preset name from an earlier geometry stays with this shape.
    data.presetName = null;
    data.customAdjustValues = new ArrayList<GeomGuide>();
    data.customGuides = new ArrayList<GeomGuide>();
    data.customPaths = new ArrayList<DrawingMLCTPath2D>();
    // The text rectangle stays null unless a child element sets it.
    data.customTextRect = null;
  }
}
