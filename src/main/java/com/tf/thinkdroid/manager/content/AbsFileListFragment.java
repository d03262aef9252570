/*
 * Shares the machinery of every file list screen. onCreate calls resetState and builds the
 * FileListAdapter with fileOperator and the view mode stored under viewModePrefKey; onCreateView
 * binds the list, the empty view and the menu-bar buttons. Button clicks switch the view mode or
 * the selection mode, and each change ends in refreshActionBar, which shows only the buttons that
 * apply. Selected rows, read from the adapter's checked positions, feed send, upload and delete.
 * Delete runs a DeleteTask whose TaskCallback leaves selection mode and calls refreshList, and
 * upload passes through two activity results.
 */
package com.tf.thinkdroid.manager.content;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tf.thinkdroid.common.util.UploadRunnable;
import com.tf.thinkdroid.manager.ActivityHelper;
import com.tf.thinkdroid.manager.FileListAdapter;
import com.tf.thinkdroid.manager.ManagerPrefs;
import com.tf.thinkdroid.manager.file.FileEntry;
import com.tf.thinkdroid.manager.file.FileNode;
import com.tf.thinkdroid.manager.file.FileService;
import com.tf.thinkdroid.manager.dialog.MessageDialogFragment;
import com.tf.thinkdroid.manager.local.ChooseDirectoryActivity;
import com.tf.thinkdroid.manager.local.LocalFileActions;
import com.tf.thinkdroid.manager.local.task.DeleteTask;
import com.tf.thinkdroid.manager.local.task.FileOperationTask;
import com.tf.thinkdroid.manager.util.FavoritesUtil;
import com.tf.thinkdroid.manager.viewer.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Base of the file lists (local folders, all documents, recent, favourites, search, online): a
 * RecyclerView of FileEntry rows through FileListAdapter, the view modes (0 list, 1 grid,
 * 2 thumbnails), a selection mode, an empty message, and the operations on the selected files
 * (send, upload, delete). Subclasses set the layout and options in resetState and fill the list in
 * refreshList.
 */
public abstract class AbsFileListFragment extends Fragment implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        FileListAdapter.OnItemActionListener, View.OnClickListener {

    // options set by resetState
    protected int layoutResId;
    /**
     * A value of 0 leaves the activity's title as it is.
     */
    protected int titleResId;
    /**
     * This is the preference key of the stored view mode; a subclass with its own key keeps its
     * own mode.
     */
    protected String viewModePrefKey;
    protected boolean allowSelection;
    protected boolean showHiddenFiles;
    /**
     * resetState does not reset this field. It must be set before onCreate hands it to the
     * adapter, since a later change does not reach adapter.fileService; DeleteTask also receives
     * it.
     */
    protected FileService fileOperator;

    /** False while the fragment sits hidden in a pager; it then loads nothing until shown. */
    protected boolean visible = true;

    /**
     * Made once in onCreate and attached to each new view, so the mode and the checked positions
     * outlive view recreation.
     */
    protected FileListAdapter adapter;
    protected RecyclerView listView;
    protected View emptyView;
    protected TextView emptyLabel;
    protected View emptyProgress;
    protected ActionMenuBar actionMenuBar;

    /**
     * Any of these buttons can be null when the layout lacks it; bindButton and setVisible accept
     * null.
     */
    protected View thumbnailModeButton;
    protected View listModeButton;
    protected View gridModeButton;
    protected View checkButton;
    protected View exitButton;

    private Toast toast;

    /**
     * Sets the list's options to their defaults; subclasses call super and change what they need.
     */
    protected void resetState() {
        layoutResId = R.layout.filelist;
        titleResId = 0;
        viewModePrefKey = "viewmode_pref_key";
        allowSelection = true;
        showHiddenFiles = false;
    }

