/*
 * Reads an OLE stream whose blocks are scattered through a file, using blockIndex to map each
 * stream block to its file offset. internalReadBytes loads a run of blocks that follow each other
 * in the file, bounded by findBlockEnd, into a slot buffer with one read, then copies from it. It
 * loads again when a request leaves the run or another stream last filled the slot. The slot comes
 * from PerThreadData and can be filled by other streams, so its owner field decides whether the
 * cached bytes belong to this stream.
 */
package com.tf.fastole2;

import com.tf.base.DebugFlags;
import com.tf.base.TFLog;
import com.tf.base.measure.MeasureReport;
import com.tf.common.collection.IntList;

import java.io.EOFException;
import java.util.Vector;

public final class VirtualStream {
	
    private PerThreadData perThreadData;
    
    private IntList blockIndex;
    
    private String name;
    
    /**
     * Stream length in bytes; reads stop here even when the last block extends further.
     */
    int size;
    
    private final int blockSize;

    private static MeasureReport readTimer = MeasureReport.create("VirtualStream/internalReadBytes");

    static int readCount;

    /** The largest distance from the first block that a single load may reach. */
    private final int maxBlockOffset;

    private int cacheDepth;

	byte[] buffer;

    private static Vector<VirtualStream> openStreams = new Vector<VirtualStream>();
    
    static int counter;

    
    VirtualStream(PerThreadData perThreadData, int blockSize, IntList blockIndex, int cacheDepth,
            String streamName, int size) {
        this.blockSize = blockSize;
        // A run may span at most 32768 bytes: with 512-byte blocks this is 63, allowing 64 blocks.
        maxBlockOffset = 32768 / this.blockSize - 1; 
        this.perThreadData = perThreadData;
        this.blockIndex = blockIndex;
        this.cacheDepth = 2;
        name = streamName;
        this.size = size;
        
        // One-byte scratch buffer used by TFRoBinary.byteAt.
        buffer = new byte[1];
    }

    /**
     * @param pos The position in the stream.
     */
    final int read(int pos, byte[] bytes, int offset, int length) {
        
        totalReads++;
        return internalReadBytes(pos, bytes, offset, length);
    }

    private static int totalReads, loadCount;
    
    /**
     * @param pos
     *            The position in the stream.
     */
    int internalReadBytes(int pos, byte[] bytes, int offset, int length) {

        if (readTimer != null) {
        	readTimer.start();
        }
        int readsize = -1;
        try {
            // A position past the end gives -1; a position equal to size or a zero length also
            // gives -1, since nothing is left to read.
            if (size < pos) {
                if (DebugFlags.isEnabled()) {
                    DebugFlags.log("[VirtualStream.internalReadBytes]Stream name: " + name + ", size: "
                            + size + ", request offset: " + pos);
                }
                return readsize;
            }

            int numberOfByteToBeRead = Math.min(size - pos, length);
            if (numberOfByteToBeRead == 0) {
                return readsize;
            }
            int blockOffset, mapOffset, copyLength, bufferOffset, bytesRead = 0;
            PerThreadData.Slot slot = perThreadData.getSlot();
			while (numberOfByteToBeRead > 0) {
              try {
                boolean isOtherStream = true;
                isOtherStream = slot.owner != this;
                if (pos == 0) {
                    blockOffset = 0;
                } else {
                    blockOffset = pos / blockSize;
                }

                // Reloads when the slot holds another stream's data or the block lies outside the
                // cached run.
                if ( isOtherStream || blockOffset < slot.firstBlock
                        || blockOffset > slot.lastBlock) {
                    // it's not in cache
                    slot.firstBlock = blockOffset;
                    slot.lastBlock = findBlockEnd(blockOffset);
                    slot.length = (slot.lastBlock - slot.firstBlock + 1) * blockSize;
                    // allocate byte array if necessary
                    PerThreadData.Slot ownedSlot = perThreadData.getSlot();
                    ownedSlot.owner = this;
                    byte[] slotBuffer = ownedSlot.buffer;
                    if (slotBuffer == null || slotBuffer.length < slot.length) {
                        if (DebugFlags.isEnabled()) {
                            TFLog.debug(TFLog.Category.COMMON, "[PerThreadData] allocating " + slot.length + " bytes");
                        }
                        ownedSlot.buffer = new byte[slot.length];
                    }

        			// A single read of slot.length bytes from the first block's file offset works
        			// because findBlockEnd only takes blocks that follow each other in the file.
        			int offsetInFile = blockIndex.get(blockOffset);

        			int readBytes = -1;
        			readBytes = BlockReader.read(slot.source, offsetInFile, slot.buffer, 0, slot.length);
        			
                    if (readBytes == -1) {
                        throw new EOFException(
                                "there is no more data because the end of the file has been reached");
                    }
        			loadCount++;
                }

                if (pos == 0) {
                    mapOffset = 0;
                } else {
                    mapOffset = pos % blockSize;
                }
                // With 512-byte blocks, run 4 to 6 and pos 2600: block 5, offset 40 in it, so 552
                // into the slot, and at most 984 bytes come from this run before the next load.
                bufferOffset = (blockOffset - slot.firstBlock) * blockSize + mapOffset;

                if ((slot.length - bufferOffset) < numberOfByteToBeRead) {
                    copyLength = slot.length - bufferOffset;
                } else {
                    copyLength = numberOfByteToBeRead;
                }

                System.arraycopy(slot.buffer, bufferOffset, bytes, offset + bytesRead,
                                 copyLength);
                bytesRead += copyLength;
                numberOfByteToBeRead -= copyLength;
                pos += copyLength;
              } catch (Throwable t) {
                  t.printStackTrace();
                  return readsize;
              }
			}
            readsize = bytesRead;
        } finally {
            if (readTimer != null) {
            	readTimer.stop();
            }
        }
        return readsize;
    }

	/**
	 * Walks forward while each block's file offset equals the previous one plus blockSize,
	 * stopping at the first gap, at the end of the index or once the run holds maxBlockOffset + 1
	 * blocks, then steps back to the last block kept. Offsets 1024, 1536, 2048, 4096 with 512-byte
	 * blocks, starting at block 0, give 2.
	 */
	private int findBlockEnd(int firstBlock) {
		int blockCount = blockIndex.size;
		
		int offset = blockIndex.get(firstBlock);
		
		int endBlock;
		for (endBlock = firstBlock + 1; endBlock < blockCount; endBlock++) {
			
			int prevOffset = offset;
			offset = blockIndex.get(endBlock);
			
			if ( (prevOffset + blockSize) != offset ) {
				break;
			}
			
			int offsetRange = endBlock - 1 - firstBlock;
			if (maxBlockOffset <= offsetRange) {
				break;
			}
		}
		
		endBlock--;
		return endBlock;
	}

    /**
     * Has no effect; TFRoBinary.open calls it.
     */
    static void initialize() {
    }
}
