/*
 * Each run starts with a fresh run attribute set and notes how much text has been read so far. The
 * property handlers fill the set while TextHandler appends characters. At the end, insertRun adds
 * the characters read since the start to the document.
 */
package com.tf.show.filter.drawingml.im;

import com.tf.show.doc.text.FieldData;
import com.tf.show.doc.text.AttributeUtil;
import com.tf.show.doc.text.BadLocationException;
import com.tf.show.doc.text.DefaultStyledDocument;
import com.tf.show.doc.text.SimpleAttributeSet;

import org.xml.sax.Attributes;

/**
 * A run of text (r): its characters, read by the TextHandler, go into the text in the run's properties at its end.
 */
final class RunHandler
  extends ElementHandler
{
  public RunHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    StyleData data = getStyleData();
    data.runAttributes = new SimpleAttributeSet();
    // The offset lets insertRun take only this run's characters from the accumulated text.
    data.runStart = data.textState.textLength();
  }

  @Override
  public final void end(String tagName)
  {
    insertRun(this.saxHandler.filterContext.textDoc, getStyleData(), null);
  }

  /**
   * Adds the characters read since the run started to the end of the text, in the run's
   * properties (the shape style's text colour when they have none) and the given field.
   */
  static void insertRun(DefaultStyledDocument doc, StyleData data, FieldData field)
  {
    // Math.min keeps the start within the text. For example, with runStart 12 and 20 characters
    // read, characters 12..19 are taken.
    String text = data.textState.text.substring(Math.min(data.runStart, data.textState.textLength()));
    // With no document or no new characters, nothing is inserted and the attributes stay
    // unchanged.
    if (doc == null || text.length() == 0) {
      return;
    }
    // The run's own set is changed in place, so the fallback colour and field stay on it
    // afterwards.
    SimpleAttributeSet attributes = data.runAttributes;
    // The style's font colour is used only when the run sets no colour of its own.
    if (!attributes.isDefined(AttributeUtil.FONT_COLOR) && data.fontColor != null) {
      attributes.addAttribute(AttributeUtil.FONT_COLOR, data.fontColor);
    }
    if (field != null) {
      attributes.addAttribute(AttributeUtil.FIELD, field);
    }
    try {
      doc.insertString(doc.getLength(), text, attributes);
    } catch (BadLocationException e) {
      // the run is left out
    }
  }
}
