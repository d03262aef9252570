/*
 * Climbs from any slide to its master: masters answer themselves, layouts ask the document, and
 * other slides go through their parent.
 */
package com.tf.show.util;

import com.tf.show.doc.Layout;
import com.tf.show.doc.Master;
import com.tf.show.doc.MasterTextStyles;
import com.tf.show.doc.ShowDoc;
import com.tf.show.doc.Slide;

/**
 * Finds the master a slide, layout or master follows.
 */
public final class MasterLookup {

	private MasterLookup() {
	}

	public static Master findMaster(ShowDoc doc, Slide slide) {
		if (slide instanceof Master) {
			return (Master) slide;
		}
		if (slide instanceof Layout) {
			return doc.findMaster((Layout) slide);
		}
		Slide parent = doc.findParentSlide(slide);
		// The recursion stops at the first master or layout reached, or gives null when a slide
		// has no parent.
		return parent == null ? null : findMaster(doc, parent);
	}

	/**
	 * @return the text styles the slide's text follows: its master's, else the document's
	 */
	public static MasterTextStyles getMasterTextStyles(ShowDoc doc, Slide slide) {
		Master master = findMaster(doc, slide);
		// Both Master and ShowDoc serve as MasterTextStyles, so the document's styles stand in
		// when no master is found.
		return master != null ? master : doc;
	}
}
