/*
 * Forwards reload requests to a single static SlideLoader; with none held, every request answers
 * false.
 */
package com.tf.show.util;

/**
 * Loads again the contents of a slide that was unloaded to save memory, through the loader of the
 * open document.
 */
public final class LoadUtil {

	/**
	 * Reads a master (type 1), layout (2) or slide (3) again.
	 */
	public interface SlideLoader {
		public boolean loadSlide(int type, int slideId);
	}

	private static SlideLoader loader;

	private LoadUtil() {
	}

	/**
	 * @return true when the slide's contents were read again
	 */
	public static boolean loadSlide(int type, int slideId) {
		// The field is read once into a local, so the null check and the call use the same loader.
		SlideLoader l = loader;
		return l != null && l.loadSlide(type, slideId);
	}
}
