package com.tf.show.filter.drawingml.im;

import com.tf.show.doc.text.AttributeUtil;

import org.xml.sax.Attributes;

/**
 * The font of the run being read (latin typeface).
 */
final class TextFontHandler
  extends ElementHandler
{
  public TextFontHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    String typeface = attributes.getValue("typeface");
    String parentTag = getParentTag();
    if (tagName.equals("latin") && typeface != null && (parentTag.equals("rPr") || parentTag.equals("endParaRPr"))) {
      getStyleData().runAttributes.addAttribute(AttributeUtil.FONT_NAME, typeface);
    }
  }
}
