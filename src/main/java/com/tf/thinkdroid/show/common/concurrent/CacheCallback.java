/*
 * Receives the outcome of one cache load: the entry, or the failure.
 */
package com.tf.thinkdroid.show.common.concurrent;

/** Hears the end of a cache's load: the entry made for an index, or why none was made. */
public interface CacheCallback<T> {

	void onLoaded(int index, T data);

	void onLoadError(Throwable error);
}
