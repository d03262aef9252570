package com.tf.thinkdroid.manager.content;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tf.thinkdroid.bridge.app.ReceiverHelper;
import com.tf.thinkdroid.common.util.RtlUtils;
import com.tf.thinkdroid.common.util.ThumbnailUtils;
import com.tf.thinkdroid.manager.ThumbnailCache;
import com.tf.thinkdroid.manager.file.FileEntry;
import com.tf.thinkdroid.manager.file.FileException;
import com.tf.thinkdroid.manager.file.FileNode;
import com.tf.thinkdroid.manager.file.FileService;
import com.tf.thinkdroid.manager.file.LocalFile;
import com.tf.thinkdroid.manager.local.ChooseDirectoryActivity;
import com.tf.thinkdroid.manager.local.LocalFileService;
import com.tf.thinkdroid.manager.local.LocalFileActions;
import com.tf.thinkdroid.manager.observer.RecentFilesObserver;
import com.tf.thinkdroid.manager.online.OnlineServiceFactory;
import com.tf.thinkdroid.manager.util.FavoritesUtil;
import com.tf.thinkdroid.manager.viewer.R;
import com.tf.thinkdroid.manager.widget.IconPageIndicator;

import java.io.File;
import java.util.ArrayList;

/**
 * Recent files preview screen shown as a paged grid
 */
public class RecentPreviewFragment extends Fragment implements ViewPager.OnPageChangeListener, FileListTask.LoadListener {
	private View emptyView;
	private RecentPreviewViewPager pager;
	private IconPageIndicator pageIndicator;
	public RecentPreviewAdapter adapter;
	private String currentTag;
	
	/**
	 * no. of rows, col, items per page for the grid
	 */
	public static int rowCount, colCount, maxCount;
	
	private Animation slideInRightAnim, slideOutLeftAnim, slideInLeftAnim, slideOutRightAnim;
	
	private RecentFileLoader loadTask;
	/**
	 * pendingLoad records a reload asked for while not resumed, and onResume runs it. firstLoad
	 * limits the empty-image swap in onLoadStart to the very first load.
	 */
	private boolean pendingLoad, firstLoad = true;
	
	private RecentFilesObserver fileObserver, favoriteObserver;
	private boolean dataChanged;
	
	/**
	 * Time of the last favorite toggle, from elapsedRealtime; the favorite observer compares
	 * against it to skip its own echo.
	 */
	private long lastActionTime;
	
	/**
	 * used to perform file operations
	 */
	private FileService fileOperator;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance is retained across configuration changes, so onCreate runs once while
		// onCreateView runs again for each new view. The static grid counts set here are copied
		// into the adapter's statics on every load.
		setRetainInstance(true);
		Context context = getActivity();
		fileOperator = new LocalFileService(context);
		// set the no. of rows, col, items per page for the grid
		rowCount = getResources().getInteger(R.integer.recent_preview_row_count);
		colCount = getResources().getInteger(R.integer.recent_preview_col_count);
		maxCount = getResources().getInteger(R.integer.recent_preview_max_count);
		// load animations
		slideInLeftAnim = AnimationUtils.loadAnimation(context, R.anim.slide_in_left);
		slideOutRightAnim = AnimationUtils.loadAnimation(context, R.anim.slide_out_right);
		slideOutLeftAnim = AnimationUtils.loadAnimation(context, R.anim.slide_out_left);
		slideInRightAnim = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// inflate recent view layout
		View layout = inflater.inflate(R.layout.recent_preview, null);
		emptyView = layout.findViewById(R.id.recent_preview_empty);
		pager = (RecentPreviewViewPager) layout.findViewById(R.id.recent_preview_pager);
		pageIndicator = (IconPageIndicator) layout.findViewById(R.id.recent_preview_pager_indicator);
		pageIndicator.setOnPageChangeListener(this);
		pageIndicator.setFocusable(false);
		// listen to file changes
		fileObserver = new RecentFilesObserver(getActivity(),
				RecentFilesObserver.MODE_RECENT, new Runnable() {
					// The observer can fire after the fragment is detached, so it is checked
					// first. loadRecent(false) only marks a pending load unless the fragment is
					// resumed.
					public void run() { if(isAdded()) loadRecent(false); }
				});
		fileObserver.register(getActivity());
		favoriteObserver = new RecentFilesObserver(getActivity(),
				RecentFilesObserver.MODE_FAVORITE, new Runnable() {
					public void run() {
						// skip reloading shortly after a favorite toggle
						long elapsed = SystemClock.elapsedRealtime() - lastActionTime;
						// A favorite toggle already updates the button itself, so a change
						// notification within 500 ms of it is skipped. Example: toggle at 10000
						// ms, notification at 10200 ms, elapsed 200, no reload.
						if (elapsed > 500) {
							loadRecent(false);
						}
					}
				});
		favoriteObserver.register(getActivity());
		
