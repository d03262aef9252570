/*
 * Takes the colour that a child colour element leaves in StyleData.color and stores it as
 * patternBackground when this element closes.
 */
package com.tf.show.filter.drawingml.im;

import org.xml.sax.Attributes;

/**
 * The background colour (bgClr) of the pattern fill being read: the colour its child gives.
 */
final class BackgroundColorHandler
  extends ElementHandler
{
  public BackgroundColorHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    // Cleared first so a colour left by an earlier element is not taken; with no child colour,
    // patternBackground becomes null.
    getStyleData().color = null;
  }

  @Override
  public final void end(String tagName)
  {
    StyleData data = getStyleData();
    data.patternBackground = data.color;
    // Reset so later colour transforms find no colour to attach to.
    data.color = null;
  }
}
