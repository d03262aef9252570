/*
 * Builds a link annotation from a PDF dictionary by reading the four numbers of /Rect, putting
 * them in order so that left <= right and bottom <= top, and then resolving the target from /Dest
 * or, when that is absent, from /A. A missing entry, a wrong type or a non-numeric corner throws
 * SyntaxException.
 */
package com.tf.thinkdroid.pdf.pdf;

public final class LinkAnnotation {

  public float left;

  public float bottom;

  public float right;

  public float top;

  public Destination action;

  LinkAnnotation(PDFDict dict, String docName) throws SyntaxException {
    Object value = dict.getResolved("/Rect");
    if (!(value instanceof PDFArray)) {
      throw new SyntaxException("Annotation rectangle is wrong type");
    }

    PDFArray array = (PDFArray) value;
    value = array.getResolved(0);
    if (!(value instanceof Number)) {
      throw new SyntaxException("Bad annotation rectangle");
    }
    left = ((Number) value).floatValue();
    
    value = array.getResolved(1);
    if (!(value instanceof Number)) {
      throw new SyntaxException("Bad annotation rectangle");
    }
    bottom = ((Number) value).floatValue();

    value = array.getResolved(2);
    if (!(value instanceof Number)) {
      throw new SyntaxException("Bad annotation rectangle");
    }
    right = ((Number) value).floatValue();

    value = array.getResolved(3);
    if (!(value instanceof Number)) {
      throw new SyntaxException("Bad annotation rectangle");
    }
    top = ((Number) value).floatValue();

    // The rectangle may list its corners in any order: [100 50 20 10] becomes left 20, bottom 10,
    // right 100, top 50.
    if (left > right) {
      float temp = left;
      left = right;
      right = temp;
    }
    
    if (bottom > top) {
      float temp = bottom;
      bottom = top;
      top = temp;
    }
    
    // /Dest wins whenever it is present; /A is read only without it, and having neither is an
    // error.
    value = dict.getResolved("/Dest");
    if (value != null) {
      Destination dest = Destination.fromObject(value);
      action = dest;
    } else {
      value = dict.getResolved("/A");
      if (value == null) {
        throw new SyntaxException("Missing link action");
      }
      // This local shadows the field, so the field is set explicitly through this.
      Destination action = Destination.fromAction(value, docName);
      this.action = action;
    }
  }
}
