/*
 * Entry point for compound files: it reads an existing one from a binary within a session, or
 * starts an empty writable one.
 */
package com.seltatec.ole;

import com.seltatec.io.BinarySource;
import com.seltatec.io.RoBinary;

/**
 * Opens OLE compound files and makes new ones.
 */
public interface IWritableOleFileSystemFactory {

    IOleFileSystem openFileSystem(RoBinary entry, BinarySource session);

    WritableOleFileSystem createWritableOleFileSystem();
}
