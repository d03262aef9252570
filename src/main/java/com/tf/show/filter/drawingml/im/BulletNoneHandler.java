/*
 * Puts BULLET false into the paragraph attributes that StyleData collects. paragraphAttributes
 * must already exist, since it is used without a null check.
 */
package com.tf.show.filter.drawingml.im;

import com.tf.show.doc.text.AttributeUtil;

import org.xml.sax.Attributes;

/**
 * The paragraph being read has no bullet (buNone).
 */
final class BulletNoneHandler
  extends ElementHandler
{
  public BulletNoneHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    getStyleData().paragraphAttributes.addAttribute(AttributeUtil.BULLET, Boolean.FALSE);
  }
}
