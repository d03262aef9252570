/*
 * Stream entry that exposes its bytes as a RoBinary, together with their size.
 */
package com.seltatec.ole;

import com.seltatec.io.RoBinary;

/**
 * A stream of an OLE compound file.
 */
public interface StreamEntry extends Entry {

    /** The bytes of the stream. */
    RoBinary getBinary();

    int getSize();
}
