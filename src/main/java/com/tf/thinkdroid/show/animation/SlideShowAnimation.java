package com.tf.thinkdroid.show.animation;

/**
 * What runs over the slides of a slide show beside their pictures (a slide's hyperlinks, its
 * media): the slide show's manager attaches it when the show starts, shows it on each slide played
 * and hides it when the slide is left or the show ends.
 */
public interface SlideShowAnimation {

	/** Finds the views it works on; the show starts at a slide. */
	void attach(int slideIndex);

	/** A slide's animation starts. */
	void onStart();

	/** The show ends. */
	void onEnd();

	/** Drops what it showed, its views stay as they are. */
	void stop();

	/** Shows what the slide in play has. */
	void show();

	/** Hides what it shows. */
	void hide();

	/** The screen came back while the show plays. */
	void onResume();

	/** The screen was restarted while the show plays. */
	void onRestart();

	/** The slide in play. */
	void setSlideIndex(int slideIndex);
}
