/*
 * Stores cells by integer position in a window of 128-slot CellBlock objects. Slot blocks[i] holds
 * block number firstBlock + i, so a position maps to slot position / 128 - firstBlock and to
 * offset position % 128. setCell widens that window through ensureBlock and creates blocks lazily,
 * while reads return null or Cell2.EMPTY_DATA outside it. RangeIterator and CellIterator read
 * blocks and firstBlock directly. Their setRange methods clip a requested span to the stored
 * blocks, and hasNext then steps from a current block to an end block, skipping absent blocks.
 */
package com.tf.spreadsheet.doc;

// Sparse cell storage split into blocks of 128 positions each.
public class BlockArray {
   /**
    * Block number held in blocks[0]; every slot index in blocks is a block number minus this
    * value.
    */
   public short firstBlock;
   /**
    * Covers a contiguous run of block numbers, but single slots stay null where no block was
    * created.
    */
   public CellBlock[] blocks;

   // A null cell only clears an entry inside an existing block.
   public final void setCell(int index, Cell2 cell) {
      // Example: index 300 gives block 2, blockStart 256 and offset 44 within that block.
      short block = (short)(index / 128);
      int blockStart = block * 128;
      if (cell == null) {
         // Clearing a position whose block is outside the window or was never created does
         // nothing, so a clear never allocates.
         if (this.blocks == null || block < this.firstBlock || block > this.getLastBlockIndex() || this.blocks[block - this.firstBlock] == null) {
            return;
         }
      } else {
         short lastBlock = this.getLastBlockIndex();
         // Storing outside the current window first grows the array; ensureBlock also handles the
         // very first store, when blocks is null.
         if (this.blocks == null || block < this.firstBlock || block > lastBlock) {
            this.ensureBlock(block);
         }

         // Growing leaves the wanted slot null, so the block itself is made here through
         // createBlock, which a subclass may override.
         if (this.blocks[block - this.firstBlock] == null) {
            this.blocks[block - this.firstBlock] = this.createBlock();
         }
      }

      // The CellBlock only receives the offset inside the block, 0 to 127.
      this.blocks[block - this.firstBlock].setCell(index - blockStart, cell);
   }

   public CellBlock createBlock() {
      return new CellBlock();
   }

   public CellBlock createFlaggedBlock() {
      return new CellBlock(true);
   }

   public final short getLastBlockIndex() {
      // A one-slot array whose slot is null, as ensureBlock leaves it on first use, counts as
      // having no blocks.
      if (this.blocks != null && (this.blocks.length != 1 || this.blocks[0] != null)) {
         // Example: firstBlock 3 with four slots gives last block 6.
         return (short)(this.firstBlock + this.blocks.length - 1);
      }
      return -1;
   }

   public final int getFirstIndex() {
      if (this.blocks != null && (this.blocks.length != 1 || this.blocks[0] != null)) {
         // Passes firstBlock * 128, the absolute start of the first slot, so the block can answer
         // with an absolute position.
         return this.blocks[0].getFirstIndex(this.firstBlock * 128);
      }
      return 0;
   }

   public final int getLastIndex() {
      if (this.blocks != null && (this.blocks.length != 1 || this.blocks[0] != null)) {
         // Mirrors getFirstIndex: the base passed in is the start position of the last block
         // number in the window.
         return this.blocks[this.blocks.length - 1].getLastIndex((this.firstBlock + this.blocks.length - 1) * 128);
      }
      // With an empty array this -1 pairs with getFirstIndex's 0, so a loop from first to last
      // index runs zero times.
      return -1;
   }

   public Cell2 getCell(int index) {
      short block = (short)(index / 128);
      // Positions outside the window and gaps in it both give null; the block gets index minus its
      // own start position.
      if (block >= this.firstBlock && block <= this.getLastBlockIndex() && this.blocks[block - this.firstBlock] != null) {
         return this.blocks[block - this.firstBlock].getCell(index - block * 128);
      }
      return null;
   }

   public final CellData getCellData(int index, int column) {
      Cell2 cell = this.getCell(index);
      if (cell == null) {
         // An absent position answers with the shared Cell2.EMPTY_DATA instead of null.
         return Cell2.EMPTY_DATA;
      }
      return cell.getCellData(column);
   }

   public CellBlock getBlock(int block) {
      // Takes an absolute block number, not a slot index; a gap inside the window still gives
      // null.
      if (block >= this.firstBlock && block <= this.getLastBlockIndex()) {
         return this.blocks[block - this.firstBlock];
      }
      return null;
   }