    /**
     * Reloads the list.
     */
    protected abstract void refreshList(boolean showProgressIndicator);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // resetState must run before the adapter is built, because the adapter takes fileOperator
        // and the mode stored under viewModePrefKey.
        resetState();
        adapter = new FileListAdapter(getActivity());
        adapter.fileService = fileOperator;
        adapter.itemListener = this;
        adapter.selectionListener = new FileListAdapter.OnSelectionChangeListener() {
            @Override
            public void onSelectionChanged() {
                refreshActionBar();
            }
        };
        // An unset mode starts as 0, the list.
        adapter.viewType = ManagerPrefs.getInstance(getActivity()).prefs.getInt(viewModePrefKey, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must hold a RecyclerView with id list; the empty-view parts and the menu bar
        // may be missing, because every use of them checks for null.
        View view = inflater.inflate(layoutResId, container, false);
        listView = (RecyclerView) view.findViewById(R.id.list);
        emptyView = view.findViewById(R.id.manager_empty);
        emptyLabel = (TextView) view.findViewById(R.id.manager_empty_label);
        emptyProgress = view.findViewById(R.id.manager_empty_progress);
        View bar = view.findViewById(R.id.file_menu_bar);
        actionMenuBar = new ActionMenuBar(bar);

        thumbnailModeButton = bindButton(view, R.id.file_menu_thumbnail_mode);
        listModeButton = bindButton(view, R.id.file_menu_list_mode);
        gridModeButton = bindButton(view, R.id.file_menu_grid_mode);
        checkButton = bindButton(view, R.id.file_menu_check);
        exitButton = bindButton(view, R.id.file_menu_exit);

        // The layout manager is set before the adapter, so the first rows already use the stored
        // mode.
        applyLayoutManager();
        listView.setAdapter(adapter);
        return view;
    }

    /**
     * Finds a button of the menu bar and makes this fragment its click listener.
     */
    protected final View bindButton(View root, int id) {
        // Null when the layout has no such button.
        View v = root.findViewById(id);
        if (v != null) {
            v.setOnClickListener(this);
        }
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (titleResId != 0) {
            getActivity().setTitle(titleResId);
        }
    }

    @Override
    public void onClick(View view) {
        // Buttons are told apart by identity; a click on any other view only refreshes the bar.
        if (view == thumbnailModeButton) {
            setViewMode(2);
        } else if (view == listModeButton) {
            setViewMode(0);
        } else if (view == gridModeButton) {
            setViewMode(1);
        } else if (view == checkButton) {
            showToast(R.string.enter_selection_mode);
            setSelectionMode(true);
        } else if (view == exitButton) {
            showToast(R.string.exit_selection_mode);
            setSelectionMode(false);
        }
        refreshActionBar();
    }

    /**
     * Does nothing by default; subclasses override it to react to a row.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
    }

    /**
     * Returning false means the long click is not consumed.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
        return false;
    }

    // view modes ----------------------------------------------------------------------------

    /**
     * 0 list, 1 grid, 2 thumbnails; the mode is kept under viewModePrefKey.
     */
    protected void setViewMode(int mode) {
        // The mode goes on the adapter first because applyLayoutManager reads it, and it is then
        // stored so the next onCreate starts in it.
        adapter.viewType = mode;
        ManagerPrefs.getInstance(getActivity()).prefs.edit().putInt(viewModePrefKey, mode).commit();
        applyLayoutManager();
        // rows of the old mode are not reused
        listView.getRecycledViewPool().clear();
        // Setting the adapter again makes every row bind anew under the new layout.
        listView.setAdapter(adapter);
    }

    private void applyLayoutManager() {
        // There is no list before onCreateView, which calls this again.
        if (listView == null) {
            return;
        }
        // Thumbnails use a three-column grid; modes 0 and 1 both get a vertical linear layout.
        if (adapter.getViewType() == 2) {
            listView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        } else {
            listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        }
    }

