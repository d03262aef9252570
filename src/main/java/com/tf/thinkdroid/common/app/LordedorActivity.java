/*
 * Base activity that splits creation into the platform step and the screen's own step, and holds
 * the process-wide SDK settings.
 */
package com.tf.thinkdroid.common.app;

import android.app.Activity;
import android.os.Bundle;

import com.tf.thinkdroid.sdk.TFSDKConfig;

/**
 * The base of the app's screens. {@link #onCreate(Bundle)} hands the screen's own start to
 * {@link #onCreateBeWraped(Bundle)}. Whether the app runs for an SDK client ({@link #mSDKMode})
 * and that client's settings ({@link #mSdkConfig}) are set by {@link TFLauncherActivity} and read
 * by every screen it opens.
 */
public class LordedorActivity extends Activity {
	/**
	 * Static, so one value serves every screen in the process and is back to its default when the
	 * process restarts.
	 */
	public static boolean mSDKMode = false;
	public static TFSDKConfig mSdkConfig = new TFSDKConfig();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, so the screen's own start sees a created activity.
		onCreateBeWraped(savedInstanceState);
	}

	/** The screen's own start, run from {@link #onCreate(Bundle)}. */
	protected void onCreateBeWraped(Bundle savedInstanceState) {
	}
}
