/*
 * At start, creates a GradientProperty and an empty stop list in StyleData. Child handlers then
 * fill in the stops, direction and focus. At end, the finished fill is attached to the target that
 * the parent tag chooses.
 */
package com.tf.show.filter.drawingml.im;

import com.tf.drawing.FillFormat;
import com.tf.drawing.GradientColorElement;
import com.tf.drawing.gradientmodel.GradientProperty;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * A gradient fill (gradFill): its stops, direction and focus are read by its children; at its end the gradient goes where the parent says: the fill of the shape, the background or the group.
 */
final class GradientFillHandler
  extends ElementHandler
{
  public GradientFillHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    StyleData data = getStyleData();
    data.gradient = new GradientProperty();
    data.gradientStops = new ArrayList<GradientColorElement>();
    Boolean rotate = parseBoolean(attributes.getValue("rotWithShape"));
    // A missing rotWithShape counts as true; only an explicit false value, such as "0", turns
    // rotation off.
    data.gradient.setRotateWithShape(rotate == null || rotate.booleanValue());
  }

  @Override
  public final void end(String tagName)
  {
    StyleData data = getStyleData();
    GradientProperty gradient = data.gradient;
    // Cleared before any return, so later elements never see this gradient.
    data.gradient = null;
    // A gradient with no stops is dropped, and no fill is set anywhere.
    if (gradient == null || data.gradientStops.isEmpty()) {
      return;
    }
    gradient.setColorList(data.gradientStops);
    FillFormat fill = new FillFormat();
    fill.setFilled(true);
    fill.setFillType(10);
    // The first stop's colour also serves as the fill's plain colour.
    fill.setColor(data.gradientStops.get(0).color);
    fill.setGradientProperty(gradient);
    // spPr sends the fill to the current shape, bgPr to the slide background, and grpSpPr to the
    // group shape. Any other parent, or a missing shape or group, discards the fill.
    String parentTag = getParentTag();
    if (parentTag.equals("spPr") && getShape() != null) {
      getShape().setFillFormat(fill);
    } else if (parentTag.equals("bgPr")) {
      this.saxHandler.filterContext.slide.getBackground().setFillFormat(fill);
    } else if (parentTag.equals("grpSpPr") && this.saxHandler.filterContext.getGroupShape() != null) {
      this.saxHandler.filterContext.getGroupShape().fillFormat = fill;
    }
  }
}
