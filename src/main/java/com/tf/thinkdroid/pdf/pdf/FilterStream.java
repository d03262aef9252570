/*
 * Base for decoding streams that wrap another PdfInput: the dictionary, position, closing and the
 * underlying stream are all forwarded to the wrapped source.
 */
package com.tf.thinkdroid.pdf.pdf;

abstract class FilterStream extends PdfInput
{
  protected PdfInput source;

  FilterStream(PdfInput d)
  {
    this.source = d;
  }

  /**
   * Repositioning is not supported on decoded data and always throws.
   */
  void setPosition(int newPosition, int mode) {
    throw new InternalException("called setPos() on FilterStream");
  }

  final DictStream getDictStream()
  {
    return this.source.getDictStream();
  }

  public PDFDict getDict() {
    return this.source.getDict();
  }

  public void close() {
    this.source.close();
  }

  int getPosition() {
    return this.source.getPosition();
  }

  public PdfInput getBaseStream() {
    return this.source;
  }

  public PdfInput getSource() {
    return this.source;
  }
}
