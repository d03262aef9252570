/*
 * Clears the outer shadow held in StyleData when the element opens. When it closes, the shadow
 * that the child handlers stored there is moved onto the current shape.
 */
package com.tf.show.filter.drawingml.im;

import com.tf.drawing.OuterShadowFormat;

import org.xml.sax.Attributes;

/**
 * The effects of a shape (effectLst): its children (outerShdw ...) are read by their own
 * handlers; at its end the outer shadow read goes to the shape.
 */
final class EffectListHandler
  extends ElementHandler
{
  public EffectListHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    // This reset keeps a shadow left from an earlier effect list from being applied to this shape.
    getStyleData().outerShadow = null;
  }

  @Override
  public final void end(String tagName)
  {
    OuterShadowFormat shadow = getStyleData().outerShadow;
    if (shadow != null && getParentTag().equals("spPr") && getShape() != null) {
      getShape().setOuterShadowFormat(shadow);
    }
    // The shadow is cleared in every case, so a shadow read under another parent does not carry
    // over to the next element.
    getStyleData().outerShadow = null;
  }
}