   // Grows the block array so that it covers the given block number.
   protected final void ensureBlock(short block) {
      if (this.blocks == null) {
         // First use: one null slot anchored at the requested block, which setCell then fills.
         this.blocks = new CellBlock[1];
         this.firstBlock = block;
         return;
      }
      if (block < this.firstBlock) {
         // Growing downward shifts the old slots right by firstBlock - block. Example: firstBlock
         // 5 covering 5..7 and block 2 give six slots, with the old ones copied to 3..5.
         CellBlock[] grown = new CellBlock[this.getLastBlockIndex() - block + 1];
         System.arraycopy(this.blocks, 0, grown, this.firstBlock - block, this.blocks.length);
         this.blocks = grown;
         this.firstBlock = block;
         return;
      }
      if (block > this.getLastBlockIndex()) {
         // Growing upward keeps the old slots in place. Example: firstBlock 5 covering 5..7 and
         // block 9 give five slots, with the old ones at 0..2.
         CellBlock[] grown = new CellBlock[block - this.firstBlock + 1];
         System.arraycopy(this.blocks, 0, grown, 0, this.blocks.length);
         this.blocks = grown;
      }
   }

   /**
    * setRange sorts both the position pair and the column pair, so either end may be passed first.
    */
   public static RangeIterator resetRangeIterator(RangeIterator iterator, byte mode, int end, int firstCol, int start, int lastCol) {
      iterator.setRange(mode, end, (short)firstCol, start, (short)lastCol);
      return iterator;
   }

   public final RangeIterator newRangeIterator(byte mode, int end, int firstCol, int start, int lastCol) {
      return new RangeIterator(mode, end, (short)firstCol, start, (short)lastCol);
   }

   /**
    * This form passes lastCol -1, which turns off CellIterator's column filter.
    */
   public final CellIterator newCellIterator(int start, int end) {
      return new CellIterator(start, end);
   }

   public final CellIterator newCellIterator(int start, int firstCol, int end, int lastCol) {
      return new CellIterator(start, (short)firstCol, end, (short)lastCol);
   }

   /**
    * Walks the positions between two bounds and feeds each visited cell to a RunCursor limited to
    * columns startCol..endCol. One cursor object is reused for every cell.
    */
   public final class RangeIterator {
      /**
       * When set, stored cells whose isEmpty() is true are passed over.
       */
      public boolean skipEmpty;
      private byte mode;
      private short endBlock;
      private short startCol;
      private short endCol;
      private int endPos;
      private short endOffset;
      /**
       * setRange writes -1 here when nothing lies in range.
       */
      private short currentBlock = -1;
      /**
       * Kept one below the next slot to read, so the first increment lands on the wanted slot; -2
       * is a setRange marker for a start not yet found.
       */
      private short offset = -1;
      public RunCursor cursor = null;

      protected RangeIterator(byte mode, int end, short firstCol, int start, short lastCol) {
         this.setRange(mode, end, firstCol, start, lastCol);
      }

