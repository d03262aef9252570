/*
 * Lists files from the external MediaStore files index whose file name contains the "keyword"
 * argument, ignoring case. Each search runs a SearchTask on the thread pool. Its onPreExecute
 * shows a spinner and clears the shared adapter. Its doInBackground queries rows limited by
 * SearchQueries.getSelection and keeps matching non-directories. On completion it adds them to the
 * adapter, updates the found count and sorts with the settings stored under "SearchFragment". The
 * searchTask field holds the newest task, so startSearch can cancel a running one and onCancelled
 * can drop a replaced task's rows. Toolbar buttons act on the adapter's selection, and a new query
 * replaces this fragment with a new instance.
 */
package com.tf.thinkdroid.manager.local;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.tf.thinkdroid.common.util.FileUtils;
import com.tf.thinkdroid.manager.FileListAdapter;
import com.tf.thinkdroid.manager.ManagerPrefs;
import com.tf.thinkdroid.manager.content.AbsFileListFragment;
import com.tf.thinkdroid.manager.dialog.ProgressDialogFragment;
import com.tf.thinkdroid.manager.dialog.SearchDialogFragment;
import com.tf.thinkdroid.manager.dialog.SortByDialogFragment;
import com.tf.thinkdroid.manager.file.FilePermissions;
import com.tf.thinkdroid.manager.file.FileEntry;
import com.tf.thinkdroid.manager.file.FileNode;
import com.tf.thinkdroid.manager.file.LocalFile;
import com.tf.thinkdroid.manager.util.FileComparators;
import com.tf.thinkdroid.manager.util.FileIconResolver;
import com.tf.thinkdroid.manager.util.ManagerUtils;
import com.tf.thinkdroid.manager.viewer.R;

import java.util.ArrayList;

/**
 * This fragment presents the indexed files (scanned by MediaScanner) whose
 * names contain the search keyword.
 */
