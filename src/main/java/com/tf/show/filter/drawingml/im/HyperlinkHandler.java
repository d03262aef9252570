/*
 * For a click link, resolves the relationship id to an external target and adds it to the
 * document's external list. The returned index is stored on the shape's client data or on the
 * run's attributes, depending on the parent tag.
 */
package com.tf.show.filter.drawingml.im;

import com.tf.drawing.IShape;
import com.tf.show.doc.drawingmodel.ShowClientData;
import com.tf.show.doc.external.ExternalHyperlinkObject;
import com.tf.show.doc.text.AttributeUtil;
import com.tf.show.filter.xml.im.ShowImportContext;

import org.xml.sax.Attributes;

/**
 * A hyperlink (hlinkClick, hlinkHover): its outside address becomes an external object of the document, which the shape (cNvPr) or the run (rPr) names by its index; a link without one (to a place in the document) gets none.
 */
final class HyperlinkHandler
  extends ElementHandler
{
  public HyperlinkHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }

  @Override
  public final void start(String tagName, Attributes attributes)
  {
    // hlinkHover, like any other tag, is passed over.
    if (!tagName.equals("hlinkClick")) {
      return;
    }
    ShowImportContext context = this.saxHandler.filterContext;
    String id = attributes.getValue("http://schemas.openxmlformats.org/officeDocument/2006/relationships", "id");
    String target = context.resolveExternalRelationship(id);
    // When the id resolves to no external target, no object is added.
    if (target == null) {
      return;
    }
    int index = context.doc.externalList.add(new ExternalHyperlinkObject(target));
    String parentTag = getParentTag();
    IShape shape = getShape();
    if (parentTag.equals("cNvPr") && shape != null) {
      // Existing ShowClientData is kept and updated; any other client data is replaced by a new
      // ShowClientData.
      ShowClientData data = shape.getClientData() instanceof ShowClientData
        ? (ShowClientData) shape.getClientData() : new ShowClientData();
      data.hlinkClickID = Integer.valueOf(index);
      shape.setClientData(data);
    } else if (parentTag.equals("rPr")) {
      // The index goes onto the current run's attributes under HYPERLINK_ID.
      getStyleData().runAttributes.addAttribute(AttributeUtil.HYPERLINK_ID, Integer.valueOf(index));
    }
  }
}
