/*
 * Named effect speeds, each tied to an exact duration in milliseconds. fromDuration searches them
 * in order and returns null for any duration not listed, such as 1500.
 */
package com.tf.show.editor.filter.slidetiming.type;

/**
 * The speed of an effect, by its duration in milliseconds.
 */
public enum AnimationInfoSpeed {
	VerySlow(5000), Slow(3000), Medium(2000), Fast(1000), VeryFast(500);

	public final long duration;

	AnimationInfoSpeed(long duration) {
		this.duration = duration;
	}

	/**
	 * @return the speed of a duration; null when it is none of them
	 */
	public static AnimationInfoSpeed fromDuration(long duration) {
		for (AnimationInfoSpeed speed : values()) {
			if (speed.duration == duration) {
				return speed;
			}
		}
		return null;
	}
}
