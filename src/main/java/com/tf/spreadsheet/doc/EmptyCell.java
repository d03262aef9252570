/*
 * A placeholder cell that marks a position with nothing stored.
 */
package com.tf.spreadsheet.doc;

/**
 * What a sheet hands out for a position that holds no cell: a blank of type -1.
 */
public final class EmptyCell extends Cell {
   public EmptyCell() {
      this.type = TYPE_NONE;
   }
}
