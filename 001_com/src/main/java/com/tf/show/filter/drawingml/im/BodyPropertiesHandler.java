package com.tf.show.filter.drawingml.im;

import com.tf.drawing.IShape;
import com.tf.drawing.TextFormat;

import org.xml.sax.Attributes;

/**
 * The properties of a shape's text body (bodyPr): insets (EMU, kept in master units, 576 an inch), vertical anchor and wrapping.
 */
final class BodyPropertiesHandler
  extends ElementHandler
{
  public BodyPropertiesHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  private static final double EMU_PER_MASTER_UNIT = 914400.0 / 576;

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    IShape shape = getShape();
    if (shape == null || !getParentTag().equals("txBody")) {
      return;
    }
    TextFormat format = new TextFormat();
    format.setIntProperty(TextFormat.LEFT_INSET, inset(attributes.getValue("lIns"), 91440));
    format.setIntProperty(TextFormat.TOP_INSET, inset(attributes.getValue("tIns"), 45720));
    format.setIntProperty(TextFormat.RIGHT_INSET, inset(attributes.getValue("rIns"), 91440));
    format.setIntProperty(TextFormat.BOTTOM_INSET, inset(attributes.getValue("bIns"), 45720));
    String anchor = attributes.getValue("anchor");
    format.setIntProperty(TextFormat.VERTICAL_ALIGN, "ctr".equals(anchor) ? 1 : "b".equals(anchor) ? 2 : 0);
    format.setBooleanProperty(TextFormat.WORD_WRAP, !"none".equals(attributes.getValue("wrap")));
    shape.setTextFormat(format);
  }

  private static int inset(String value, long emuDefault)
  {
    long emu = value == null ? emuDefault : Long.parseLong(value);
    return (int) Math.round(emu / EMU_PER_MASTER_UNIT);
  }
}
