/*
 * Adds the font name and a font index to StyleData.runAttributes when a latin element opens. Other
 * font tags also reach start but change nothing.
 */
package com.tf.show.filter.drawingml.im;

import com.tf.drawing.openxml.drawingml.defaultImpl.im.picture.context.ThemeFontType;
import com.tf.show.doc.text.AttributeUtil;

import org.xml.sax.Attributes;

/**
 * The font of the run being read, or of a level of text styles (latin typeface): its name and slot.
 */
final class TextFontHandler
  extends ElementHandler
{
  public TextFontHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    String typeface = attributes.getValue("typeface");
    String parentTag = getParentTag();
    // defRPr counts only while a text-style element has set textStyleTarget, so a defRPr anywhere
    // else is passed over.
    boolean textStyle = parentTag.equals("defRPr") && getStyleData().textStyleTarget != null;
    if (tagName.equals("latin") && typeface != null && (parentTag.equals("rPr") || parentTag.equals("endParaRPr") || textStyle)) {
      getStyleData().runAttributes.addAttribute(AttributeUtil.FONT_NAME, typeface);
      // the font's slot: a theme font's, or its index in the document's fonts
      int slot = -1;
      for (ThemeFontType type : ThemeFontType.values()) {
        // The last ThemeFontType whose reference equals the typeface wins; with no match the slot
        // stays -1.
        slot = type.reference.equals(typeface) ? type.getSlot() : slot;
      }
      // A font name that is not a theme reference is added to the document's font list, and
      // whatever index addFont returns is used.
      AttributeUtil.setAsciiFontIndex(getStyleData().runAttributes,
        slot != -1 ? slot : this.saxHandler.filterContext.doc.fontList.addFont(typeface));
    }
  }
}
