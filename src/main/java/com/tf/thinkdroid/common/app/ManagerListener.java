package com.tf.thinkdroid.common.app;

/**
 * The document screens' listener in {@code ManagerRegistry}, registered when a screen starts.
 */
public class ManagerListener {
}