    /**
     * Shows the rows' favourite stars; a tap on one stars or unstars its file.
     */
    protected void showFavorites() {
        adapter.favoriteVisible = true;
        adapter.favoriteListener = new FileListAdapter.OnFavoriteListener() {
            @Override
            public void onFavoriteChanged(FileEntry fileEntry, boolean isFavorite) {
                // The listener updates the stored favourites only; the list is not reloaded here.
                if (isFavorite) {
                    FavoritesUtil.addFavorite(getActivity(), fileEntry.entry);
                } else {
                    FavoritesUtil.removeFavorite(getActivity(), fileEntry.entry, false, true);
                }
            }
        };
    }

    // selection -----------------------------------------------------------------------------

    protected void setSelectionMode(boolean on) {
        // Where selection is not allowed, a request to enter it leaves it instead.
        if (!allowSelection) {
            on = false;
        }
        adapter.checkVisible = on;
        if (!on) {
            // Leaving clears the checks, so the next selection starts empty.
            adapter.checkedPositions.clear();
        }
        // Every row is rebound so it shows or hides its check box.
        adapter.notifyDataSetChanged();
        refreshActionBar();
    }

    /**
     * The selected entries' files, in list order.
     */
    protected ArrayList<FileNode> getSelectedFiles() {
        ArrayList<FileNode> files = new ArrayList<FileNode>();
        for (FileEntry entry : getSelectedEntries()) {
            files.add(entry.entry);
        }
        return files;
    }

    protected FileEntry[] getSelectedEntries() {
        // Positions are copied and sorted to give list order: checks at 5, 1 and 3 yield the
        // entries at 1, 3 and 5. A position past the end, left over from a longer list, is
        // skipped.
        ArrayList<Integer> positions = new ArrayList<Integer>(adapter.checkedPositions);
        Collections.sort(positions);
        ArrayList<FileEntry> entries = new ArrayList<FileEntry>();
        for (int pos : positions) {
            if (pos < adapter.getItemCount()) {
                entries.add(adapter.getItem(pos));
            }
        }
        return entries.toArray(new FileEntry[entries.size()]);
    }

    // action bar ----------------------------------------------------------------------------

    protected void refreshActionBar() {
        // With no view yet, or none any more, there is nothing to update.
        if (getView() == null) {
            return;
        }
        updateMenuVisibility();
    }

    /**
     * Shows the view mode buttons other than the current mode, and check or exit by the
     * selection mode.
     */
    protected void updateMenuVisibility() {
        // Example: thumbnail mode during selection shows the list, grid and exit buttons, and
        // hides the thumbnail and check buttons.
        int mode = adapter.viewType;
        setVisible(listModeButton, mode != 0);
        setVisible(gridModeButton, mode != 1);
        setVisible(thumbnailModeButton, mode != 2);
        setVisible(checkButton, allowSelection && !adapter.checkVisible);
        setVisible(exitButton, adapter.checkVisible);
    }

