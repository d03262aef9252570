/*
 * Supplies cache entries by index, either inline or on the cache's worker thread.
 */
package com.tf.thinkdroid.show.common.concurrent;

/** Makes the entry of a cache for an index, off the UI thread; a load in progress can be cancelled. */
public interface CacheLoader<T> {

	T load(int index);

	void cancel(int index);
}
