/*
 * Resets the blip id and crop in StyleData at start, lets child elements fill them, and at the end
 * applies them according to the parent element. Under pic they become the shape's BlipFormat;
 * under spPr they become a fill of type 3 with the blip index.
 */
package com.tf.show.filter.drawingml.im;

import com.tf.drawing.BlipFormat;
import com.tf.drawing.FillFormat;
import com.tf.drawing.IShape;

import org.xml.sax.Attributes;

/**
 * A picture fill (blipFill): at its end the picture its blip named goes to the picture shape, or fills the shape.
 */
final class BlipFillHandler
  extends ElementHandler
{
  public BlipFillHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    // Reset so a picture or crop from an earlier fill is not reused; the end treats a blipId of 0
    // as no picture.
    getStyleData().blipId = 0;
    getStyleData().crop = null;
  }

  @Override
  public final void end(String tagName)
  {
    StyleData data = getStyleData();
    IShape shape = getShape();
    // With no picture loaded or no current shape, nothing is applied.
    if (data.blipId == 0 || shape == null) {
      return;
    }
    String parentTag = getParentTag();
    // Any parent other than pic or spPr leaves the loaded picture unused.
    if (parentTag.equals("pic")) {
      BlipFormat blip = new BlipFormat();
      blip.setIntProperty(BlipFormat.BLIP_ID, data.blipId);
      if (data.crop != null) {
        blip.setBounds(data.crop);
      }
      shape.setBlipFormat(blip);
    } else if (parentTag.equals("spPr")) {
      FillFormat fill = new FillFormat();
      fill.setFilled(true);
      fill.setFillType(3);
      fill.setBlipIndex(data.blipId);
      if (data.crop != null) {
        fill.setCrop(data.crop);
      }
      shape.setFillFormat(fill);
    }
  }
}
