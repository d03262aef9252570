/*
 * Starts from the type argument and the sort saved in ManagerPrefs under "AllFilesFragment", then
 * loads on a background LoadTask whenever the filter changes or a visible refresh is asked for.
 * The finished task refills the adapter and sorts it by the current setting. The sort dialog
 * resorts the rows already loaded without querying again, while a long press enters selection
 * mode, where send, upload and delete replace the sort button.
 */
package com.tf.thinkdroid.manager.local;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.tf.thinkdroid.manager.FileFilterMenuView;
import com.tf.thinkdroid.manager.ManagerPrefs;
import com.tf.thinkdroid.manager.content.AbsFileListFragment;
import com.tf.thinkdroid.manager.dialog.SortByDialogFragment;
import com.tf.thinkdroid.manager.file.FileEntry;
import com.tf.thinkdroid.manager.file.FileNode;
import com.tf.thinkdroid.manager.file.FilePermissions;
import com.tf.thinkdroid.manager.file.LocalFile;
import com.tf.thinkdroid.manager.util.FileComparators;
import com.tf.thinkdroid.manager.util.FileIconResolver;
import com.tf.thinkdroid.manager.viewer.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Every document of one type on the storage roots, read from the media index through
 * SearchQueries; the filter bar on top changes the type (0 all, 1 write, 2 calc, 3 show, 4 pdf,
 * 5 hwp), starting at the "initFileType" argument.
 */
