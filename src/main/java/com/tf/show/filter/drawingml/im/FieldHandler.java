/*
 * At start, opens a run at the current text length with fresh attributes and picks the field kind
 * from the type attribute. At end, inserts that run through RunHandler with a FieldData of the
 * chosen kind.
 */
package com.tf.show.filter.drawingml.im;

import com.tf.show.doc.text.FieldData;
import com.tf.show.doc.text.SimpleAttributeSet;

import org.xml.sax.Attributes;

/**
 * A field of the text (fld): a slide number or a date, read as a run whose text the field gives.
 */
final class FieldHandler
  extends ElementHandler
{
  public FieldHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    StyleData data = getStyleData();
    data.runAttributes = new SimpleAttributeSet();
    data.runStart = data.textState.textLength();
    String type = attributes.getValue("type");
    // A type such as "datetime1" gives 4087; any other type, or no type at all, gives the slide
    // number.
    this.type = type != null && type.startsWith("datetime") ? 4087 : FieldData.SLIDE_NUMBER;
  }

  /**
   * Set in start and read in end of the same element.
   */
  private int type;

  @Override
  public final void end(String tagName)
  {
    RunHandler.insertRun(this.saxHandler.filterContext.textDoc, getStyleData(), new FieldData(type));
  }
}