		// show loading progress
		if (isAdded()) {
			// The progress spinner shows until the first load replaces it.
			emptyView.setVisibility(View.VISIBLE);
			emptyView.findViewById(R.id.recent_empty_progress).setVisibility(View.VISIBLE);
			emptyView.findViewById(R.id.recent_empty_image).setVisibility(View.GONE);
		}
		// register the thumbnail refresh receiver
		ReceiverHelper.registerReceiver(getActivity(), mediaReceiver);
		return layout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// load recent files
		loadRecent(true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs a reload deferred while paused. dataChanged is cleared too, because the reload
		// builds a fresh adapter.
		if (pendingLoad) {
			// reload files after a short delay
			new Handler().postDelayed(new Runnable() {
				public void run() { loadRecent(true); }
			}, 500);
			pendingLoad = false;
			dataChanged = false;
		}
		if (dataChanged) {
			adapter.notifyDataSetChanged();
			dataChanged = false;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result or result code 127 ends here with no action.
		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		}
		if (resultCode == 127) {
			return;
		}
		// Request 113 chains into directory selection under request 116 and passes onlineTag
		// through unchanged.
		if (requestCode == 113) {
			String tag = data.getStringExtra("onlineTag");
			Context context = getActivity();
			Intent intent = new Intent(context, ChooseDirectoryActivity.class);
			intent.putExtra("onlineTag", tag);
			startActivityForResult(intent, 116);
			return;
		}
		if (requestCode == 116) {
			String destPath = data.getStringExtra("selected_dir");
			String destId = data.getStringExtra("selected_id");
			String tag = data.getStringExtra("onlineTag");
			
			OnlineServiceFactory.getService();
			getActivity();
			String[] tags = new String[1];
			tags[0] = currentTag;
			new Object() {};
		}
	}
	
