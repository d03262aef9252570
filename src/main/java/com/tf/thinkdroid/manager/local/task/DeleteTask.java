/*
 * Deletes the given entries one by one while a spinner titled with the delete label is shown.
 * runInBackground stores the entries and their count through the base class. It then deletes until
 * the list ends, the task is cancelled, or a FileException with error code 1000 stops it, and it
 * publishes the index of each deleted entry. Each published index is mapped back to its entry for
 * the listener, and onResult compares the delete count with the entry count to choose a toast. A
 * cancelled run ends in onCancelled, which notifies the listener and toasts the cancellation.
 */
package com.tf.thinkdroid.manager.local.task;

import android.app.Fragment;
import android.widget.Toast;

import com.tf.thinkdroid.manager.R;
import com.tf.thinkdroid.manager.file.FileEntry;
import com.tf.thinkdroid.manager.file.FileException;
import com.tf.thinkdroid.manager.file.FileService;
import com.tf.thinkdroid.manager.local.LocalFileService;

/**
 * Task deleting the given file entries through {@link FileService#delete}
 */
public final class DeleteTask extends FileOperationTask {
    private FileService fileManager;

    public DeleteTask(Fragment fragment, FileService fileManager) {
        // setFragment reads the application context from the fragment's activity, so the fragment
        // must be attached to an activity when this runs.
        setFragment(fragment);
        this.fileManager = fileManager;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Show the progress with message
        showProgressWithMessage(R.string.delete, R.string.msg_processing);
    }

    @Override
    protected Integer runInBackground(FileEntry... files) {
        // Fills this.files and total, which onProgressValues and onResult read later.
        super.runInBackground(files);
        // Keep track of deleted entries
        int deleteCount = 0;
        for (int idx = 0; (idx < this.files.length) && !isCancelled(); idx++) {
            FileEntry old = this.files[idx];
            try {
                this.fileManager.delete(old.entry);
                // file instance is deleted successfully
                deleteCount++;
                // Only indices of deleted entries are published, so entries that fail never reach
                // onItemProcessed.
                publishProgress(idx);
            } catch (FileException e) {
                // error code 1000 aborts the remaining deletions
                if (e.mErrorCode == 1000) {
                    break;
                }
            }
        }

        return deleteCount;
    }

    @Override
    protected void onProgressValues(Integer... values) {
        super.onProgressValues(values);
        int index = values[0];
        FileEntry current = files[index];
        if (listener != null) {
            listener.onItemProcessed(current);
        }
    }

    @Override
    protected void onResult(Integer result) {
        super.onResult(result);
        if (listener != null) {
            listener.onComplete();
        }
        String resultMssage;
        // With 5 entries and 3 deleted, the message is formatted from (5, 3).
        String message = String.format(context.getString(R.string.msg_file_operation_success), total, result);
        if (result == total) {
            // total count is matched with deleted files
            resultMssage = context.getString(R.string.msg_delete_completed);
        } else if (fileManager instanceof LocalFileService) {
            // For a local service, zero deletions gets its own message without counts; an online
            // service shows one message whatever the count.
            if (result == 0) {
                resultMssage = context.getString(R.string.msg_delete_fail_all_files);
            } else {
                resultMssage = context.getString(R.string.msg_delete_fail_some_files) + message;
            }
        } else {
            resultMssage = context.getString(R.string.msg_online_delete_fail_files);
        }
        if (fragment.isAdded()) {
            Toast.makeText(fragment.getActivity(), resultMssage, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (listener != null) {
            listener.onCancelled2();
        }
        if (fragment.isAdded()) {
            Toast.makeText(fragment.getActivity(), R.string.msg_delete_cancelled,
                    Toast.LENGTH_SHORT).show();
        }
    }
}
