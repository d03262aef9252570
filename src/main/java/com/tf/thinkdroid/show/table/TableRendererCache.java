package com.tf.thinkdroid.show.table;

import com.tf.show.doc.table.ShowTableShape;
import com.tf.thinkdroid.show.graphics.TableShapeRenderer;

import java.util.WeakHashMap;

/**
 * The tables' layouts made so far, by table shape, so that a table is laid out once; a layout
 * goes when its document's shapes do.
 */
public final class TableRendererCache {

	private static final WeakHashMap<ShowTableShape, TableShapeRenderer> renderers = new WeakHashMap<ShowTableShape, TableShapeRenderer>();

	private TableRendererCache() {
	}

	public static synchronized TableShapeRenderer get(ShowTableShape shape) {
		return renderers.get(shape);
	}

	public static synchronized void put(ShowTableShape shape, TableShapeRenderer renderer) {
		renderers.put(shape, renderer);
	}
}
