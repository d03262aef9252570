/*
 * Reads a gd element in one of two ways. While a custom geometry is being read, it parses the name
 * and formula into a GeomGuide. Otherwise it keeps a plain "val n" adjust value of a preset shape
 * under its name.
 */
package com.tf.show.filter.drawingml.im;

import com.tf.drawing.openxml.drawingml.defaultImpl.GeomGuide;

import org.xml.sax.Attributes;

/**
 * An adjust value of a preset geometry (gd in avLst: its name and "val n"), or a guide of a
 * custom geometry (its adjust values and formulas).
 */
final class GuideHandler
  extends ElementHandler
{
  public GuideHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    String fmla = attributes.getValue("fmla");
    StyleData data = getStyleData();
    // A non-null customPaths marks a custom geometry; a gd without fmla falls through to the
    // preset branch, where it is ignored.
    if (data.customPaths != null && fmla != null) {
      // a guide of a custom geometry: an adjust value (avLst) or a formula (gdLst)
      GeomGuide guide = GeomGuide.parse(attributes.getValue("name"), fmla);
      // The parent tag alone decides the list: avLst adds to the adjust values, and any other
      // parent adds to the guides.
      if (getParentTag().equals("avLst")) {
        data.customAdjustValues.add(guide);
      } else {
        data.customGuides.add(guide);
      }
      return;
    }
    if (getParentTag().equals("avLst") && fmla != null && fmla.startsWith("val ")) {
      try {
        // For fmla "val 50000", substring(4) gives "50000", which is stored as 50000 under the
        // guide's name; an existing entry with the same name is replaced.
        getStyleData().adjustValues.put(attributes.getValue("name"), Long.valueOf(fmla.substring(4).trim()));
      } catch (NumberFormatException e) {
        // a formula other than a value: the preset keeps its own value
      }
    }
  }
}
