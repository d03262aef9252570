/*
 * Builds an outer shadow format from an outerShdw element when it starts and completes it with
 * color and opacity when it ends. start parses each present attribute into a typed effect model,
 * then copies scale, skew, blur, rotation, alignment, distance and direction into the format,
 * taking scale, skew, distance and direction from the defaultScale, defaultSkew, defaultDistance
 * and defaultDirection values when they are absent. The format is stored in the shared style data
 * only under an effectLst parent; end then adds the color gathered by nested color handlers and
 * clears that color in every case.
 */
package com.tf.show.filter.drawingml.im;

import com.tf.drawing.OuterShadowFormat;
import com.tf.drawing.openxml.drawingml.defaultImpl.DrawingMLMSOColor;
import com.tf.drawing.openxml.drawingml.defaultImpl.ShadowAlignType;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTOuterShadowEffect;
import com.tf.drawing.openxml.drawingml.simpletypes.DrawingMLSTFixedAngle;
import com.tf.drawing.openxml.drawingml.simpletypes.DrawingMLSTPercentage;
import com.tf.drawing.openxml.drawingml.simpletypes.DrawingMLSTPositiveCoordinate;
import com.tf.drawing.openxml.drawingml.simpletypes.DrawingMLSTPositiveFixedAngle;

import org.xml.sax.Attributes;

final class OuterShadowHandler
  extends ElementHandler
{
  public OuterShadowHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
  
  @Override
  public final void start(String tagName, Attributes attributes)
  {
    DrawingMLCTOuterShadowEffect effect = new DrawingMLCTOuterShadowEffect();
    if (attributes.getValue("blurRad") != null) {
      effect.blurRad = DrawingMLSTPositiveCoordinate.parse(attributes.getValue("blurRad"));
    }
    if (attributes.getValue("dist") != null) {
      effect.dist = DrawingMLSTPositiveCoordinate.parse(attributes.getValue("dist"));
    }
    
    if (attributes.getValue("dir") != null) {
      effect.dir = DrawingMLSTPositiveFixedAngle.parse(attributes.getValue("dir"));
    }
    if (attributes.getValue("sx") != null) {
      effect.sx = DrawingMLSTPercentage.parse(attributes.getValue("sx"));
    }
    if (attributes.getValue("sy") != null) {
      effect.sy = DrawingMLSTPercentage.parse(attributes.getValue("sy"));
    }
    if (attributes.getValue("kx") != null) {
      effect.kx = DrawingMLSTFixedAngle.parse(attributes.getValue("kx"));
    }
    if (attributes.getValue("ky") != null) {
      effect.ky = DrawingMLSTFixedAngle.parse(attributes.getValue("ky"));
    }
    
    if (attributes.getValue("algn") != null) {
      effect.algn = attributes.getValue("algn");
    }
    if (attributes.getValue("rotWithShape") != null) {
      effect.rotWithShape = parseBoolean(attributes.getValue("rotWithShape"));
    }
    
    OuterShadowFormat format = new OuterShadowFormat();
    format.setVisible(true);
    if (effect.sx != null) {
      format.setScaleX(effect.sx.getFloatValue());
    } else {
      format.setScaleX(defaultScale.floatValue());
    }
    if (effect.sy != null) {
      format.setScaleY(effect.sy.getFloatValue());
    } else {
      format.setScaleY(defaultScale.floatValue());
    }
    if (effect.kx != null) {
      format.setSkewX(effect.kx.value.getDegrees());
    } else {
      format.setSkewX(defaultSkew.doubleValue());
    }
    if (effect.ky != null) {
      format.setSkewY(effect.ky.value.getDegrees());
    } else {
      format.setSkewY(defaultSkew.doubleValue());
    }
    if (effect.blurRad != null) {
      format.setBlurRadius(effect.blurRad.value.longValue());
    }
    if (effect.rotWithShape != null) {
      format.setRotateWithShape(effect.rotWithShape.booleanValue());
    }
    
    // Alignment falls back to "b" when algn is missing; the chosen alignment supplies the two
    // offset factors.
    ShadowAlignType alignType = ShadowAlignType.fromValue("b");
    if (effect.algn != null) {
      alignType = ShadowAlignType.fromValue(effect.algn);
    }
    format.setOffsetFactorX(alignType.offsetFactorX);
    format.setOffsetFactorY(alignType.offsetFactorY);
    
    // Distance and direction start from the default values; setDistance and setDirection run only
    // for explicit attributes, yet the x and y offsets below are computed from the defaults when
    // both are non-null.
    Long distance = defaultDistance;
    Double direction = defaultDirection;
    if (effect.dist != null) {
      distance = effect.dist.value;
      format.setDistance(distance.longValue());
    }
    if (effect.dir != null) {
      direction = effect.dir.value.getDegrees();
      format.setDirection(direction.doubleValue());
    }
    
    // polar distance/direction to x/y offsets
    if ((distance != null) && (direction != null)) {
      // Degrees are converted to radians before cos and sin. Example: dist 100 with dir 90 gives
      // offsetX 100·cos(π/2), a tiny value that the int cast truncates to 0, and offsetY exactly
      // 100.
      double offsetX = distance.longValue() * Math.cos(direction.doubleValue() * 3.141592653589793D / 180.0D);
      double offsetY = distance.longValue() * Math.sin(direction.doubleValue() * 3.141592653589793D / 180.0D);
      
      format.setOffsetX((int)offsetX);
      format.setOffsetY((int)offsetY);
    }
    
    // Under any other parent the built format is discarded, and end does not use it either.
    if (getParentTag().equals("effectLst")) {
      getStyleData().outerShadow = format;
    }
  }
  
  @Override
  public final void end(String tagName)
  {
    if (getParentTag().equals("effectLst"))
    {
      // The color comes from a nested color element stored into the shared style data while this
      // element was open; it is null when no color child appeared.
      DrawingMLMSOColor color = getStyleData().color;
      OuterShadowFormat format = getStyleData().outerShadow;
      // The format is the one stored by start under the same parent check, so it is set whenever
      // this branch runs after a matching start.
      format.setColor(color);
      // Alpha is divided by 255 to give an opacity fraction: 255 gives 1.0 and 128 about 0.50.
      format.setOpacity(getStyleData().getAlpha() / 255.0D);
    }
    
    // Clearing the shared color stops this shadow's color from carrying over to the next element
    // that reads it.
    getStyleData().color = null;
  }
}
