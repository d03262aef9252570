package com.tf.thinkdroid.pdf.app;

/** The view keeps a field of this type; nothing reads it yet. */
final class TouchState {
}
