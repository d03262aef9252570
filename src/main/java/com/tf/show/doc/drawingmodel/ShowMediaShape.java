/*
 * Keeps a media shape's playback settings: three boolean shape keys, start and stop options, a
 * volume and a remove-on-end flag, all set from outside. Both options start at 0, so a new shape
 * starts at second 0 and stops at the end of the slide.
 */
package com.tf.show.doc.drawingmodel;

import com.tf.drawing.IShape;

/**
 * A sound or movie on a slide, shown by its picture, with how the slide show plays it.
 */
public class ShowMediaShape extends ShowAutoShape {
	private static final long serialVersionUID = 1L;

	/** plays the movie on the whole screen */
	public static final IShape.Key FULL_SCREEN = IShape.booleanProp7;
	/** hides the shape while it does not play */
	public static final IShape.Key HIDE_WHEN_STOPPED = IShape.booleanProp8;
	/** plays again until it is stopped */
	public static final IShape.Key LOOP_UNTIL_STOPPED = IShape.booleanProp9;

	/** where it starts: -1 from where it paused, else the second it starts at */
	public int startOption;
	/** when it stops: -1 on the next click, 0 at the end of the slide, else after that many slides */
	public int stopOption;

	/**
	 * Starts at 50, and setVolume replaces it with whatever value it is given.
	 */
	private int volume = 50;
	private boolean fillRemove;

	public void setVolume(int volume) {
		this.volume = volume;
	}

	/**
	 * @param fillRemove whether the media goes when it ends (its time node's fill is remove)
	 */
	public void setFillRemove(boolean fillRemove) {
		this.fillRemove = fillRemove;
	}
}
