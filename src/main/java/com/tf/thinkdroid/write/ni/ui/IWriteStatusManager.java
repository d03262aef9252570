package com.tf.thinkdroid.write.ni.ui;

/**
 * Brings the viewer's controls up to date with the document's state after a command or a change
 * of the selection.
 */
public interface IWriteStatusManager {
    void updateDefaultUI();

    void updateUIStatus(int actionId);

    void updateUIStatus(int actionId, boolean force);
}
