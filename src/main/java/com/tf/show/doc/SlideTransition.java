/*
 * A plain holder for how a slide enters a show: its effect name, and a duration of one second
 * unless set otherwise.
 */
package com.tf.show.doc;

import java.io.Serializable;

/**
 * How a slide comes onto the screen in a show: the effect, its speed and when it advances.
 */
public class SlideTransition implements Serializable {
	private static final long serialVersionUID = 1L;

	/** the effect's name, as the file names it (fade, prism, vortex ...); a preset's name for p15:prstTrans */
	public String type;
	/** the effect's length in milliseconds */
	public long duration = 1000;
}
