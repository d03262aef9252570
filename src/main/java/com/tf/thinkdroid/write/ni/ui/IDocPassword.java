package com.tf.thinkdroid.write.ni.ui;

/**
 * Asks the user for a document's password (blocking the calling worker thread until answered).
 */
public interface IDocPassword {
    String getPassword(String fileName, boolean firstTime);
}
