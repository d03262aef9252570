package com.tf.thinkdroid.write.ni.view;

/**
 * The view that shows a word-processing document.
 */
public interface IWriteView {
}
