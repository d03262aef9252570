/*
 * Maps shape ids to table renderers in one static map, guarded by synchronized get and put.
 */
package com.tf.thinkdroid.show.table;

import com.tf.thinkdroid.show.graphics.TableShapeRenderer;

import java.util.HashMap;

/**
 * The tables' layouts made so far, by shape id, so that a table is laid out once.
 */
public final class TableRendererCache {

	/**
	 * A second put with the same id replaces the renderer, and get returns null for an id never
	 * put.
	 */
	private static final HashMap<Long, TableShapeRenderer> renderers = new HashMap<Long, TableShapeRenderer>();

	private TableRendererCache() {
	}

	public static synchronized TableShapeRenderer get(long shapeId) {
		return renderers.get(Long.valueOf(shapeId));
	}

	public static synchronized void put(long shapeId, TableShapeRenderer renderer) {
		renderers.put(Long.valueOf(shapeId), renderer);
	}
}