      protected final void setRange(byte mode, int end, short firstCol, int start, short lastCol) {
         // A negative start or lastCol leaves the iterator empty.
         if (start >= 0 && lastCol >= 0) {
            // Positions and columns are put in ascending order before use.
            if (end <= start) {
               int swap = start;
               start = end;
               end = swap;
            }

            if (firstCol > lastCol) {
               short swap = lastCol;
               lastCol = firstCol;
               firstCol = swap;
            }

            this.mode = mode;
            this.startCol = firstCol;
            this.endCol = lastCol;
            this.endPos = end;
            this.currentBlock = (short)(start / 128);
            this.endBlock = (short)(end / 128);
            // Mode bit 1 walks every position, not only the stored cells.
            if ((mode & 1) == 1) {
               // Dense walk: offset starts one before the start slot so that advanceCell's first
               // increment lands on it. Example: start 300 gives block 2 and offset 43.
               this.offset = (short)(start - this.currentBlock * 128 - 1);
               this.endOffset = (short)(end - this.endBlock * 128);
            } else {
               // Sparse walk: -2 and -1 mark the start and end as not yet found; the code below
               // replaces them with offsets of stored cells.
               this.offset = -2;
               this.endOffset = -1;
               short lastBlock = getLastBlockIndex();
               // No stored blocks at all.
               if (lastBlock == -1) {
                  this.currentBlock = -1;
               } else if (blocks != null && this.endBlock >= firstBlock && this.currentBlock <= lastBlock) {
                  int endInBlock = end - this.endBlock * 128;
                  // The range starts in the last block but ends before that block's first stored
                  // offset.
                  if (this.currentBlock == lastBlock && getBlock(lastBlock).getFirstOffset() > endInBlock) {
                     this.currentBlock = -1;
                  } else {
                     int startInBlock = start - this.currentBlock * 128;
                     // The range ends in the first block but starts after that block's last stored
                     // offset.
                     if (this.endBlock == firstBlock && getBlock(firstBlock).getLastOffset() < startInBlock) {
                        this.currentBlock = -1;
                     } else {
                        // An end past the window is clamped to the last stored cell.
                        if (this.endBlock > lastBlock) {
                           this.endBlock = lastBlock;
                           this.endOffset = (short)blocks[lastBlock - firstBlock].getLastOffset();
                        }

                        // A start before the window begins at the first stored offset of
                        // blocks[0], minus one for the pending increment.
                        if (this.currentBlock < firstBlock) {
                           this.currentBlock = firstBlock;
                           this.offset = (short)(blocks[0].getFirstOffset() - 1);
                        } else {
                           if (this.offset == -2) {
                              // Looks for the first stored block from the start onward. A later
                              // block is entered at its first offset. The start block counts only
                              // if it holds something at or after the start offset, and is then
                              // entered at the larger of the two.
                              for (short block = this.currentBlock; block <= this.endBlock; block++) {
                                 if (blocks[block - firstBlock] != null) {
                                    if (block != this.currentBlock) {
                                       this.currentBlock = block;
                                       this.offset = (short)(blocks[block - firstBlock].getFirstOffset() - 1);
                                       break;
                                    }

                                    if (blocks[block - firstBlock].getLastOffset() >= startInBlock) {
                                       this.currentBlock = block;
                                       this.offset = (short)(Math.max(blocks[block - firstBlock].getFirstOffset(), startInBlock) - 1);
                                       break;
                                    }
                                 }
                              }
                           }

                           // No stored cell lies at or after the start within range.
                           if (this.offset == -2) {
                              this.currentBlock = -1;
                              return;
                           }
                        }

                        // Backward scan for the end. An earlier block ends at its last offset. The
                        // end block counts only if its first offset is at or before the end
                        // offset, and then ends at the smaller of the two.
                        if (this.endOffset == -1) {
                           for (short block = this.endBlock; block >= this.currentBlock; block--) {
                              if (blocks[block - firstBlock] != null) {
                                 if (block != this.endBlock) {
                                    this.endBlock = block;
                                    this.endOffset = (short)blocks[block - firstBlock].getLastOffset();
                                    break;
                                 }

                                 if (blocks[block - firstBlock].getFirstOffset() <= endInBlock) {
                                    this.endBlock = block;
                                    this.endOffset = (short)Math.min(blocks[block - firstBlock].getLastOffset(), endInBlock);
                                    break;
                                 }
                              }
                           }
                        }
                     }
                  }
               } else {
                  this.currentBlock = -1;
               }
            }
         } else {
            this.currentBlock = -1;
         }
      }

      /**
       * Moves to the first non-null block from block through endBlock, with offset -1 so hasNext
       * restarts at that block's first offset. Returns false if block is past the window or there
       * is no such block.
       */
      private boolean seekBlock(short block) {
         if (block <= getLastBlockIndex()) {
            for (short index = block; index <= this.endBlock; index++) {
               if (blocks[index - firstBlock] != null) {
                  this.currentBlock = index;
                  this.offset = -1;
                  return true;
               }
            }
         }

         return false;
      }

      private boolean advanceCell() {
         // While the cursor still reports more, the position does not move; otherwise the walk
         // steps one slot.
         while (this.cursor == null || !this.cursor.hasNext()) {
            ++this.offset;
            // Inner blocks are walked over all slots 0..127, and the end block stops at endOffset.
            // Example: start 120, end 260 visits 120..127, then 128..255, then 256..260.
            short limit = this.currentBlock < this.endBlock ? 127 : this.endOffset;
            if (this.offset > limit) {
               // Wraps to slot 0 of the next block.
               this.offset = 0;
               ++this.currentBlock;
               if (this.currentBlock > this.endBlock) {
                  return false;
               }
            }

            Cell2 cell = null;
            short lastBlock = getLastBlockIndex();
            // Slots outside the window, or outside a block's first..last offsets, leave cell null
            // but still reach the cursor, so gaps are visited too.
            if (lastBlock >= 0 && this.currentBlock <= lastBlock) {
               CellBlock block = blocks[this.currentBlock - firstBlock];
               if (block != null && this.offset >= block.getFirstOffset() && this.offset <= block.getLastOffset()) {
                  cell = block.getCell(this.offset);
                  // Only stored empty cells are skipped; a null gap is not.
                  if (this.skipEmpty && cell != null && cell.isEmpty()) {
                     continue;
                  }
               }
            }

            if (this.cursor == null) {
               this.cursor = new RunCursor(cell, this.mode, this.startCol, this.endCol);
            } else {
               this.cursor.reset(cell, this.mode, this.startCol, this.endCol);
            }

            // The answer is the new cursor's hasNext for this slot; no other slot is tried in this
            // call.
            return this.cursor.hasNext();
         }

         return true;
      }

