package com.tf.thinkdroid.common.sensor;

/**
 * What a motion provider ({@link SensorController}) reports the device's motion to.
 */
public interface Sensor {
}
