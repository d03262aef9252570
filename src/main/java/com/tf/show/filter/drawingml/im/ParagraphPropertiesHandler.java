/*
 * Reads alignment and outline level into the sets that ParagraphHandler opened for pPr. For a
 * text-style level it opens new sets, which defRPr and the fills then add to. At that level's end,
 * the collected attributes become one master style per kept text type.
 */
package com.tf.show.filter.drawingml.im;

import com.tf.show.doc.text.AttributeUtil;
import com.tf.show.doc.text.LogicalStyle;
import com.tf.show.doc.text.SimpleAttributeSet;

import org.xml.sax.Attributes;

/**
 * The properties of the paragraph being read (pPr): alignment and outline level; or a level of
 * text styles (lvl1pPr to lvl9pPr) with its run properties (defRPr).
 */
final class ParagraphPropertiesHandler
  extends ElementHandler
{
  public ParagraphPropertiesHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    StyleData data = getStyleData();
    if (!tagName.equals("pPr")) {
      // defPPr, and any level element outside text styles, is skipped. For pPr the paragraph's
      // existing sets are written to directly.
      if (data.textStyleTarget == null || tagName.equals("defPPr")) {
        return;
      }
      // a level of text styles: its paragraph and run properties make one style
      data.paragraphAttributes = new SimpleAttributeSet();
      data.runAttributes = new SimpleAttributeSet();
    }
    String algn = attributes.getValue("algn");
    if (algn != null) {
      // "ctr" gives 1, "r" gives 2, "just" or "dist" gives 3. Anything else, including "l", gives
      // 0.
      int alignment = algn.equals("ctr") ? 1 : algn.equals("r") ? 2 : algn.equals("just") || algn.equals("dist") ? 3 : 0;
      data.paragraphAttributes.addAttribute(AttributeUtil.ALIGNMENT, Integer.valueOf(alignment));
    }
    // Only pPr carries an outline level, and Integer.parseInt throws on a non-numeric value.
    String lvl = tagName.equals("pPr") ? attributes.getValue("lvl") : null;
    if (lvl != null) {
      data.paragraphLevel = Integer.parseInt(lvl);
    }
  }

  /**
   * At the end of a level of text styles (lvl1pPr to lvl9pPr), its properties become the style of
   * that level for each text type the styles are kept under.
   */
  @Override
  public final void end(String tagName)
  {
    StyleData data = getStyleData();
    // pPr and defPPr end here with no effect. Only lvlNpPr inside text styles is turned into
    // styles.
    if (data.textStyleTarget == null || !tagName.startsWith("lvl")) {
      return;
    }
    // The level is zero-based. For example, "lvl3pPr" gives '3' - '1' = 2.
    int level = tagName.charAt(3) - '1';
    // The same paragraph and run sets are added to the style of every type in textStyleTypes.
    for (int type : data.textStyleTypes) {
      LogicalStyle style = data.textStyleTarget.addMasterTextStyle(type, level, null);
      style.addAttributes(data.paragraphAttributes);
      style.addAttributes(data.runAttributes);
    }
  }
}
