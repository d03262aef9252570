package com.tf.thinkdroid.common.sensor;

/**
 * A screen's handler of the device's motion, set on the motion provider.
 */
public interface MotionHandler extends Sensor {
}
