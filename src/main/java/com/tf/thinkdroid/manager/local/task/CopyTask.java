/*
 * Copies a set of file entries into one destination folder in the background, with a determinate
 * progress dialog that counts finished copy steps. The background pass first sums
 * FileService.countCopySteps over every source into mTotalCount. It then calls copyTo for each
 * source with this task as the callback, and each onComplete callback raises mCopiedCount and
 * publishes it against the total. When the pass ends, onResult compares the copied count with the
 * total to choose a toast. Cancelling the dialog resets the service and cancels the task, so the
 * run ends in onCancelled instead.
 */
package com.tf.thinkdroid.manager.local.task;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.tf.thinkdroid.manager.R;
import com.tf.thinkdroid.manager.dialog.ProgressDialogFragment;
import com.tf.thinkdroid.manager.file.FileEntry;
import com.tf.thinkdroid.manager.file.FileException;
import com.tf.thinkdroid.manager.file.FileNode;
import com.tf.thinkdroid.manager.file.FileService;
import com.tf.thinkdroid.manager.local.LocalFileService;

/**
 * Copy-Task (async)
 */
public final class CopyTask extends FileOperationTask implements DialogInterface.OnCancelListener,
        FileService.Callback2 {

    public String targetName;
    /**
     * Folder path handed to copyTo for every source; it must be set before execute.
     */
    public String destination;
    private int mTotalCount;
    /**
     * Raised once per onComplete callback; its final value is returned as the task result.
     */
    private int mCopiedCount;
    private FileService fileManager;

    private Fragment fragment2;

    /**
     * Copy task constructor
     * 
     * @param context The context
     * @param fragment The fragment
     */
    public CopyTask(Context context, Fragment fragment, FileService fileManager) {
        this.context = context;
        this.fragment2 = fragment;
        this.fileManager = fileManager;
    }

    @Override
    protected void onPreExecute() {
        // Shows the progress dialog
        if (!fragment2.isAdded()) {
            return;
        }
        // This task is passed as the cancel listener, so cancelling the dialog reaches onCancel.
        ProgressDialogFragment.showDeterminateProgress(fragment2.getFragmentManager(), this,
                R.string.copy);
    }

    @Override
    protected void onProgressValues(Integer... values) {
        // Values arrive as (current, total), which matches both publishProgress calls.
        int current = values[0];
        int total = values[1];
        if (!fragment2.isAdded()) {
            return;
        }
        ProgressDialogFragment.updateProgress(fragment2.getFragmentManager(), current, total);
    }

    @Override
    protected Integer runInBackground(FileEntry... files) {

        FileNode[] srcFiles = new FileNode[files.length];
        int totalCount = 0;
        for (int i = 0; i < files.length; i++) {
            srcFiles[i] = files[i].entry;
            // The total is the sum of countCopySteps over all sources, not the number of entries.
            // mTotalCount is the figure the copied count is matched against.
            totalCount += fileManager.countCopySteps(srcFiles[i]);
        }

        mTotalCount = totalCount;
        // Publishes 0 of the total before any copy begins, so the dialog starts at zero.
        publishProgress(0, mTotalCount);
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        for (FileNode srcFile : srcFiles) {
            // A failing source is logged and the loop moves on, so its missing steps leave
            // mCopiedCount below the total and onResult reports a failure.
            try {
                fileManager.copyTo(srcFile, destination, this);

            } catch (FileException e) {
                e.printStackTrace();
            }
        }
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return mCopiedCount;
    }

    @Override
    public void onComplete() {
        mCopiedCount++;
        publishProgress(mCopiedCount, mTotalCount);
    }

    @Override
    protected void onCancelled() {
        if (listener != null) {
            listener.onCancelled2();
        }
        if (!fragment2.isAdded()) {
            return;
        }
        ProgressDialogFragment.dismissProgress(fragment2.getFragmentManager());
    }

    @Override
    protected void onResult(Integer result) {
        if (listener != null) {
            listener.onComplete();
        }
        if (!fragment2.isAdded()) {
            return;
        }

        ProgressDialogFragment.dismissProgress(fragment2.getFragmentManager());
        String resultMssage;

        String message = String.format(context.getString(R.string.msg_file_operation_success),
                mTotalCount, result);

        // For sources counting 3 and 1 steps, mTotalCount is 4; if the second fails, result is 3,
        // so a local service appends the counts formatted from (4, 3).
        if (result == mTotalCount) {
            // total count is matched with the copied count
            resultMssage = context.getString(R.string.msg_copy_completed);
        } else if (fileManager instanceof LocalFileService) {
            resultMssage = context.getString(R.string.msg_copy_failed) + message;
        } else {
            resultMssage = context.getString(R.string.msg_online_copy_failed);
            // An online copy with nothing copied shows the bare failure text; otherwise the counts
            // are appended.
            if (result > 0) {
                resultMssage = context.getString(R.string.msg_online_copy_failed) + message;
            }
        }
        Toast.makeText(fragment2.getActivity(), resultMssage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The service is reset before cancel(true), which interrupts the worker thread;
        // onCancelled then runs instead of onResult.
        fileManager.reset();
        cancel(true);
    }
}
