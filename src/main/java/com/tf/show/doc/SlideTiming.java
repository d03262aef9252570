/*
 * Holds a slide's two animation trees and can rewrite the shape ids inside them when shapes get
 * new ids.
 */
package com.tf.show.doc;

import com.tf.show.doc.anim.CTBuildList;
import com.tf.show.doc.anim.CTTimeNodeList;
import com.tf.show.doc.anim.DocElement;

import java.io.Serializable;
import java.util.Map;

/**
 * A slide's animation timing (p:timing): its time node tree and build list, which name the
 * shapes they animate by id (spid).
 */
public class SlideTiming implements Serializable {
	private static final long serialVersionUID = 1L;

	private CTTimeNodeList timeNodeList;

	private CTBuildList buildList;

	public CTTimeNodeList getTimeNodeList() {
		return timeNodeList;
	}

	public void setTimeNodeList(CTTimeNodeList timeNodeList) {
		this.timeNodeList = timeNodeList;
	}

	public CTBuildList getBuildList() {
		return buildList;
	}

	public void setBuildList(CTBuildList buildList) {
		this.buildList = buildList;
	}

	/**
	 * Points the shape ids of a node and the nodes under it at the shapes' new ids.
	 */
	public void remapShapeIds(Map<Long, Long> mapTable, DocElement node) {
		// A null node ends the recursion, so a caller may pass a list that is absent.
		if (node == null) {
			return;
		}
		// The map is keyed by Long, so only spid values parsed to Long, as spTgt and bldP parse
		// them, can match; with 2 mapped to 7, spid 2 becomes 7 and unmapped ids stay.
		Long id = mapTable.get(node.getAttributeValue("spid"));
		if (id != null) {
			node.setAttributeValue("spid", id);
		}
		// Recurses depth first through every child, so one call rewrites every spid under the
		// node.
		for (DocElement child : node.getChildNodes()) {
			remapShapeIds(mapTable, child);
		}
	}
}
