package com.tf.show.doc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A slide's animation timing (p:timing): its time nodes and build list, which name the shapes
 * they animate by id.
 */
public class SlideTiming implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * A node of the timing tree that may target a shape.
	 */
	public static class TimeNode implements Serializable {
		private static final long serialVersionUID = 1L;

		public long shapeId = -1;

		public final List<TimeNode> children = new ArrayList<TimeNode>();
	}

	private final List<TimeNode> timeNodeList = new ArrayList<TimeNode>();

	private final List<TimeNode> buildList = new ArrayList<TimeNode>();

	public List<TimeNode> getTimeNodeList() {
		return timeNodeList;
	}

	public List<TimeNode> getBuildList() {
		return buildList;
	}

	/**
	 * Points the nodes of a list (and their children) at the shapes' new ids.
	 */
	public void remapShapeIds(Map<Long, Long> mapTable, List<TimeNode> nodes) {
		for (TimeNode node : nodes) {
			Long id = mapTable.get(node.shapeId);
			if (id != null) {
				node.shapeId = id;
			}
			remapShapeIds(mapTable, node.children);
		}
	}
}
