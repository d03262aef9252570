/*
 * Frames each paragraph in the shared text document. Start records where the paragraph begins and
 * gives it fresh paragraph and run attribute sets, which the run and property handlers then fill.
 * End appends the closing newline and applies the paragraph attributes and outline depth to the
 * whole range.
 */
package com.tf.show.filter.drawingml.im;

import com.tf.show.doc.text.AttributeUtil;
import com.tf.show.doc.text.BadLocationException;
import com.tf.show.doc.text.DefaultStyledDocument;
import com.tf.show.doc.text.SimpleAttributeSet;

import org.xml.sax.Attributes;

/**
 * A paragraph of a text body (p): its runs are added to the text as they end; at its end come its newline and its paragraph properties.
 */
final class ParagraphHandler
  extends ElementHandler
{
  public ParagraphHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    DefaultStyledDocument doc = this.saxHandler.filterContext.textDoc;
    StyleData data = getStyleData();
    // The offset is taken before any run is inserted, so it marks the first character of this
    // paragraph.
    data.paragraphStart = doc == null ? 0 : doc.getLength();
    data.paragraphLevel = 0;
    data.paragraphAttributes = new SimpleAttributeSet();
    data.runAttributes = new SimpleAttributeSet();
  }

  @Override
  public final void end(String tagName)
  {
    DefaultStyledDocument doc = this.saxHandler.filterContext.textDoc;
    if (doc == null) {
      return;
    }
    StyleData data = getStyleData();
    try {
      // The newline takes the current run attributes. RunPropertiesHandler replaces these for
      // endParaRPr, so the paragraph end carries those properties.
      doc.insertString(doc.getLength(), "\n", data.runAttributes);
    } catch (BadLocationException e) {
      return;
    }
    int start = data.paragraphStart;
    // The range includes the newline. For example, a start of 10 with five characters of runs
    // gives a length of 16, so the range 10..16 has length 6.
    doc.setParagraphAttributes(start, doc.getLength() - start, data.paragraphAttributes, false);
    doc.getParagraphElement_2(start).setDepth(data.paragraphLevel);
  }
}
