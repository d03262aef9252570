/*
 * Abstracts whatever plays the slide show, so callers can step it, ask about and end a transition,
 * and reach its media player.
 */
package com.tf.thinkdroid.show.animation;

import android.media.MediaPlayer;

/**
 * What plays the slide show: it goes to the next and previous slide (or build), and finishes a
 * transition that plays.
 */
public interface SlideAnimator {
	void next();

	void previous();

	boolean isTransitionPlaying();

	void finishTransition();

	/** @return the player of the media that plays, null for none */
	MediaPlayer getPlayer();
}
