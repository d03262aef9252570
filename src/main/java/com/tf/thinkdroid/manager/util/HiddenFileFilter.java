/*
 * Accepts every node while the show-hidden-files preference is on, and otherwise only nodes that
 * are not hidden.
 */
package com.tf.thinkdroid.manager.util;

import android.content.Context;

import com.tf.thinkdroid.manager.ManagerPrefs;
import com.tf.thinkdroid.manager.file.EntryFilter;
import com.tf.thinkdroid.manager.file.FileNode;
import com.tf.thinkdroid.manager.file.LocalFile;

public final class HiddenFileFilter implements EntryFilter {
    private Context context;

    public HiddenFileFilter(Context c) {
        context = c;
    }

    @Override
    public final boolean accept(FileNode node) {
    	// Nodes passed here must be LocalFile instances, or this cast throws ClassCastException.
    	LocalFile localFile = (LocalFile) node;
        return ManagerPrefs.getInstance(context).isShowHiddenFiles() || !localFile.isHidden();
    }
};
/* vim: set expandtab ts=4 sw=4 sts=4 tw=100: */
