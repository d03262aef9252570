/*
 * An abstract Android ServiceConnection base that declares an empty Callback2 marker interface for
 * listeners.
 */
package com.tf.thinkdroid.common.sensor;

public abstract class SensorServiceConnection implements android.content.ServiceConnection {
	
	public static interface Callback2 {
		
	}
}
