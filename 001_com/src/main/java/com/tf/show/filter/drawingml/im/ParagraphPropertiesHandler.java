package com.tf.show.filter.drawingml.im;

import com.tf.show.doc.text.AttributeUtil;

import org.xml.sax.Attributes;

/**
 * The properties of the paragraph being read (pPr): alignment and outline level.
 */
final class ParagraphPropertiesHandler
  extends ElementHandler
{
  public ParagraphPropertiesHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    if (!tagName.equals("pPr")) {
      return;
    }
    StyleData data = getStyleData();
    String algn = attributes.getValue("algn");
    if (algn != null) {
      int alignment = algn.equals("ctr") ? 1 : algn.equals("r") ? 2 : algn.equals("just") || algn.equals("dist") ? 3 : 0;
      data.paragraphAttributes.addAttribute(AttributeUtil.ALIGNMENT, Integer.valueOf(alignment));
    }
    String lvl = attributes.getValue("lvl");
    if (lvl != null) {
      data.paragraphLevel = Integer.parseInt(lvl);
    }
  }
}
