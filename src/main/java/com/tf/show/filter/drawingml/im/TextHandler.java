/*
 * Turns character collection on for the span of a t element, but only when
 * PresentationMLSaxHandler has opened a text document for a shape's txBody. A t element outside
 * one collects nothing.
 */
package com.tf.show.filter.drawingml.im;

import org.xml.sax.Attributes;

/**
 * The characters of a run (t): the DrawingMLSaxHandler adds them to the text while this element is open.
 */
final class TextHandler
  extends ElementHandler
{
  public TextHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    getStyleData().textState.tracking = this.saxHandler.filterContext.textDoc != null;
  }

  @Override
  public final void end(String tagName)
  {
    // Always switched off at the end, so characters between runs are not collected.
    getStyleData().textState.tracking = false;
  }
}