      public final boolean hasNext() {
         // Mode bit 1 hands off to the dense walk.
         if ((this.mode & 1) == 1) {
            return this.advanceCell();
         } else if (this.cursor != null && this.cursor.hasNext()) {
            return true;
         } else if (this.currentBlock < firstBlock) {
            return false;
         } else {
            while (true) {
               CellBlock block = blocks[this.currentBlock - firstBlock];
               // A gap inside the window: move on to the next stored block.
               if (block == null) {
                  if (!this.seekBlock((short)(this.currentBlock + 1))) {
                     return false;
                  }
                  continue;
               }

               short lastOffset;
               // In the end block the stop is endOffset from setRange. In any other block it is
               // the block's own last stored offset, and -1 there means the block holds nothing.
               if (this.currentBlock == this.endBlock) {
                  if ((lastOffset = this.endOffset) == -1) {
                     return false;
                  }
               } else if ((lastOffset = (short)block.getLastOffset()) == -1) {
                  if (!this.seekBlock((short)(this.currentBlock + 1))) {
                     return false;
                  }
                  continue;
               }

               // The block is used up, so move to the next stored block; the loop then re-reads
               // the block at currentBlock.
               if (this.offset == lastOffset) {
                  if (!this.seekBlock((short)(this.currentBlock + 1))) {
                     return false;
                  }
               } else {
                  // A negative offset, left by seekBlock or setRange, means starting at the
                  // block's first stored offset.
                  if (this.offset < 0) {
                     this.offset = (short)block.getFirstOffset();
                  } else {
                     ++this.offset;
                  }

                  Cell2 cell = block.getCell(this.offset);
                  // Null slots are stepped over, and so are empty cells when skipEmpty is set. A
                  // cell whose cursor yields nothing is also stepped over.
                  if (cell != null && (!cell.isEmpty() || !this.skipEmpty)) {
                     if (this.cursor != null) {
                        this.cursor.reset(cell, this.mode, this.startCol, this.endCol);
                     } else {
                        this.cursor = new RunCursor(cell, this.mode, this.startCol, this.endCol);
                     }

                     if (this.cursor.hasNext()) {
                        return true;
                     }
                  }
               }
            }
         }
      }

      public final int getPosition() {
         // Absolute position of the current slot; example: block 3, offset 5 gives 389.
         return this.currentBlock * 128 + this.offset;
      }

      /**
       * Reads the current RunCursor's column field, so it needs a prior hasNext call that created
       * a cursor.
       */
      public final short getRunEnd() {
         return (short)this.cursor.column;
      }
   }

   /**
    * Uses the same block walk as RangeIterator's sparse mode, but yields each Cell2 through the
    * public cell field instead of a RunCursor. It can keep only cells that have content in a
    * column span.
    */
   public final class CellIterator {
      public boolean skipEmpty;
      private short endBlock;
      private short startCol;
      private short endCol;
      private short endOffset;
      private short currentBlock = -1;
      private short offset = -1;
      /**
       * The cell found by the latest hasNext call that returned true.
       */
      public Cell2 cell = null;

      protected CellIterator(int start, int end) {
         this.setRange(start, (short)0, end, (short)-1);
      }

      protected CellIterator(int start, short firstCol, int end, short lastCol) {
         this.setRange(start, firstCol, end, lastCol);
      }

