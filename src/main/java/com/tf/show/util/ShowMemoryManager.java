/*
 * Subclasses decide when memory is in danger. The base class keeps the shared instance and the
 * registered controllers, and holds the routine that frees memory and then checks again.
 */
package com.tf.show.util;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The show's memory manager: one per process, set by the viewer. It tells whether the heap is
 * near its limit and asks its controllers to give back memory.
 */
public abstract class ShowMemoryManager {

	protected static final Runtime RUNTIME = Runtime.getRuntime();
	/** The most the heap may grow to, in bytes. */
	protected static final double MAXIMUM_HEAP_SPACE = RUNTIME.maxMemory();

	/**
	 * Null until setInstance is called, so callers of getInstance must allow for none.
	 */
	private static ShowMemoryManager instance;

	/**
	 * addIfAbsent keeps each controller once, and the copy-on-write list lets controllers be added
	 * while a release iterates over a snapshot.
	 */
	private final CopyOnWriteArrayList<MemoryController> controllers = new CopyOnWriteArrayList<MemoryController>();

	public static ShowMemoryManager getInstance() {
		return instance;
	}

	public static void setInstance(ShowMemoryManager manager) {
		instance = manager;
	}

	/** @return the bytes the heap holds now */
	protected long getUsedMemory() {
		// Counts only what the heap has claimed and not freed; room the heap could still grow
		// into, up to maxMemory, is not included.
		return RUNTIME.totalMemory() - RUNTIME.freeMemory();
	}

	protected abstract boolean isDangerMemory();

	protected abstract boolean isDangerParsableMemory();

	/**
	 * @return whether there is room to allocate; when there is not, the controllers are asked to
	 *         give back memory first and the heap is looked at again
	 */
	public boolean isEnoughMemory() {
		if (!isDangerMemory()) {
			return true;
		}
		// After the controllers have run, the danger test is asked again, so the answer reflects
		// memory after the release.
		releaseMemory();
		return !isDangerMemory();
	}

	public void addMemoryController(MemoryController controller) {
		controllers.addIfAbsent(controller);
	}

	/** Asks every controller to give back memory. */
	public void releaseMemory() {
		for (MemoryController controller : controllers) {
			controller.releaseMemory();
		}
	}
}
