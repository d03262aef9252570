/*
 * Resolves lnRef, fillRef and fontRef from what their colour child leaves in StyleData.color.
 * Start clears that colour and reads idx, then the child sets the colour. End takes it, clears it
 * again, and applies it only when the reference sits directly in the shape's style element.
 */
package com.tf.show.filter.drawingml.im;

import com.tf.drawing.FillFormat;
import com.tf.drawing.IShape;
import com.tf.drawing.LineFormat;
import com.tf.drawing.openxml.drawingml.defaultImpl.DrawingMLMSOColor;

import org.xml.sax.Attributes;

/**
 * A reference of the shape's style (lnRef, fillRef, fontRef) to the theme's styles, in the colour its child gives: the line and fill the shape has not set itself, and the colour of its text.
 */
final class StyleReferenceHandler
  extends ElementHandler
{
  public StyleReferenceHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  /** the theme line weights (Office's) of the style indexes 1 to 3, in points */
  private static final double[] LINE_WEIGHTS = { 0.75, 2, 3 };

  /**
   * The style index read from idx; fontRef and a missing idx both use 1.
   */
  private int idx;

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    getStyleData().color = null;
    String value = attributes.getValue("idx");
    idx = value == null || tagName.equals("fontRef") ? 1 : Integer.parseInt(value);
  }

  @Override
  public final void end(String tagName)
  {
    StyleData data = getStyleData();
    DrawingMLMSOColor color = data.color;
    IShape shape = getShape();
    data.color = null;
    // With no shape, no colour child, or a parent other than style, nothing is applied, but the
    // colour has already been cleared.
    if (shape == null || color == null || !getParentTag().equals("style")) {
      return;
    }
    // A line that spPr already gave the shape is kept, and the theme line is applied only when
    // none is defined.
    if (tagName.equals("lnRef") && idx > 0 && !shape.isDefined(IShape.LINE_FORMAT)) {
      LineFormat line = new LineFormat();
      line.setStroked(true);
      line.setColor(color);
      // Indexes above 3 use the last weight: idx 1 gives 0.75 pt, idx 2 gives 2 pt, idx 5 gives 3
      // pt.
      line.setWeight(LINE_WEIGHTS[Math.min(idx, LINE_WEIGHTS.length) - 1]);
      shape.setLineFormat(line);
    } else if (tagName.equals("fillRef") && idx > 0 && !shape.isDefined(IShape.FILL_FORMAT)) {
      FillFormat fill = new FillFormat();
      fill.setFilled(true);
      fill.setColor(color);
      shape.setFillFormat(fill);
    } else if (tagName.equals("fontRef")) {
      // Kept for the text; resetShape clears it at the next shape.
      data.fontColor = color;
    }
  }
}
