/*
 * A marker interface tying sensor event listeners to SensorServiceConnection's empty Callback2
 * type.
 */
package com.tf.thinkdroid.common.sensor;

public interface SensorEventListener extends SensorServiceConnection.Callback2 {

}
