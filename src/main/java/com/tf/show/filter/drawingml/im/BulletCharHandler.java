/*
 * Sets BULLET to true and BULLET_CHAR to a character in the paragraph attributes that StyleData
 * collects. paragraphAttributes must be set before this element, since it is used without a null
 * check.
 */
package com.tf.show.filter.drawingml.im;

import com.tf.show.doc.text.AttributeUtil;

import org.xml.sax.Attributes;

/**
 * The bullet character of the paragraph being read (buChar char).
 */
final class BulletCharHandler
  extends ElementHandler
{
  public BulletCharHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    String ch = attributes.getValue("char");
    // A missing or empty char adds nothing; from a longer string only the first char is kept.
    if (ch != null && ch.length() > 0) {
      getStyleData().paragraphAttributes.addAttribute(AttributeUtil.BULLET, Boolean.TRUE);
      getStyleData().paragraphAttributes.addAttribute(AttributeUtil.BULLET_CHAR, Character.valueOf(ch.charAt(0)));
    }
  }
}
