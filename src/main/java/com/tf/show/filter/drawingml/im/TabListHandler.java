/*
 * Overrides neither start nor end, so the tabLst element itself gets only ElementHandler's default
 * handling.
 */
package com.tf.show.filter.drawingml.im;


/**
 * The tab stops of a paragraph (tabLst); each tab is read by the TabHandler.
 */
final class TabListHandler
  extends ElementHandler
{
  public TabListHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
