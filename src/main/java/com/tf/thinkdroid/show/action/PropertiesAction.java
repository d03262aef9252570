/*
 * Opens the properties screen for the presentation's original URI, naming the file when a document
 * context is available, and returns whether the screen started.
 */
package com.tf.thinkdroid.show.action;

import com.tf.common.framework.context.DocumentContext;
import com.tf.thinkdroid.common.util.IntentUtils;
import com.tf.thinkdroid.show.ShowActivity;

/** Opens the properties screen of the open presentation's file. */
public final class PropertiesAction extends ShowAction {

	public PropertiesAction(ShowActivity activity, int actionId) {
		super(activity, actionId);
	}

	@Override
	protected boolean performAction(ActionArgs args) {
		ShowActivity activity = getShowActivity();
		DocumentContext context = activity.getDocumentContext();
		// With no document context the name is null; the original URI is passed either way.
		String name = context == null ? null : context.getFileName();
		return IntentUtils.startActivity(activity,
			IntentUtils.createPropertiesIntent(activity.originalUri, name, activity));
	}
}