	private void showEmptyImage() {
		if (!isAdded()) {
			return;
		}
		emptyView.setVisibility(View.VISIBLE);
		emptyView.findViewById(R.id.recent_empty_progress).setVisibility(View.GONE);
		emptyView.findViewById(R.id.recent_empty_image).setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// unregister responders for file changed broadcasts
		// and remove listeners
		Activity act = getActivity();
		// Observers and receiver are registered per created view and released here. Without an
		// activity nothing is unregistered.
		if (act != null) {
			fileObserver.unregister(getActivity());
			favoriteObserver.unregister(getActivity());
			act.unregisterReceiver(mediaReceiver);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs once, when the retained fragment is finally destroyed, not on each view recreation.
		ThumbnailCache.cancelRecentTasks();
	}
	
	/**
	 * refreshes the grid when the thumbnails of the shown
	 * entries have changed
	 */
	private BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// fragment has been detached from activity - do not handle broadcast
			if (getActivity() == null) {
				return;
			}
			// grid has not loaded yet - do not handle broadcast
			if (adapter == null) {
				return;
			}
			
			boolean stale = false;
			// check if any thumbnails are stale & needs refreshing
			if (isAdded() && adapter.items != null && adapter.getVisibleItems() != null) {
				for (FileEntry item : adapter.getVisibleItems()) {
					if (ThumbnailCache.isThumbnailStale(item)) {
						stale = true;
					}
				}
			}
			// check if a thumbnail exists now for an entry shown without one
			if (!stale && adapter.items != null && adapter.getVisibleItems() != null) {
				for (FileEntry item : adapter.getVisibleItems()) {
					if (!ThumbnailCache.hasRecentThumbnail(item)) {
						File file = (File) item.entry;
						File thumbFile = ThumbnailUtils.getThumbnailFile(context, Uri.fromFile(file));
						if (thumbFile.exists()) {
							stale = true;
							break;
						}
					}
				}
			}
			// any change detected - refresh screen
			if (stale) {
				// A refresh that arrives while not resumed is deferred to onResume through
				// dataChanged.
				if (isResumed()) {
					adapter.notifyDataSetChanged();
				} else {
					// keep a handle so we can refresh thumbnails on resume
					dataChanged = true;
				}
			}
		}
	};
	
	/**
	 * adapter listener click handler
	 */
	final class RecentItemListener implements RecentPreviewAdapter.PreviewActionListener {
		/**
		 * open file in recents when preview icon is clicked
		 * @param selectedFile selected recent entry
		 */
		@Override
		public void onItemClick(FileEntry selectedFile) {
			boolean success = false;
			// Directories are never opened. A failed open reloads the list and shows a not-found
			// toast naming the entry.
			if (selectedFile.entry.isDirectory()) {
				success = false;
			} else {
				success = LocalFileActions.openFile(getActivity(), (LocalFile)selectedFile.entry, false);
			}
			if (!success) {
				loadRecent(true);
				Toast.makeText(getActivity(), getString(R.string.msg_file_not_found, 
						selectedFile.entry.getName()), Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * passes the selected entry to the file service
		 * @param selectedFile selected recent entry
		 */
		@Override
		public void onSendClick(FileEntry selectedFile) {
			// Sends the selected entry through the local file service. A FileException is only
			// logged.
			if (!isAdded()) {
				return;
			}
			ArrayList<FileNode> toSend = new ArrayList<FileNode>();
			toSend.add(selectedFile.entry);
			try {
				fileOperator.sendAll(toSend);
			}  catch (FileException e) {
				e.printStackTrace();
			}
		}

		/**
		 * toggle star in recents when the star menu icon is clicked
		 * @param menuBar 
		 * @param favButton toggle button for star menu icon
		 * @param selectedFile
		 */
		@Override
		public void onFavoriteToggle(View menuBar, ImageButton favButton, FileEntry selectedFile) {
			if (!isAdded()) {
				return;
			}
			
			// Stamped before the favorite change so the observer notification it triggers falls
			// inside the 500 ms skip window.
			lastActionTime = SystemClock.elapsedRealtime();
			
			// The selected state holds the current favorite state. The icon, content descriptions
			// and stored favorite are all flipped together.
			if (favButton.isSelected()) {
				menuBar.setContentDescription(getString(R.string.add_to_favorite));
				favButton.setContentDescription(getString(R.string.add_to_favorite));
				favButton.setSelected(false);
				favButton.setImageResource(R.drawable.favorite_unselected);
				FavoritesUtil.removeFavorite(getActivity(), selectedFile.entry, true, true);
			} else {
				menuBar.setContentDescription(getString(R.string.delete_from_favorite));
				favButton.setContentDescription(getString(R.string.delete_from_favorite));
				favButton.setSelected(true);
				favButton.setImageResource(R.drawable.favorite_selected);
				FavoritesUtil.addFavorite(getActivity(), selectedFile.entry);
			}
		}
		
	}
	
	/**
	 * switch pages using pager indicator
	 */
	@Override
	public void onPageSelected(int page) {
		// On any page change, every item on all created pages drops its menu bar and shows its
		// title bar again. Children are taken as rows of LinearLayouts.
		for (int i=0; i<pager.getChildCount(); i++) {
			ViewGroup view = (ViewGroup) pager.getChildAt(i);
			int rows = view.getChildCount();
			for (int j=0; j<rows; j++) {
				LinearLayout child = (LinearLayout) view.getChildAt(j);
				for (int k=0; k<child.getChildCount(); k++) {
					View button = child.getChildAt(k);
					View menuBar = button.findViewById(R.id.recent_preview_item_menubar);
					if (menuBar != null) {
						menuBar.setVisibility(View.GONE);
					}
					View titleBar = button.findViewById(R.id.recent_preview_item_titlebar);
					if (titleBar != null) {
						titleBar.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}
	@Override
	public void onPageScrollStateChanged(int state) {
	}
	@Override
	public void onPageScrolled(int page, float ratio, int offsetPixels) {
	}

	@Override
	public final void onLoadStart() {
		// Only the first load shows the progress spinner; later reloads leave the
		// current grid shown.
		if (firstLoad && isAdded()) {
			emptyView.setVisibility(View.VISIBLE);
			emptyView.findViewById(R.id.recent_empty_progress).setVisibility(View.VISIBLE);
			emptyView.findViewById(R.id.recent_empty_image).setVisibility(View.GONE);
		}
	}

	@Override
	public final void onLoadFinished(ArrayList<FileEntry> leaves) {
		// Results can arrive after the fragment was detached.
		if (!isAdded() || getActivity() == null) {
			return;
		}
		
		// Each load builds a new adapter. The static counts and animations go to it before
		// setAdapter so pages lay out with them.
		adapter = new RecentPreviewAdapter(getActivity(), leaves, new RecentItemListener());
		RecentPreviewAdapter.rows = rowCount;
		RecentPreviewAdapter.columns = colCount;
		RecentPreviewAdapter.maxItems = maxCount;
		adapter.ltrMenuShowAnim = slideInLeftAnim;
		adapter.rtlTitleHideAnim = slideOutRightAnim;
		adapter.rtlMenuShowAnim = slideInRightAnim;
		adapter.ltrTitleHideAnim = slideOutLeftAnim;
		pager.setAdapter(adapter);
		pageIndicator.setViewPager(pager);
		pageIndicator.notifyDataSetChanged();
		
		// An empty list hides the indicator and shows the empty image.
		if (leaves.size() == 0) {
			pageIndicator.setVisibility(View.GONE);
			showEmptyImage();
		} else {
			pageIndicator.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
		
		// In right-to-left layouts the pager starts on the last page index.
		if(RtlUtils.isRtl(getActivity()))
			pager.setCurrentItem(adapter.getCount()-1);
		
		firstLoad = false;
	}

	/**
	 * Loads all recent files in this screen
	 */
	private void loadRecent(boolean overrideDelay) {
		// Without overrideDelay, a request made while not resumed becomes a pending load for
		// onResume.
		if (!overrideDelay && !isResumed()) {
			pendingLoad = true;
			return;
		}
		// load file data in background
		loadTask = new RecentFileLoader(getActivity());
		loadTask.setListener(this);
		// run on the thread pool executor
		loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
