/*
 * Holds a slide's link to its parent and its show flags as plain state; ShowDoc matches masterId
 * against layout and master slide ids to find the parent.
 */
package com.tf.show.doc;

import java.io.Serializable;

/**
 * How a slide follows its master (background, colour scheme) and how it advances in a show.
 */
public class SlideLinkInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The slideId of the layout or master this slide follows.
	 */
	public int masterId;

	/**
	 * Both start true, so a new slide takes its master's background and scheme until told
	 * otherwise.
	 */
	private boolean masterBackground = true;
	private boolean masterScheme = true;
	private boolean autoAdvance;
	private boolean looping;
	private boolean hidden;

	public boolean followsMasterBackground() {
		return masterBackground;
	}

	public void setFollowsMasterBackground(boolean b) {
		masterBackground = b;
	}

	public boolean followsMasterScheme() {
		return masterScheme;
	}

	public void setAutoAdvance(boolean b) {
		autoAdvance = b;
	}

	public void setLooping(boolean b) {
		looping = b;
	}

	public void setHidden(boolean b) {
		hidden = b;
	}

	public boolean isHidden() {
		return hidden;
	}
}
