/*
 * Marker row type: FileBrowser.openItem treats any UpEntry as going to the parent folder.
 */
package com.tf.thinkdroid.manager.file;

public final class UpEntry extends FileEntry {
}
