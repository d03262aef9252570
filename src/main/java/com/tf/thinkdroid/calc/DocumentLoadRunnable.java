/*
 * Finishes document loading on the activity by releasing load state and then building the first
 * view. A NullPointerException from either step is turned into a load error shown to the user.
 */
package com.tf.thinkdroid.calc;

import com.tf.common.framework.documentloader.LoadResult;

final class DocumentLoadRunnable implements Runnable {
	private final CalcViewerActivity activity;

	DocumentLoadRunnable(CalcViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		try {
			activity.onAfterRelease();
			activity.initFirstView();
		} catch (NullPointerException npe) {
			npe.printStackTrace();
			LoadResult result = activity.loadHandler.createErrorResult(npe);
			activity.showLoadError(result);
		}
	}
}
