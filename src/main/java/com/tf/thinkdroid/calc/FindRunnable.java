package com.tf.thinkdroid.calc;

final class FindRunnable implements Runnable {
	private final FindController owner;

	FindRunnable(FindController owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// run() turns the highlight on or off by the result, on the UI thread.
		if (owner.searchAllSheets) {
			boolean success = owner.findInAllSheets(owner.keyword);
			owner.notifyResult(success);
		} else {
			// After a match the search continues from it; otherwise it starts at the view's
			// cursor.
			boolean result = owner.hasMatch ? owner.findInBook(owner.keyword)
					: owner.findInCurrentSheet(owner.keyword);
			owner.notifyResult(result);
		}
	}
}
