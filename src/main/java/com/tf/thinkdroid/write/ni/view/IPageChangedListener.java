package com.tf.thinkdroid.write.ni.view;

/**
 * Told when the page in view changes.
 */
public interface IPageChangedListener {
    void onPageChanged(int page);
}
