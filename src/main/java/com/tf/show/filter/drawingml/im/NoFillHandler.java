/*
 * Applies an unfilled fill when a noFill element closes, choosing the target by the enclosing
 * element: shape, line, slide background, group shape, run attributes, table cell or table. Each
 * branch builds a new FillFormat with filled set to false, except the line case, which changes the
 * shared line format in place; any other parent tag is ignored.
 */
package com.tf.show.filter.drawingml.im;

import com.tf.drawing.FillFormat;
import com.tf.show.doc.table.TableCellProperties;
import com.tf.show.doc.table.TableElement;
import com.tf.show.doc.table.TableProperties;
import com.tf.show.doc.table.context.TableFillContext;
import com.tf.show.doc.text.AttributeUtil;

final class NoFillHandler
  extends ElementHandler
{
  public NoFillHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
  
  @Override
  public final void end(String tagName)
  {
    // The parent tag must be non-null, since equals is called on it directly.
    String parentTag = getParentTag();
    
    if (parentTag.equals("spPr")) {
      FillFormat fillFormat = new FillFormat();
      fillFormat.setFilled(false);
      getShape().setFillFormat(fillFormat);
    }
    else if ((parentTag.equals("ln")) || (parentTag.equals("lnL")) || (parentTag.equals("lnR")) || (parentTag.equals("lnT")) || (parentTag.equals("lnB")) || 
      (parentTag.equals("lnBlToTr")) || (parentTag.equals("lnTlToBr")))
    {
      getStyleData().lineFormat.setFilled(false);
    }
    else if (parentTag.equals("bgPr")) {
      FillFormat fillFormat = new FillFormat();
      fillFormat.setFilled(false);
      this.saxHandler.filterContext.slide.getBackground().setFillFormat(fillFormat);
    }
    else if (parentTag.equals("grpSpPr")) {
      FillFormat fillFormat = new FillFormat();
      fillFormat.setFilled(false);
      // With no current group shape the unfilled format is dropped.
      if (this.saxHandler.filterContext.getGroupShape() != null) {
        this.saxHandler.filterContext.getGroupShape().fillFormat = fillFormat;
      }
    }
    else if ((parentTag.equals("rPr")) || (parentTag.equals("defRPr")) || (parentTag.equals("endParaRPr")))
    {
      FillFormat fillFormat = new FillFormat();
      fillFormat.setFilled(false);
      AttributeUtil.applyFillFormat(getStyleData().runAttributes, fillFormat);
    }
    else if (parentTag.equals("tcPr"))
    {
      // The builder's current element is cast to cell properties under tcPr and to table
      // properties under tblPr, so it must be of that kind when this element closes, or the cast
      // throws.
      TableElement element = this.saxHandler.filterContext.tableBuilder.currentElement();
      FillFormat fillFormat = new FillFormat();
      fillFormat.setFilled(false);
      TableFillContext fillContext = TableFillContext.fillFormatToFillContext(fillFormat);
      ((TableCellProperties)element).setFillContext(fillContext);
    }
    else if (parentTag.equals("tblPr"))
    {
      TableElement element = this.saxHandler.filterContext.tableBuilder.currentElement();
      FillFormat fillFormat = new FillFormat();
      fillFormat.setFilled(false);
      TableFillContext fillContext = TableFillContext.fillFormatToFillContext(fillFormat);
      ((TableProperties)element).fillContext = fillContext;
    }
  }
}