    protected static void setVisible(View v, boolean visible) {
        if (v != null) {
            // GONE, not INVISIBLE, so a hidden button takes no room in the bar.
            v.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    // empty view ----------------------------------------------------------------------------

    protected void showEmptyProgress() {
        if (emptyView == null) {
            return;
        }
        // Used while loading: the progress shows in place of the empty label.
        emptyView.setVisibility(View.VISIBLE);
        setVisible(emptyProgress, true);
        setVisible(emptyLabel, false);
    }

    /**
     * Shows the empty label when the list has no rows, else hides the empty view.
     */
    protected void showEmptyMessage() {
        if (emptyView == null) {
            return;
        }
        setVisible(emptyProgress, false);
        // This decides from the adapter's current count, so it belongs after the rows are set.
        boolean empty = adapter.getItemCount() == 0;
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        setVisible(emptyLabel, empty);
    }

    protected void showToast(int resId) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (toast != null) {
            // Cancelling the last toast keeps quick clicks from queueing messages.
            toast.cancel();
        }
        toast = Toast.makeText(activity, resId, Toast.LENGTH_SHORT);
        toast.show();
    }

    // operations on the selection ------------------------------------------------------------

    /**
     * Sends the selected files (the share intent carries their URIs).
     */
    protected void sendSelected() {
        ArrayList<FileNode> selected = getSelectedFiles();
        // With no selection there is nothing to share.
        if (selected.isEmpty()) {
            return;
        }
        LocalFileActions.shareFiles(getActivity(), selected);
    }

    /**
     * Uploads the selected files to the cloud.
     */
    protected void uploadSelected() {
        ArrayList<FileNode> selected = getSelectedFiles();
        if (selected.isEmpty()) {
            return;
        }
        String[] paths = new String[selected.size()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = selected.get(i).getPath();
        }
        // Only the paths are passed here; the account and the folder are chosen in the steps that
        // onActivityResult handles.
        ActivityHelper.get().startUploaderActivity(this, paths);
    }

    /**
     * The upload chain: the chosen cloud account (113), then its folder (116), then one upload
     * each file through the upload service.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled step, or a result with no data, ends the chain.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == 113) {
            Intent intent = new Intent(getActivity(), ChooseDirectoryActivity.class);
            // The account's tag and the paths go on to the folder chooser, and the 116 branch
            // reads both back from its result.
            intent.putExtra("onlineTag", data.getStringExtra("onlineTag"));
            intent.putExtra("filePaths", data.getStringArrayExtra("filePaths"));
            // The title is passed as a string resource id, not as text.
            intent.putExtra("title", R.string.menu_upload);
            startActivityForResult(intent, 116);
        } else if (requestCode == 116) {
            String[] paths = data.getStringArrayExtra("filePaths");
            String folder = data.getStringExtra("selected_dir");
            if (paths == null || folder == null) {
                return;
            }
            for (String path : paths) {
                // Each file gets its own intent, and run() is called directly, so the uploads
                // start one by one on the calling thread.
                Intent upload = new Intent();
                upload.putExtra("savedFilePath", path);
                upload.putExtra("destFileDirForUpload", folder);
                upload.putExtra("onlineTag", data.getStringExtra("onlineTag"));
                new UploadRunnable(upload, getActivity()).run();
            }
        }
    }

    protected void confirmDelete() {
        MessageDialogFragment.showMessage(getActivity(), getString(R.string.delete),
                getString(R.string.msg_delete_confirm), getString(R.string.yes), getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button deletes; the other button does nothing.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            deleteSelected();
                        }
                    }
                });
    }

    protected void deleteSelected() {
        FileEntry[] entries = getSelectedEntries();
        // With no selection, no task is started.
        if (entries.length == 0) {
            return;
        }
        DeleteTask task = new DeleteTask(this, fileOperator);
        task.setListener(createTaskCallback());
        // The entries go to the thread pool as the task's parameters, and its listener reports the
        // end.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, entries);
    }

    /**
     * Subclasses can return their own callback to react to each item or to the end.
     */
    protected TaskCallback createTaskCallback() {
        return new TaskCallback();
    }

    /**
     * Follows a file task: when it ends the selection mode is left and the list reloaded.
     */
    public class TaskCallback implements FileOperationTask.OperationListener {
        @Override
        public void onItemProcessed(FileEntry entry) {
        }

        @Override
        public void onComplete() {
            // The task can end after the fragment was removed, and then nothing is touched.
            if (isAdded()) {
                setSelectionMode(false);
                refreshList(false);
            }
        }

        @Override
        public void onCancelled2() {
            // A cancelled task is handled like a finished one, so the selection is left and the
            // list reloaded after a cancel too.
            onComplete();
        }
    }

    /**
     * The bar of menu buttons at the bottom of a list.
     */
    public static class ActionMenuBar {
        private final View bar;

        public ActionMenuBar(View bar) {
            // The bar may be null when the layout has none, in which case setVisibility does
            // nothing.
            this.bar = bar;
        }

        public void setVisibility(int visibility) {
            if (bar != null) {
                bar.setVisibility(visibility);
            }
        }

        /**
         * Called after one of the bar's buttons did its work.
         */
        public void onMenuClicked(View v) {
        }
    }
}
