package com.tf.show.doc;

import java.io.Serializable;

/**
 * How a slide comes onto the screen in a show: the effect, its speed and when it advances.
 */
public class SlideTransition implements Serializable {
	private static final long serialVersionUID = 1L;

	/** the effect (the slide animator's effect numbers); 0 none */
	public int type;

	/** 0 slow, 1 medium, 2 fast */
	public int speed = 2;

	/** advance after this many milliseconds; -1 on click only */
	public int advanceTime = -1;

	public boolean advanceOnClick = true;
}
