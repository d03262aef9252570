/*
 * A part of a compound file that writes its own bytes to the given stream through write.
 */
package com.tf.fastole2;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A part of an OLE compound file that writes itself.
 */
interface Catalog {
    void write(OutputStream out) throws IOException;
}
