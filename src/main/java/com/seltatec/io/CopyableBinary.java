package com.seltatec.io;

/**
 * A binary a range of which can be copied out, for instance to a temporary file.
 */
public interface CopyableBinary {

    /** Whether this binary is itself such a copy. */
    boolean isCopy();

    /** Returns a binary with length bytes from pos, or null if the copy failed. */
    RoBinary copyRange(int pos, int length);
}
