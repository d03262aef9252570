/*
 * A Slide that answers isMaster with true and keeps its own text styles in a MasterStyleContext.
 */
package com.tf.show.doc;

import com.tf.show.doc.text.LogicalStyle;
import com.tf.show.doc.text.MasterStyleContext;

/**
 * A slide master: the slide its layouts and slides take their theme, colours and placeholders
 * from.
 */
public class Master extends Slide implements MasterTextStyles {
	private static final long serialVersionUID = 1L;

	public Master(ShowDoc doc) {
		super(doc);
	}

	@Override
	public boolean isMaster() {
		return true;
	}

	/** the text styles, by text type and level */
	private final MasterStyleContext textStyles = new MasterStyleContext("master");

	@Override
	public LogicalStyle getMasterTextStyle(int type, int level) {
		// keyOf folds type and level into one key. Both get and add use it, so a style added for a
		// pair is found again by the same pair.
		return textStyles.getStyle(MasterStyleContext.keyOf(type, level));
	}

	/**
	 * Adds a style for the type and level that takes what it leaves unset from parent.
	 */
	@Override
	public LogicalStyle addMasterTextStyle(int type, int level, LogicalStyle parent) {
		return textStyles.addStyle(MasterStyleContext.keyOf(type, level), parent);
	}
}
