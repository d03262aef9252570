/*
 * Moves the given entries to destination one at a time, with a determinate progress dialog
 * showing. runInBackground records the entries and total through the base class, then calls moveTo
 * for each entry until the task is cancelled, counting only the moves that succeed. Each pass
 * publishes a running index, which onProgressValues turns into a one-based progress value and an
 * onItemProcessed call. onResult compares the success count with total to choose a toast, and
 * onCancelled notifies the listener through onComplete.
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
 * Move task implementation
 */
public final class MoveTask extends FileOperationTask {
    private int movedCount;
    public String targetName;
    /**
     * Target folder passed to moveTo for every entry; it must be set before execute.
     */
    public String destination;
    private FileService fileManager;

    public MoveTask(Fragment fragment, FileService fileManager) {
        setFragment(fragment);
        this.fileManager = fileManager;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Shows the progress dialog
        showProgress(R.string.move);
        movedCount = 0;
    }

    @Override
    protected void onProgressValues(Integer... values) {
        super.onProgressValues(values);
        // Indices start at zero, so index 2 shows progress 3 of total.
        int index = values[0];
        // Update ongoing progress
        updateProgress(index + 1);

        FileEntry current = files[index];
        if (listener != null) {
            listener.onItemProcessed(current);
        }
    }

    @Override
    protected Integer runInBackground(FileEntry... files) {
        super.runInBackground(files);
        publishProgress(0, total);
        // Keep track of moved entries
        movedCount = 0;
        // count holds the successful moves and becomes the result, while movedCount advances for
        // every attempted entry, failed or not.
        int count = 0;
        for (FileEntry file : files) {
            // Cancellation is checked only before each entry, so a move already under way runs to
            // its end.
            if (isCancelled()) {
                break;
            }
            try {
                this.fileManager.moveTo(file.entry, destination);
                count++;
            } catch (FileException e) {
                e.printStackTrace();
            }
            publishProgress(movedCount++);
        }
        return count;
    }

    @Override
    protected void onResult(Integer result) {
        super.onResult(result);
        if (listener != null) {
            listener.onComplete();
        }
        String resultMssage;
        // With 4 entries and 3 moved, a local service shows the move failure text plus counts
        // formatted from (4, 3).
        String message = String.format(context.getString(R.string.msg_file_operation_success),
                total, result);
        if (result == total) {
            // total count is the moved count
            resultMssage = context.getString(R.string.msg_move_completed);
        } else if (fileManager instanceof LocalFileService) {
            resultMssage = context.getString(R.string.msg_move_failed) + message;
        } else {
            resultMssage = context.getString(R.string.msg_online_move_failed);
            if (result > 0) {
                resultMssage = context.getString(R.string.msg_online_copy_failed) + message;
            }
        }
        if (fragment.isAdded()) {
            Toast.makeText(fragment.getActivity(), resultMssage, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (listener != null) {
            // Cancellation reaches the listener through onComplete, not onCancelled2.
            listener.onComplete();
        }
        if (fragment.isAdded()) {
            Toast.makeText(fragment.getActivity(), R.string.msg_move_cancelled, Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
