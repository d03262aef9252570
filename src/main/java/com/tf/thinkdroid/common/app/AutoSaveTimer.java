/*
 * Pairs an auto-save broadcast action with the PendingIntent that sends it, both fixed in the
 * constructor.
 */
package com.tf.thinkdroid.common.app;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * An idle timer of the auto-save: the broadcast {@link #getAction()} that the alarm sends when
 * the user has been idle, which the document screens listen for.
 */
public class AutoSaveTimer {
	private final String action;
	private final PendingIntent pendingIntent;

	public AutoSaveTimer(Context context, String action) {
		this.action = action;
		// Request code 0 with an equal intent yields the same PendingIntent for every timer of
		// that action; the package limit keeps the broadcast inside this app, and FLAG_IMMUTABLE
		// stops a sender from filling in the intent.
		this.pendingIntent = PendingIntent.getBroadcast(context, 0,
				new Intent(action).setPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
	}

	public String getAction() {
		return action;
	}

	public PendingIntent getPendingIntent() {
		return pendingIntent;
	}
}
