/*
 * A mutable pair of flags read by FindReplaceManager; set maps find bar option ids onto them and
 * ignores any other id.
 */
package com.tf.thinkdroid.show.findreplace;

/**
 * How find compares: the options of the find bar (0 match case, 1 whole words only).
 */
public final class FindReplaceOptions {

	public boolean matchCase;
	public boolean wholeWord;

	public void set(int optionId, boolean checked) {
		if (optionId == 0) {
			matchCase = checked;
		} else if (optionId == 1) {
			wholeWord = checked;
		}
	}
}
