/*
 * Copies the dx, dy and dz attributes of a norm element into the shared scene 3D format as the
 * normal vector components, each only when it is present.
 */
package com.tf.show.filter.drawingml.im;

import com.tf.drawing.Scene3DFormat;

import org.xml.sax.Attributes;

final class NormHandler
  extends ElementHandler
{
  public NormHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
  
  @Override
  public final void start(String tagName, Attributes attributes)
  {
    Scene3DFormat scene3D = getStyleData().scene3D;
    
    if (attributes.getValue("dx") != null)
    {
      // Long.parseLong rejects non-integer text such as "1.5" with a NumberFormatException; the
      // dispatcher logs it, and the remaining attributes of this element are skipped.
      long value = Long.parseLong(attributes.getValue("dx"));
      scene3D.setLongProperty(Scene3DFormat.NORMAL_DX, value);
    }
    
    if (attributes.getValue("dy") != null)
    {
      long value = Long.parseLong(attributes.getValue("dy"));
      scene3D.setLongProperty(Scene3DFormat.NORMAL_DY, value);
    }
    
    if (attributes.getValue("dz") != null) {
      long value = Long.parseLong(attributes.getValue("dz"));
      scene3D.setLongProperty(Scene3DFormat.NORMAL_DZ, value);
    }
  }
}
