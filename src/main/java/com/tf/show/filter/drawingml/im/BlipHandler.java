/*
 * Reads the r:embed relationship id and stores the index that filterContext.loadPicture returns in
 * StyleData.blipId, where BlipFillHandler reads it at its end.
 */
package com.tf.show.filter.drawingml.im;

import org.xml.sax.Attributes;

/**
 * The picture of a blip, the package part its r:embed relationship names, put into the blip store.
 */
final class BlipHandler
  extends ElementHandler
{
  public BlipHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    String id = attributes.getValue("http://schemas.openxmlformats.org/officeDocument/2006/relationships", "embed");
    // Without an embed attribute, blipId keeps the value it had, which BlipFillHandler set to 0 at
    // its start.
    if (id != null) {
      getStyleData().blipId = this.saxHandler.filterContext.loadPicture(id);
    }
  }
}