      private void setRange(int start, short firstCol, int end, short lastCol) {
         // A negative end makes the iterator empty.
         if (end < 0) {
            this.currentBlock = -1;
         } else {
            if (start > end) {
               int swap = end;
               end = start;
               start = swap;
            }

            this.offset = -1;
            // Each new range also turns skipEmpty back off.
            this.skipEmpty = false;
            this.endOffset = -1;
            this.startCol = firstCol;
            this.endCol = lastCol;
            short lastBlock = getLastBlockIndex();
            if (lastBlock == -1) {
               this.currentBlock = -1;
            } else {
               this.currentBlock = (short)(start / 128);
               this.endBlock = (short)(end / 128);
               if (blocks != null && this.endBlock >= firstBlock && this.currentBlock <= lastBlock) {
                  int endInBlock = end - this.endBlock * 128;
                  if (this.currentBlock == lastBlock && getBlock(lastBlock).getFirstOffset() > endInBlock) {
                     this.currentBlock = -1;
                  } else {
                     int startInBlock = start - this.currentBlock * 128;
                     if (this.endBlock == firstBlock && getBlock(firstBlock).getLastOffset() < startInBlock) {
                        this.currentBlock = -1;
                     } else {
                        // A start before the window begins at the first stored offset of
                        // blocks[0], minus one for the pending increment.
                        if (this.currentBlock < firstBlock) {
                           this.currentBlock = firstBlock;
                           this.offset = (short)(blocks[0].getFirstOffset() - 1);
                        }

                        if (this.endBlock > lastBlock) {
                           this.endBlock = lastBlock;
                           this.endOffset = (short)blocks[lastBlock - firstBlock].getLastOffset();
                        }

                        if (this.offset == -1) {
                           // Runs the same forward scan as RangeIterator, with one more case: if
                           // the start block is also the end block and holds nothing at or after
                           // the start, offset is parked at its last stored offset.
                           for (short block = this.currentBlock; block <= this.endBlock; block++) {
                              if (blocks[block - firstBlock] != null) {
                                 if (block != this.currentBlock) {
                                    this.currentBlock = block;
                                    this.offset = (short)(blocks[block - firstBlock].getFirstOffset() - 1);
                                    break;
                                 }

                                 if (blocks[block - firstBlock].getLastOffset() >= startInBlock) {
                                    this.currentBlock = block;
                                    this.offset = (short)(Math.max(blocks[block - firstBlock].getFirstOffset(), startInBlock) - 1);
                                    break;
                                 }

                                 if (block == this.endBlock) {
                                    this.currentBlock = block;
                                    this.offset = (short)blocks[block - firstBlock].getLastOffset();
                                    break;
                                 }
                              }
                           }
                        }

                        if (this.endOffset == -1) {
                           // Runs the same backward end scan as RangeIterator.
                           for (short block = this.endBlock; block >= this.currentBlock; block--) {
                              if (blocks[block - firstBlock] != null) {
                                 if (block != this.endBlock) {
                                    this.endBlock = block;
                                    this.endOffset = (short)blocks[block - firstBlock].getLastOffset();
                                    break;
                                 }

                                 if (blocks[block - firstBlock].getFirstOffset() <= endInBlock) {
                                    this.endBlock = block;
                                    this.endOffset = (short)Math.min(blocks[block - firstBlock].getLastOffset(), endInBlock);
                                    break;
                                 }
                              }
                           }
                        }
                     }
                  }
               } else {
                  this.currentBlock = -1;
               }
            }
         }
      }

      private boolean seekBlock(short block) {
         if (block <= getLastBlockIndex()) {
            for (short index = block; index <= this.endBlock; index++) {
               if (blocks[index - firstBlock] != null) {
                  this.currentBlock = index;
                  this.offset = -1;
                  return true;
               }
            }
         }

         return false;
      }

      public final boolean hasNext() {
         // Stops at the -1 that setRange writes for an empty range.
         if (this.currentBlock < firstBlock) {
            return false;
         } else {
            while (true) {
               CellBlock block = blocks[this.currentBlock - firstBlock];
               if (block == null) {
                  if (!this.seekBlock((short)(this.currentBlock + 1))) {
                     return false;
                  }
                  continue;
               }

               short lastOffset;
               // The end block stops at endOffset; any other block whose last offset is -1 is
               // empty and is skipped.
               if (this.currentBlock == this.endBlock) {
                  if ((lastOffset = this.endOffset) == -1) {
                     return false;
                  }
               } else if ((lastOffset = (short)block.getLastOffset()) == -1) {
                  if (!this.seekBlock((short)(this.currentBlock + 1))) {
                     return false;
                  }
                  continue;
               }

               if (this.offset == lastOffset) {
                  if (!this.seekBlock((short)(this.currentBlock + 1))) {
                     return false;
                  }
               } else {
                  if (this.offset < 0) {
                     this.offset = (short)block.getFirstOffset();
                  } else {
                     ++this.offset;
                  }

                  this.cell = block.getCell(this.offset);
                  // With endCol -1 any cell passes; otherwise hasCellsIn must report content in
                  // startCol..endCol, and skipEmpty also drops empty cells.
                  if (this.cell != null && (this.endCol == -1 || this.cell.hasCellsIn(this.startCol, this.endCol)) && (!this.cell.isEmpty() || !this.skipEmpty)) {
                     return true;
                  }
               }
            }
         }
      }

      public final int getPosition() {
         // Absolute position of cell; example: block 1, offset 0 gives 128.
         return this.currentBlock * 128 + this.offset;
      }
   }
}
