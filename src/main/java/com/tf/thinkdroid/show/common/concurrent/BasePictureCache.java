/*
 * Builds entries by index through a CacheLoader, either inline on the caller's thread or on one
 * worker thread, and reports each result or failure to the CacheCallback. The queued set, guarded
 * by the cache's monitor, turns a second request for an index that is still in progress into a
 * no-op. The index leaves the set when its task ends, whether it succeeded or failed. cancel
 * cancels the submitted tasks and asks the loader to stop every queued index. destroy also shuts
 * the executor down and then calls clear.
 */
package com.tf.thinkdroid.show.common.concurrent;

import com.tf.common.util.algo.SparseArray;
import com.tf.thinkdroid.show.ShowActivity;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * A cache that makes its entries by index through its loader, at once or on its own thread, and
 * tells its callback of each; an entry asked for again while it is made is not made twice.
 */
public abstract class BasePictureCache<Data> {

	protected final ShowActivity activity;
	private final CacheLoader<Data> loader;
	private final CacheCallback<Data> callback;
	/** The entries being made, by index (kept until the callback has them). */
	public SparseArray<Data> pendingPictures = new SparseArray<Data>();
	private final Set<Integer> queued = new HashSet<Integer>();
	/**
	 * A single thread, so async loads run one at a time in the order they were submitted.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final Set<Future<?>> running = new HashSet<Future<?>>();

	protected BasePictureCache(ShowActivity activity, CacheLoader<Data> loader, CacheCallback<Data> callback, int cacheSize) {
		this.activity = activity;
		this.loader = loader;
		this.callback = callback;
	}

	/** Forgets the entries. */
	public abstract void clear();

	public final synchronized boolean isQueued(int index) {
		return queued.contains(Integer.valueOf(index));
	}

	/** Makes the entry of an index: on the cache's thread when async, else at once. */
	public final void request(int index, boolean async) {
		load(index, async, false);
	}

	/**
	 * @param preview whether the entry is a preview (made the same way)
	 */
	public final void load(final int index, boolean async, boolean preview) {
		synchronized (this) {
			// add returns false when the index is already queued: two request(3, true) calls
			// before the first load finishes produce only one load.
			if (!queued.add(Integer.valueOf(index))) {
				return;
			}
		}
		Runnable task = new Runnable() {
			@Override
			public void run() {
				try {
					Data data = loader.load(index);
					synchronized (BasePictureCache.this) {
						pendingPictures.put(index, data);
					}
					callback.onLoaded(index, data);
				} catch (Throwable t) {
					callback.onLoadError(t);
				} finally {
					// Runs after onLoaded or onLoadError has returned, so the pending entry is
					// held during the callback and the index can be requested again afterwards.
					synchronized (BasePictureCache.this) {
						pendingPictures.remove(index);
						queued.remove(Integer.valueOf(index));
					}
				}
			}
		};
		if (async) {
			synchronized (this) {
				running.add(executor.submit(task));
			}
		} else {
			task.run();
		}
	}

	/** Stops the entries being made. */
	public final synchronized void cancel() {
		for (Future<?> f : running) {
			f.cancel(true);
		}
		running.clear();
		for (Integer index : queued) {
			loader.cancel(index.intValue());
		}
		queued.clear();
	}

	public final void destroy() {
		cancel();
		executor.shutdownNow();
		clear();
	}
}
