package com.tf.thinkdroid.write.ni;

/**
 * Told when the engine starts, goes on with and ends reading or writing a document.
 */
public interface WriteFilterListener {
    void onFilterStarted(int filterType, int value);

    void onFiltering(int filterType, int progression);

    void onFilterEnded(int filterType);
}
