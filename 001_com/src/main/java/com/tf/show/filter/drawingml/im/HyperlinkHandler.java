package com.tf.show.filter.drawingml.im;


/**
 * A hyperlink of a shape or a run (hlinkClick, hlinkHover). Not read yet: the element and what its children leave are passed over.
 */
final class HyperlinkHandler
  extends ElementHandler
{
  public HyperlinkHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