public class AllFilesFragment extends AbsFileListFragment implements
        FileFilterMenuView.FileFilterMenuClickListener {

    /**
     * The filter type currently shown; each new load takes it at start.
     */
    protected int fileType;
    /**
     * Loaded from preferences in onCreate and changed only by the sort dialog, which also saves
     * the new values.
     */
    protected int sortBy;
    protected int sortOrder;

    private FileFilterMenuView filterView;
    private View sendButton;
    private View uploadButton;
    private View deleteButton;
    private View sortButton;
    private LoadTask loadTask;

    @Override
    protected void resetState() {
        super.resetState();
        layoutResId = R.layout.all_files;
        titleResId = R.string.all_documents;
        viewModePrefKey = "allfiles_viewmode_pref_key";
        allowSelection = true;
        fileOperator = new LocalFileService(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the list starts at 0, all documents.
        fileType = getArguments() != null ? getArguments().getInt("initFileType", 0) : 0;
        sortBy = ManagerPrefs.getInstance(getActivity()).getSortBy("AllFilesFragment");
        sortOrder = ManagerPrefs.getInstance(getActivity()).getSortOrder("AllFilesFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup filterFrame = (ViewGroup) view.findViewById(R.id.file_filter_container);
        filterView = new FileFilterMenuView(getActivity());
        filterFrame.addView(filterView);
        sendButton = bindButton(view, R.id.file_menu_send);
        uploadButton = bindButton(view, R.id.file_menu_upload);
        deleteButton = bindButton(view, R.id.file_menu_delete);
        sortButton = bindButton(view, R.id.file_menu_sort);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The bar is set to the current type before listening and loading once.
        filterView.setFileFilter(fileType);
        filterView.setFileFilterMenuClickListener(this);
        refreshList(true);
    }

    @Override
    public void onFileFilterChanged(int filter) {
        // Changing the type reloads with progress, which also ends selection mode.
        fileType = filter;
        refreshList(true);
    }

    @Override
    protected void refreshList(boolean showProgressIndicator) {
        if (showProgressIndicator) {
            setSelectionMode(false);
        }
        // A still-running load of the previous type is cancelled so its result cannot replace the
        // new one.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
        // The progress shows before the task starts, since this task has no start callback.
        showEmptyProgress();
        // The type is passed in at creation, so a later filter change does not alter a load
        // already running.
        loadTask = new LoadTask(getActivity().getApplicationContext(), fileType);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onItemClick2(int pos) {
        onItemClick(null, null, pos, 0);
    }

    @Override
    public boolean onItemLongClick2(int pos) {
        return onItemLongClick(null, null, pos, 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        if (!isAdded()) {
            return;
        }
        if (adapter.checkVisible) {
            adapter.toggleSelection(pos, true);
            adapter.notifyDataSetChanged();
            return;
        }
        FileEntry entry = adapter.getItem(pos);
        // Every row is built as a LocalFile by LoadTask, so the cast holds; a failed open reloads
        // without clearing selection.
        if (!LocalFileActions.openFile(getActivity(), (LocalFile) entry.entry)) {
            refreshList(false);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
        if (!isAdded()) {
            return false;
        }
        // The hint toast appears only when selection mode is entered, not on later long presses.
        if (!adapter.checkVisible) {
            showToast(R.string.enter_selection_mode);
        }
        setSelectionMode(true);
        adapter.select(pos);
        adapter.notifyDataSetChanged();
        refreshActionBar();
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == sendButton) {
            sendSelected();
        } else if (v == uploadButton) {
            uploadSelected();
        } else if (v == deleteButton) {
            // The preference chooses between a confirmation dialog and deleting at once.
            if (ManagerPrefs.getInstance(getActivity()).isConfirmDeletion()) {
                confirmDelete();
            } else {
                deleteSelected();
            }
        } else if (v == sortButton) {
            SortByDialogFragment df = new SortByDialogFragment();
            df.listener = new SortByDialogFragment.OnSortByDismissListener() {
                // A dismissed dialog reports ok as false and changes nothing; otherwise the new
                // sort is kept, saved and applied to the loaded rows.
                @Override
                public void onSortChanged(boolean ok, int order, int by) {
                    if (ok) {
                        sortBy = by;
                        sortOrder = order;
                        ManagerPrefs.getInstance(getActivity()).setSortBy("AllFilesFragment", by);
                        ManagerPrefs.getInstance(getActivity()).setSortOrder("AllFilesFragment", order);
                        adapter.sort(FileComparators.getOrderedComparator(sortBy, sortOrder));
                        adapter.notifyDataSetChanged();
                    }
                }
            };
            // The dialog opens showing the current sort.
            df.setSortBy(sortBy);
            df.setSortOrder(sortOrder);
            df.show(getFragmentManager(), "SortByDialogFragment");
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void updateMenuVisibility() {
        super.updateMenuVisibility();
        ArrayList<FileNode> selected = getSelectedFiles();
        boolean any = !selected.isEmpty();
        setVisible(sendButton, any);
        setVisible(uploadButton, any);
        // Delete also needs the value 2 set in the flags FilePermissions returns for the
        // selection; sort shows only when nothing is checked, so the two button groups swap.
        setVisible(deleteButton, any && (FilePermissions.getPermissionFlags(fileOperator, selected) & 2) != 0);
        setVisible(sortButton, !any);
    }

    /**
     * Reads the documents of one type from the media index.
     */
    private final class LoadTask extends AsyncTask<Void, Void, ArrayList<FileEntry>>
            implements SearchQueries.CancelCheck {
        /**
         * The application context given at creation, used for the queries.
         */
        private final Context context;
        private final int type;

        LoadTask(Context context, int type) {
            this.context = context;
            this.type = type;
        }

        @Override
        protected ArrayList<FileEntry> doInBackground(Void... params) {
            ArrayList<FileEntry> entries = new ArrayList<FileEntry>();
            // The selection for the task's type is built first, then passed to the query.
            String selection = SearchQueries.getSelection(context, type);
            // The task passes itself as the SearchQueries.CancelCheck for the query.
            for (File f : SearchQueries.queryFiles(context, selection, this)) {
                LocalFile file = new LocalFile(f.getPath());
                FileEntry fe = new FileEntry();
                fe.entry = file;
                // Size and modification time are read from the file while loading, so the list
                // shows them as they were at load time.
                fe.size = file.getLength();
                fe.modified = file.lastModified();
                fe.label = file.getName();
                fe.iconResId = FileIconResolver.getFileIconResId(file.getName());
                // The parent folder is kept as the row's location.
                fe.location = file.getParent();
                entries.add(fe);
            }
            return entries;
        }

        @Override
        protected void onPostExecute(ArrayList<FileEntry> entries) {
            // The result is dropped when the fragment is no longer attached.
            if (!isAdded()) {
                return;
            }
            adapter.clear();
            adapter.items.addAll(entries);
            // Rows are sorted by the setting in effect when the load ends, so a sort changed
            // during loading still applies.
            adapter.sort(FileComparators.getOrderedComparator(sortBy, sortOrder));
            adapter.notifyDataSetChanged();
            showEmptyMessage();
            refreshActionBar();
        }
    }
}
