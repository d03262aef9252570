/*
 * Starts a print by handing the arguments to the PrintHelperAction it was given; its public fields
 * hold the export path, the print app's options and the print task that runs, for the print
 * listeners to read and clear.
 */
package com.tf.thinkdroid.show.action;

import com.tf.thinkdroid.show.ShowActivity;
import com.tf.thinkdroid.show.doc.PrintTask;

/**
 * Prints the presentation: through the system's print service (its helper action). When a
 * print app hands back its options, the viewer prints through a print task instead (a copy
 * exported at exportPath first, if the document was changed or is protected).
 */
public final class PrintAction extends ShowAction {

	private final PrintHelperAction helper;
	/** Where a changed or protected document is exported before it is printed. */
	public String exportPath;
	/** The options the print app gave. */
	public Object printOptions;
	/** The print that runs, null for none. */
	public PrintTask printTask;

	public PrintAction(ShowActivity activity, int actionId, PrintHelperAction helper) {
		super(activity, actionId);
		this.helper = helper;
		// The default export path is print.pdf in the app's cache directory.
		this.exportPath = activity.getCacheDir() + "/print.pdf";
	}

	@Override
	protected boolean performAction(ActionArgs args) {
		// A null argument becomes an empty ActionArgs, so the helper always gets one; the action
		// always reports itself done.
		helper.action(args == null ? new ActionArgs() : args);
		return true;
	}
}
