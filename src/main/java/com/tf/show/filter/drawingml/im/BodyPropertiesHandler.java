/*
 * Builds a TextFormat when a bodyPr directly under txBody starts, then sets it on the current
 * shape. The format is a copy of the shape's own when the shape has a resolve parent, otherwise a
 * fresh one filled with defaults.
 */
package com.tf.show.filter.drawingml.im;

import com.tf.drawing.IShape;
import com.tf.drawing.TextFormat;

import org.xml.sax.Attributes;

/**
 * The properties of a shape's text body (bodyPr): insets (EMU, kept in twips under TextFormat's keys as the drawing's readers take them: the left under RIGHT_INSET, the top under LEFT_INSET, the right under BOTTOM_INSET, the bottom under TOP_INSET), vertical anchor and wrapping; a placeholder changes what the placeholder it follows has.
 */
final class BodyPropertiesHandler
  extends ElementHandler
{
  public BodyPropertiesHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  /**
   * 914400 EMU per inch divided by 1440 twips per inch gives 635 EMU per twip.
   */
  private static final double EMU_PER_TWIP = 914400.0 / 1440;

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    IShape shape = getShape();
    // Without a shape, or outside txBody, the shape keeps its current TextFormat.
    if (shape == null || !getParentTag().equals("txBody")) {
      return;
    }
    // a placeholder starts from the text properties of the placeholder it follows and changes
    // those the element gives; another shape from DrawingML's defaults
    TextFormat inherited = shape.getResolveParent() != null ? shape.getTextFormat() : null;
    TextFormat format = inherited != null ? (TextFormat) inherited.copyFormat() : new TextFormat();
    // With a copied format, an absent attribute keeps the inherited value; with a fresh one, the
    // default is written.
    boolean defaults = inherited == null;
    // The defaults convert as 91440 EMU to 144 twips and 45720 EMU to 72 twips.
    inset(format, TextFormat.RIGHT_INSET, attributes.getValue("lIns"), 91440, defaults);
    inset(format, TextFormat.LEFT_INSET, attributes.getValue("tIns"), 45720, defaults);
    inset(format, TextFormat.BOTTOM_INSET, attributes.getValue("rIns"), 91440, defaults);
    inset(format, TextFormat.TOP_INSET, attributes.getValue("bIns"), 45720, defaults);
    String anchor = attributes.getValue("anchor");
    if (anchor != null || defaults) {
      // ctr gives 1, b gives 2, and any other or absent value gives 0.
      format.setIntProperty(TextFormat.VERTICAL_ALIGN, "ctr".equals(anchor) ? 1 : "b".equals(anchor) ? 2 : 0);
    }
    String wrap = attributes.getValue("wrap");
    if (wrap != null || defaults) {
      // Wrapping is off only for wrap="none".
      format.setBooleanProperty(TextFormat.WORD_WRAP, !"none".equals(wrap));
    }
    // The shape's format is replaced even when the element gives no attribute.
    shape.setTextFormat(format);
  }

  private static void inset(TextFormat format, IShape.Key key, String value, long emuDefault, boolean defaults)
  {
    if (value != null || defaults) {
      // Long.parseLong throws NumberFormatException on non-numeric text; for example,
      // lIns="190500" gives 190500 / 635 = 300 twips.
      long emu = value == null ? emuDefault : Long.parseLong(value);
      format.setIntProperty(key, (int) Math.round(emu / EMU_PER_TWIP));
    }
  }
}
