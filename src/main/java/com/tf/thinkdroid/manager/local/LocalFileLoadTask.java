/*
 * Loads a folder listing in the background and hands it to ManagerUtils.applyFileList. At most one
 * load is tracked at a time: start cancels a still-running load before launching the next.
 */
package com.tf.thinkdroid.manager.local;

import android.content.Context;
import android.os.AsyncTask;

import com.tf.thinkdroid.manager.file.FileNode;
import com.tf.thinkdroid.manager.file.FileService;
import com.tf.thinkdroid.manager.util.FileFilter2;
import com.tf.thinkdroid.manager.util.ManagerUtils;
import com.tf.thinkdroid.manager.local.task.ListFilesTask;

import java.util.ArrayList;

public final class LocalFileLoadTask extends ListFilesTask {
    
    /**
     * filterMode 3 is set on a fresh filter before execute is called, so the filter is in place
     * when the background work begins.
     */
    public final static void start(Context context, FileService service,
            FileNode node) {
        if (currentTask != null
                && currentTask.getStatus() == AsyncTask.Status.RUNNING) {
            currentTask.cancel(true);
        }
        
        currentTask = new LocalFileLoadTask(service);
        FileFilter2 filter = new FileFilter2(false);
        filter.filterMode = 3;
        currentTask.filter = filter;
        currentTask.execute(node);
    }
    
    private static LocalFileLoadTask currentTask;
    
    private LocalFileLoadTask(FileService service) {
        super(service);
    }
    
    @Override
    protected final void onPreExecute() {
    }
    
    @Override
    protected final void onPostExecute(Object result) {
        deliverResult((ArrayList<FileNode>)result);
    }
    
    @Override
    protected final void deliverResult(ArrayList<FileNode> result) {
        ManagerUtils.applyFileList(context, result);

        // Clearing only when this task is still the current one keeps a finished older task from
        // dropping the reference to a newer one.
        if (currentTask == this) {
            currentTask = null;
        }
    }
    
    @Override
    protected final void onCancelled() {
        if (currentTask == this) {
            currentTask = null;
        }
    }
}