public class SearchFragment extends AbsFileListFragment implements
        View.OnClickListener, SearchDialogFragment.OnDismissSearchDialogListener {

	/**
	 * The task reads only the DATA column from each row. TITLE is used by the ORDER BY clause in
	 * doInBackground.
	 */
	private static final String[] PROJECTION = new String[] {
	        MediaStore.Files.FileColumns._ID,
	        MediaStore.Files.FileColumns.TITLE,
	        MediaStore.Files.FileColumns.DATA
	};
	
	private static final Uri FILES_URI = MediaStore.Files.getContentUri("external");
	
	protected View sendButton;
	private View uploadButton;
	protected View deleteButton;
	protected View sortButton;

	private String keyword;
	private TextView queryView;
	private TextView foundView;
	
	/**
	 * These codes go to FileComparators.getOrderedComparator. They are reloaded from the
	 * preferences in onActivityCreated and saved again when the sort dialog returns ok.
	 */
	protected int sortBy = 0;
	protected int sortOrder = 0;
	
	/**
	 * Holds the newest task started by startSearch or onItemClick. onCancelled compares against it
	 * to tell a replaced task from the current one.
	 */
	private SearchTask searchTask;
	
	@Override protected final void resetState() {
		super.resetState();
		layoutResId = R.layout.search;
		titleResId = 0;
		viewModePrefKey = "search_viewmode_pref_key";
		allowSelection = true;
		showHiddenFiles = true;
		// The base class reads these fields. fileOperator backs the permission check in
		// updateMenuVisibility. The task applies the hidden-files preference itself, whatever
		// showHiddenFiles says.
		fileOperator = new LocalFileService(getActivity());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		
		//
		// Extracting keyword
		//
		
		Bundle arguments = getArguments();
		// Callers must supply "keyword", as onQuerySubmitted does, because doInBackground calls
		// toLowerCase on it.
		keyword = arguments.getString("keyword");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		sendButton = view.findViewById(R.id.file_menu_send);
		sendButton.setOnClickListener(this);
		uploadButton = view.findViewById(R.id.file_menu_upload);
		uploadButton.setOnClickListener(this);
		deleteButton = view.findViewById(R.id.file_menu_delete);
		deleteButton.setOnClickListener(this);
		sortButton = view.findViewById(R.id.file_menu_sort);
		sortButton.setOnClickListener(this);
		
		//
		// Search info bar
		//
		
		queryView = (TextView) view.findViewById(R.id.search_bar_query);
		// The keyword is shown in quotes, so report is displayed as 'report'.
		queryView.setText("'" + keyword + "'");
		foundView = (TextView) view.findViewById(R.id.search_bar_found);

		//
		// Customize search not found message
		//
		
		TextView emptyLabel = (TextView) view.findViewById(R.id.manager_empty_label);
		if (emptyLabel != null) {
			String text = getResources().getString(R.string.msg_search_no_files, "'" + keyword + "'");
			emptyLabel.setText(text);
		}
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The saved sort is loaded before the search starts, so onPostExecute sorts with it.
		sortBy = ManagerPrefs.getInstance(getActivity()).getSortBy("SearchFragment");
		sortOrder = ManagerPrefs.getInstance(getActivity()).getSortOrder("SearchFragment");

		if (visible) {
			startSearch();
		} else if (adapter.items.isEmpty()) {
			showEmptyMessage();
		}
		
		refreshActionBar();
		// When a search was just started, onPreExecute has already cleared the adapter, so this
		// shows 0 until the task ends and rewrites the count.
		String found = String.format(getString(R.string.msg_found), adapter.getItemCount());
		foundView.setText(found);
	}

	@Override
	protected final void refreshList(boolean showProgressIndicator) {
		// Every refresh re-runs the whole query. Selection mode is left only when a progress
		// indicator is requested.
		startSearch();
		
		if (showProgressIndicator) {
			setSelectionMode(false);
		}
	}

	//
	// Functionality
	//
	
	@Override
	public void onClick(View view) {
		// Drops taps that come too close together.
		if (ManagerUtils.isPreventingMultiTap()) {
			return;
		}
		
		if (view == thumbnailModeButton) {
			setViewMode(2);
			refreshActionBar();
		} else if (view == listModeButton) {
			setViewMode(0);
			refreshActionBar();
		} else if (view == gridModeButton) {
			setViewMode(1);
			refreshActionBar();
		} else if (view == checkButton) {
			showToast(R.string.enter_selection_mode);
			setSelectionMode(true);
		} else if (view == exitButton) {
			showToast(R.string.exit_selection_mode);
			setSelectionMode(false);
		} else if (view == sendButton) {
			ManagerUtils.enableLongTapDelay();
			sendSelected();
		} else if (view == uploadButton) {
			ManagerUtils.enableLongTapDelay();
			uploadSelected();
		} else if (view == deleteButton) {
			boolean confirm = ManagerPrefs.getInstance(getActivity()).isConfirmDeletion();
			
			if (confirm) {
				confirmDelete();
			} else {
				deleteSelected();
			}
			
			
		} else if (view == sortButton) {
			FragmentManager fm = getFragmentManager();
			// An existing dialog found by its tag is reused. Its listener is reassigned every time
			// so that results reach this fragment instance.
			SortByDialogFragment df = (SortByDialogFragment) fm.findFragmentByTag("SortByDialogFragment");
			if (df == null) {
				df = new SortByDialogFragment();
			}
			
			df.listener = new SortByDialogFragment.OnSortByDismissListener() {
				@Override public void onSortChanged(boolean ok, int order, int by) {
					if (ok) {
						SearchFragment.this.sortBy = by;
						SearchFragment.this.sortOrder = order;
						// The new order is applied to the items already listed, with no new query.
						// The settings are then saved so the next onActivityCreated reloads them.
						adapter.sort(FileComparators.getOrderedComparator(sortBy, sortOrder));
						adapter.notifyDataSetChanged();
						ManagerPrefs.getInstance(getActivity()).setSortBy("SearchFragment", by);
						ManagerPrefs.getInstance(getActivity()).setSortOrder("SearchFragment", order);
					}
				}
			};
			df.setSortBy(sortBy);
			df.setSortOrder(sortOrder);
			df.show(fm, "SortByDialogFragment");
		}
	}
	
	//
	// Clicking, long clicking actions
	//
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Clicks arriving after the fragment is detached are ignored, since getActivity would no
		// longer give an activity.
		if (!isAdded()) return;

		// In selection mode a tap only toggles the item's selection and opens nothing.
		if (adapter.checkVisible) {
			adapter.toggleSelection(pos, true /* notify */);
			return;
		}
		
		if (ManagerUtils.isPreventingMultiTap()) {
			return;
		}

		FileEntry entry = adapter.getItem(pos);
		// The cast holds because doInBackground only ever creates entries wrapping a LocalFile.
		LocalFile file = (LocalFile) entry.entry;
		// If the file can't be opened, the search is run again
		if (!LocalFileActions.openFile(getActivity(), file)) {
			showEmptyProgress();
			searchTask = new SearchTask(getActivity(), adapter);
			searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { keyword });
			Toast.makeText(getActivity(), getActivity().getString(R.string.msg_file_not_found, entry.entry.getName()), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
		if (!isAdded()) return false;

		// The toast appears only on entering selection mode. A long press while already selecting
		// just adds the item.
		if (!adapter.checkVisible) {
			showToast(R.string.enter_selection_mode);
		}
		
		setSelectionMode(true);
		adapter.select(pos);
		refreshActionBar();
		
		return true;
	}

	//
	// Options menu
	//

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Hierarchy-up
			if (ManagerUtils.isPreventingMultiTap()) {
				return true;
			}
			// The result code android.R.id.home tells the calling activity that the user navigated
			// up.
			getActivity().setResult(android.R.id.home);
			getActivity().finish();
			return true;
		}
		
		if (item.getItemId() == R.id.menu_find) {
			if (ManagerUtils.isPreventingMultiTap()) {
				return true;
			}
			
			SearchDialogFragment.showSearchDialogFragment(getActivity(), this);
		}
		// Every item is reported as handled, including ids not checked here.
		return true;
	}

	@Override
	public final void onQuerySubmitted(String query) {
		if (query == null) {
			return;
		}
		
		FragmentManager fm = getFragmentManager();
		Fragment f = fm.findFragmentById(android.R.id.content);
		// Nothing is done while the fragment in android.R.id.content is not resumed, so no
		// transaction is committed from a paused screen.
		if (f != null && !f.isResumed()) {
			return;
		}
		
		// A fresh fragment is built rather than reusing this one. Its onCreate and
		// onActivityCreated therefore read the new keyword and reload the sort settings.
		f = new SearchFragment();
		Bundle args = new Bundle();
		args.putString("keyword", query);
		f.setArguments(args);
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(android.R.id.content, f);
		ft.commit();
	}

	//
	// Menu visibility
	//

	@Override protected final void updateMenuVisibility() {
		super.updateMenuVisibility();

		ArrayList<FileNode> selected = getSelectedFiles();
		if (selected.size() == 0) {
			uploadButton.setVisibility(View.GONE);
			sendButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
		} else {
			sendButton.setVisibility(View.VISIBLE);
			uploadButton.setVisibility(View.VISIBLE);
			int permFlags = FilePermissions.getPermissionFlags(fileOperator, selected);
			// Bit value 2 of the flags from FilePermissions decides whether delete is offered for
			// the current selection.
			if ((permFlags & 2) != 0) {
				deleteButton.setVisibility(View.VISIBLE);
			} else {
				// The toast fires only when the button changes from visible to hidden, not on
				// every refresh.
				if (deleteButton.getVisibility() == View.VISIBLE) {
					showToast(R.string.msg_delete_failed);
				}
				deleteButton.setVisibility(View.GONE);
			}
			uploadButton.setVisibility(View.GONE);
		}
	}

	private void startSearch() {
		showEmptyProgress();
		// Only a RUNNING task is cancelled. Its onCancelled runs later on the UI thread, after
		// searchTask already points at the new task, so its partial rows are dropped.
		if (searchTask != null
				&& searchTask.getStatus() == AsyncTask.Status.RUNNING) {
			searchTask.cancel(true);
		}
   		// onPreExecute of the new task runs synchronously inside executeOnExecutor and clears the
   		// adapter before this method returns.
   		searchTask = new SearchTask(getActivity(), adapter);
  		searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { keyword });
	}

	@Override public final void onItemClick2(int pos) {
		// parent and view are passed as null, which is safe because onItemClick and
		// onItemLongClick use only pos.
		onItemClick(null, null, pos, 0);
	}

	@Override public final boolean onItemLongClick2(int pos) {
		return onItemLongClick(null, null, pos, 0);
	}

	//
	// Internal classes
	//

	/**
	 * Async task that performs the MediaStore query and builds the adapter.
	 * Files are queried from the index first and then filtered by name
	 * against the keyword.
	 */
	private final class SearchTask extends AsyncTask implements DialogInterface.OnCancelListener {

		/**
		 * The context is captured at creation and used for the content resolver and string lookups
		 * in the background and callbacks.
		 */
		Context context;
		FileListAdapter adapter;
		/** The rows found, put into the adapter on the UI thread when the task ends. */
		final ArrayList<FileEntry> results = new ArrayList<FileEntry>();

		public SearchTask(Context context, FileListAdapter adapter) {
			this.context = context;
			this.adapter = adapter;
		}

		@Override protected final void onPreExecute() {
			if (isAdded()) {
				String message = getString(R.string.msg_search_progress);
				// The task itself is the spinner's cancel listener, so dismissing the dialog
				// reaches onCancel and cancels the search.
				ProgressDialogFragment.showSpinner(getFragmentManager(), this, message);
			}
			showEmptyProgress();
			adapter.clear();
			adapter.notifyDataSetChanged();
		}

		/**
		 * Mask 0 selects every known extension on the storage roots. The name test runs here
		 * rather than in SQL. Items are collected in results and only put into the adapter, and
		 * announced through notifyDataSetChanged, on the UI thread once the task ends.
		 */
		@Override protected final Object doInBackground(Object... args) {
			// A String[] passed to the Object... parameter arrives as the array itself, so args is
			// the one-element array built by the caller.
			String keyword = ((String[]) args)[0];
			String selection = SearchQueries.getSelection(getActivity(), 0);
			String sortOrder = MediaStore.Files.FileColumns.TITLE + " ASC";

			//
			// Case insensitive
			//
			keyword = keyword.toLowerCase();

			Cursor cursor = context.getContentResolver().query(FILES_URI,
					PROJECTION, selection, null /* selectionArgs */, sortOrder);
			
			if (cursor != null) {
				int dataIndex = cursor.getColumnIndexOrThrow("_data");
				// Cancelling stops the scan, but rows already found are still listed.
				while (cursor.moveToNext() && !isCancelled()) {
					String path = cursor.getString(dataIndex);
					// Only the name after the last '/' is tested, so folder names in the path
					// never match. For "/storage/a/Report.docx" the name is "Report.docx". A path
					// without '/' gives lastIndexOf -1, and the whole path is used.
					String fileName = path.substring(path.lastIndexOf('/') + 1);
					fileName = fileName.toLowerCase();

					if (fileName.contains(keyword)) {
						boolean add = true;

						LocalFile file = new LocalFile(path);
						
						if (!ManagerPrefs.getInstance(context).isShowHiddenFiles()) {
							add = !FileUtils.isHidden(file);
						}

						// Directories are skipped, and size and modification time are read from
						// disk for each file kept.
						if (!file.isDirectory() && add) {
							FileEntry fe = new FileEntry();
							fe.entry = file;
							fe.size = file.getLength();
							fe.modified = file.lastModified();
							fe.label = file.getName();
							fe.iconResId = FileIconResolver.getFileIconResId(file.getName());
							fe.location = file.getPath();
							results.add(fe);
						}
					}
				}
				cursor.close();
			}
			return null;
		}

		/**
		 * Shows the partial count. The rows are not sorted on this path. The rows of a task that a
		 * newer search replaced are dropped, as the newer one lists them again.
		 */
		@Override protected final void onCancelled() {
			if (isAdded()) {
				ProgressDialogFragment.dismissProgress(getFragmentManager());
			}
			// Only the current task publishes its partial rows.
			if (searchTask == this) {
				adapter.items.addAll(results);
			}
			int found = adapter.getItemCount();
			if (foundView != null) {
				foundView.setText(String.format(context
						.getString(R.string.msg_found), found));
			}
			showEmptyMessage();
			adapter.notifyDataSetChanged();
		}

		@Override public final void onCancel(DialogInterface dialog) {
			// Cancelling with interruption stops the row loop at its next isCancelled check.
			cancel(true);
		}

		@Override protected final void onPostExecute(Object obj) {
			if (isAdded()) {
				ProgressDialogFragment.dismissProgress(getFragmentManager());
			}
			// The rows are added here on the UI thread, so the adapter is never changed from the
			// background thread.
			adapter.items.addAll(results);
			int found = adapter.getItemCount();
			if (foundView != null) {
				foundView.setText(String.format(context
						.getString(R.string.msg_found), found));
			}
			// The action bar is hidden when nothing was found.
			if (found > 0) {
			    actionMenuBar.setVisibility(View.VISIBLE);
			} else {
			    actionMenuBar.setVisibility(View.GONE);
			}
			showEmptyMessage();
			// Sorting happens after the rows are added and uses the fragment's settings at
			// completion time, so a sort chosen during the search still applies.
			adapter.sort(FileComparators.getOrderedComparator(sortBy, sortOrder));
			adapter.notifyDataSetChanged();
		}
	}
}
