/*
 * Start clears the current colour, so only a colour child of this fill can set it. End gives that
 * colour to the target named by the parent tag, then clears it again. A fill with no colour child
 * changes nothing.
 */
package com.tf.show.filter.drawingml.im;

import com.tf.drawing.openxml.drawingml.defaultImpl.DrawingMLMSOColor;
import com.tf.drawing.FillFormat;
import com.tf.show.doc.table.TableCellProperties;
import com.tf.show.doc.table.context.TableFillContext;
import com.tf.show.doc.text.AttributeUtil;

import org.xml.sax.Attributes;

/**
 * At the end of a solid fill its colour goes where the parent says: the fill of the shape, the line being read, the text run, the background, the group or the table cell.
 */
final class SolidFillHandler
  extends ElementHandler
{
  public SolidFillHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    // Without this, a colour left over from an earlier element would be applied when this fill has
    // no colour child.
    getStyleData().color = null;
  }

  @Override
  public final void end(String tagName)
  {
    DrawingMLMSOColor color = getStyleData().color;
    if (color == null) {
      return;
    }
    String parentTag = getParentTag();
    // Shape, background and group each get a new filled FillFormat. A missing shape or group is
    // skipped, and any other parent tag uses none of these branches.
    if (parentTag.equals("spPr") || parentTag.equals("bgPr") || parentTag.equals("grpSpPr")) {
      FillFormat fill = new FillFormat();
      fill.setFilled(true);
      fill.setColor(color);
      if (parentTag.equals("spPr")) {
        if (getShape() != null) {
          getShape().setFillFormat(fill);
        }
      } else if (parentTag.equals("bgPr")) {
        this.saxHandler.filterContext.slide.getBackground().setFillFormat(fill);
      } else if (this.saxHandler.filterContext.getGroupShape() != null) {
        this.saxHandler.filterContext.getGroupShape().fillFormat = fill;
      }
    } else if (parentTag.startsWith("ln") && getStyleData().lineFormat != null) {
      getStyleData().lineFormat.setColor(color);
      getStyleData().lineFormat.setStroked(true);
    } else if (parentTag.equals("rPr") || parentTag.equals("defRPr") || parentTag.equals("endParaRPr")) {
      // Text parents set the font colour in the current run attribute set, which RunHandler then
      // leaves as it is.
      getStyleData().runAttributes.addAttribute(AttributeUtil.FONT_COLOR, color);
    } else if (parentTag.equals("tcPr")) {
      // A table cell gets the fill as a fill context on the element the table builder is currently
      // building.
      FillFormat fill = new FillFormat();
      fill.setFilled(true);
      fill.setColor(color);
      ((TableCellProperties) this.saxHandler.filterContext.tableBuilder.currentElement())
        .setFillContext(TableFillContext.fillFormatToFillContext(fill));
    }
    // The colour is cleared so that later transform elements outside a colour do not change a
    // colour that has already been used.
    getStyleData().color = null;
  }
}
