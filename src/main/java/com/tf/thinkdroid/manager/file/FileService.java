/*
 * Abstracts a browsable file source: its root, child listing, per-entry info and selectability,
 * plus folder creation, move, rename, delete, copy, open and send operations that report failure
 * by throwing FileException. copyTo signals completion through Callback2.
 */
package com.tf.thinkdroid.manager.file;

import android.app.Activity;

import java.util.ArrayList;

public interface FileService {

    FileNode getRoot();

    void createFolder(FileNode parent, String name) throws FileException;

    void moveTo(FileNode source, String targetFolder) throws FileException;

    void rename(FileNode fe, String newName) throws FileException;

    void delete(FileNode fileEntry) throws FileException;

    int countCopySteps(FileNode fe);

    void openWith(Activity activity, FileNode fe) throws FileException;

    boolean isSelectable(FileNode fe);

    ArrayList<FileNode> listChildren(FileNode dir) throws FileException;

    FileEntry getInfo(FileNode file);

    public interface Callback2 {
        void onComplete();
    }

    void copyTo(FileNode source, String targetFolder, Callback2 callback) throws FileException;

    void sendAll(ArrayList<FileNode> entries) throws FileException;

    void reset();

}
