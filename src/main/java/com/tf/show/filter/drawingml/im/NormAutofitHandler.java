/*
 * Sets the shared body properties to normal autofit, type 1, when a normAutofit element starts.
 * The optional fontScale and lnSpcReduction attributes are each parsed into typed percentage
 * values only when present; the autofit type is set to 1 whether or not they appear.
 */
package com.tf.show.filter.drawingml.im;

import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTTextNormalAutofit;
import com.tf.drawing.openxml.drawingml.simpletypes.DrawingMLSTTextFontScalePercent;
import com.tf.drawing.openxml.drawingml.simpletypes.DrawingMLSTTextSpacingPercent;

import org.xml.sax.Attributes;

final class NormAutofitHandler
  extends ElementHandler
{
  public NormAutofitHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
  
  @Override
  public final void start(String tagName, Attributes attributes)
  {
    DrawingMLCTTextNormalAutofit autofit = new DrawingMLCTTextNormalAutofit();
    String fontScale = attributes.getValue("fontScale");
    if (fontScale != null) {
      autofit.fontScale = DrawingMLSTTextFontScalePercent.parse(fontScale);
    }
    String spacingReduction = attributes.getValue("lnSpcReduction");
    if (spacingReduction != null) {
      autofit.lnSpcReduction = DrawingMLSTTextSpacingPercent.parse(spacingReduction);
    }
    // Type 1 here and type 0 in the no-autofit handler mark the two modes on the same body
    // properties.
    getStyleData().bodyProperties.setAutofitType(1);
  }
}
