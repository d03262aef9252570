/*
 * Lets surrounding code ask a screen for its name and run its commands by integer id, with
 * optional data.
 */
package com.tf.common.api;

/**
 * What an application screen offers to the code around it: its name and its commands by id.
 */
public interface ApplicationApi {
    String getApplicationName();

    void performAction(int actionId, Object data);
}
