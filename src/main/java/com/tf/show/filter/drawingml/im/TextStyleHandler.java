/*
 * Points StyleData.textStyleTarget and textStyleTypes at the styles being read, so that
 * ParagraphPropertiesHandler can store their levels there. titleStyle and bodyStyle are set by
 * PresentationMLSaxHandler instead. End clears only the target and leaves the types array.
 */
package com.tf.show.filter.drawingml.im;

import com.tf.show.doc.Master;
import com.tf.show.doc.text.TextTypeMapper;

import org.xml.sax.Attributes;

/**
 * Text styles of the document (the presentation's defaultTextStyle, kept under the default text
 * type) or of a master (otherStyle, kept under the other text type): their levels are read by the
 * ParagraphPropertiesHandler.
 */
final class TextStyleHandler
  extends ElementHandler
{
  public TextStyleHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    StyleData data = getStyleData();
    if (tagName.equals("defaultTextStyle")) {
      data.textStyleTarget = this.saxHandler.filterContext.doc;
      data.textStyleTypes = new int[] { TextTypeMapper.DEFAULT };
    } else if (this.saxHandler.filterContext.slide instanceof Master) {
      data.textStyleTarget = (Master) this.saxHandler.filterContext.slide;
      data.textStyleTypes = new int[] { TextTypeMapper.OTHER };
    }
  }

  @Override
  public final void end(String tagName)
  {
    // Cleared for every tag, even one whose start set nothing.
    getStyleData().textStyleTarget = null;
  }
}
