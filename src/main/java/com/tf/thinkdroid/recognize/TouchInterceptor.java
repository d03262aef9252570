/*
 * Implementations judge each MotionEvent through one boolean method.
 */
package com.tf.thinkdroid.recognize;

import android.view.MotionEvent;

/**
 * Decides whether a touch goes to the view under the recognizing view rather than to recognition.
 */
public interface TouchInterceptor {
    boolean interceptTouch(MotionEvent event);
}
