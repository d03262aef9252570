/*
 * Implementations register with ShowMemoryManager, whose releaseMemory calls each of them in turn.
 */
package com.tf.show.util;

/** Gives back memory when the show's memory manager asks for it. */
public interface MemoryController {

	void releaseMemory();
}
