/*
 * Holds a Sensor set through setSensor. The constructor ignores its activity argument, so activity
 * always stays null.
 */
package com.tf.thinkdroid.common.sensor;

import android.app.Activity;

public final class SensorController {
	
	protected Activity activity = null;
	
	protected Sensor sensor;
	
	public SensorController(Activity activity) {
	}
	
	public final void setSensor(Sensor sensor) {
		this.sensor = sensor;
	}

}
