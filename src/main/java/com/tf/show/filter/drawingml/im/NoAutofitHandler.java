/*
 * Marks a text body as having no autofit by setting autofit type 0 on the shared body properties
 * when a noAutofit element starts.
 */
package com.tf.show.filter.drawingml.im;

import org.xml.sax.Attributes;

final class NoAutofitHandler
  extends ElementHandler
{
  public NoAutofitHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
  
  @Override
  public final void start(String tagName, Attributes attributes)
  {
    getStyleData().bodyProperties.setAutofitType(0);
  }
}
