/*
 * Reacts to every broadcast it receives, whatever the intent, by asking RootFileProvider to
 * relabel the internal root for the given context.
 */
package com.tf.thinkdroid.common.receiver;

import com.tf.thinkdroid.manager.RootFileProvider;

public class ChangeLocaleReceiver extends android.content.BroadcastReceiver {
	@Override
	public void onReceive(android.content.Context context, android.content.Intent intent) {
		RootFileProvider.relabelInternalRoot(context);
	}
}
