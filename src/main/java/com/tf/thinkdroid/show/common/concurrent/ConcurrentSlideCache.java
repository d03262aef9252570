/*
 * A BasePictureCache that keeps nothing of its own: clear has nothing to drop, so destroy only
 * cancels loads and stops the worker thread.
 */
package com.tf.thinkdroid.show.common.concurrent;

import com.tf.thinkdroid.show.ShowActivity;

/**
 * Loads the contents of slides on demand, one after another off the screen's thread; the
 * slides themselves keep what is loaded.
 */
public final class ConcurrentSlideCache<T> extends BasePictureCache<T> {

	public ConcurrentSlideCache(ShowActivity activity, CacheLoader<T> loader, CacheCallback<T> callback, int cacheSize) {
		super(activity, loader, callback, cacheSize);
	}

	@Override
	public void clear() {
	}
}
