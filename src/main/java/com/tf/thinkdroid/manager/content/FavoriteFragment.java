/*
 * Reuses RecentFragment's loading, observer refresh, selection and button handling, and changes
 * only the title, the saved view-mode key, the loading task, the observer mode and the sort.
 */
package com.tf.thinkdroid.manager.content;

import com.tf.thinkdroid.manager.observer.RecentFilesObserver;
import com.tf.thinkdroid.manager.util.FileComparators;
import com.tf.thinkdroid.manager.viewer.R;

/**
 * The starred files and folders (FavoritesUtil). Unstarring a row takes it off the list; a folder
 * opens in the local browser.
 */
public class FavoriteFragment extends RecentFragment {

    @Override
    protected void resetState() {
        super.resetState();
        titleResId = R.string.favorite;
        // A separate key keeps the favorites view mode apart from the recent list's.
        viewModePrefKey = "favorite_viewmode_pref_key";
    }

    @Override
    protected FileListTask createLoadTask() {
        // Built with the application context, which outlives the activity the task may finish
        // after.
        return new RecentFilesTask(getActivity().getApplicationContext());
    }

    @Override
    protected int getObserverMode() {
        return RecentFilesObserver.MODE_FAVORITE;
    }

    /**
     * By name.
     */
    @Override
    protected void sortEntries() {
        // Sorts after every load, replacing the provider order the parent keeps.
        adapter.sort(FileComparators.getOrderedComparator(0, 0));
    }
}
