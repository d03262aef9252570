/*
 * Lets a reader jump to an absolute byte offset before its next read.
 */
package com.tf.io;

import java.io.IOException;

/**
 * A stream whose read position can be set.
 */
public interface Seekable {
    void seek(long position) throws IOException;
}
