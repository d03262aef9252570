package com.tf.thinkdroid.manager.local.task;

import android.content.Context;
import android.os.AsyncTask;

import com.tf.thinkdroid.manager.file.DirectoryCache;
import com.tf.thinkdroid.manager.file.EntryFilter;
import com.tf.thinkdroid.manager.file.FileException;
import com.tf.thinkdroid.manager.file.FileNode;
import com.tf.thinkdroid.manager.file.FileService;
import com.tf.thinkdroid.manager.file.VirtualLocalRootFile;

import java.util.ArrayList;

/**
 * List files of the given directory in background.
 */
public class ListFilesTask extends AsyncTask<FileNode, Void, ArrayList<FileNode>> {

    public EntryFilter filter;
    public DirectoryCache cache;
    public ListFilesListener listener;
    protected Context context;
    private FileService fileManager;
    /**
     * Set only when listing fails, and handed to the listener together with the null result.
     */
    private Exception exception;

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected ArrayList<FileNode> doInBackground(FileNode... params) {
        return loadFiles(params);
    }

    @Override
    protected void onPostExecute(ArrayList<FileNode> result) {
        deliverResult(result);
    }

    /**
     * Loads the children of the given folder and applies the filter, if any.
     * Returns <code>null</code> on failure and keeps the exception for the
     * listener.
     * 
     * @param params Folder to load at index 0
     */
    private ArrayList<FileNode> loadFiles(FileNode... params) {
        // Only the first folder is listed. An empty argument list throws here.
        FileNode dir = params[0];
        ArrayList<FileNode> entries = null;
        try {
            entries = fileManager.listChildren(dir);
        } catch (FileException e) {
            exception = e;
            e.printStackTrace();
            return null;
        }
        // Without a filter, the service's list is returned as it is.
        if (filter == null)
            return entries;

        // The filtered result is a new list that keeps the original order.
        ArrayList<FileNode> child = new ArrayList<FileNode>();
        for (FileNode node : entries) {
            if ((filter).accept(node))
                child.add(node);
            else if (node instanceof VirtualLocalRootFile)
                // virtual root entries are kept even when the filter rejects them
                child.add(node);
        }
        return child;
    }

    /**
     * A null listener drops the result.
     */
    protected void deliverResult(ArrayList<FileNode> result) {
        if (listener != null) {
            listener.onLoaded(result, exception);
        }
    }

    /**
     * AsyncTask skips onPostExecute after cancellation, so the listener gets onCancelled3 instead
     * of onLoaded.
     */
    @Override
    protected void onCancelled() {
        if (listener != null) {
            listener.onCancelled3();
        }
    }

    public ListFilesTask(FileService fileManager) {
        this.fileManager = fileManager;
    }

    /**
     * Listeners allow to track file list status: loaded or cancelled
     */
    public interface ListFilesListener {
        public void onLoaded(ArrayList<FileNode> files, Exception exception);

        public void onCancelled3();

    }

}
