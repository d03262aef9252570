package com.tf.show.filter.drawingml.im;

import com.tf.show.doc.text.AttributeUtil;
import com.tf.show.doc.text.BadLocationException;
import com.tf.show.doc.text.DefaultStyledDocument;
import com.tf.show.doc.text.SimpleAttributeSet;

import org.xml.sax.Attributes;

/**
 * A line break inside a paragraph (br): a vertical tab in the text, in the break's run properties.
 */
final class LineBreakHandler
  extends ElementHandler
{
  public LineBreakHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    getStyleData().runAttributes = new SimpleAttributeSet();
  }

  @Override
  public final void end(String tagName)
  {
    DefaultStyledDocument doc = this.saxHandler.filterContext.textDoc;
    if (doc == null) {
      return;
    }
    try {
      doc.insertString(doc.getLength(), "\u000b", getStyleData().runAttributes);
    } catch (BadLocationException e) {
      // the break is left out
    }
  }
}
