package com.tf.thinkdroid.manager.online;

/**
 * Told when the cloud session of a client ends (logged out or lost).
 */
public interface OnlineStateListener {
    /**
     * @param needToRelogin the session was lost (rather than closed by the user)
     */
    void onServiceClosed(boolean needToRelogin);
}
