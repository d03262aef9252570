/*
 * Stores the prst name and empties the adjust-value list, so adjust values from an earlier
 * geometry do not carry over.
 */
package com.tf.show.filter.drawingml.im;

import org.xml.sax.Attributes;

/**
 * Notes the preset geometry of the shape (prst); its adjust values follow in avLst.
 */
final class PresetGeometryHandler
  extends ElementHandler
{
  public PresetGeometryHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    getStyleData().presetName = attributes.getValue("prst");
    getStyleData().adjustValues.clear();
  }
}
