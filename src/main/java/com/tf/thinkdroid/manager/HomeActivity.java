/*
 * Sets up the home screen's four storage buttons and keeps the recent-files fragment in
 * home_content. Clicks go through ActivityHelper and the options menu through OptionsMenuHelper.
 * The back key first returns home_content to the recent files, and only then may the activity
 * close.
 */
package com.tf.thinkdroid.manager;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.tf.thinkdroid.common.app.LordedorActivity;
import com.tf.thinkdroid.manager.content.RecentPreviewFragment;
import com.tf.thinkdroid.manager.online.OnlineServiceFactory;
import com.tf.thinkdroid.manager.viewer.R;

/**
 * The manager's home, opened by {@link StartActivity}: the counts of documents by type
 * ({@link FileFilterInfoFragment}), the storages to browse (local, recent, favourites, cloud) and,
 * in home_content, the recent files. {@link ActivityHelper} opens the storages, as activities on
 * phones and as fragments in home_content on tablets; {@link #selectStorage()} brings the recent
 * files back there.
 */
public class HomeActivity extends LordedorActivity implements View.OnClickListener {
	/**
	 * This tag marks the recent-files fragment; selectStorage and onBackPressed use it to tell
	 * that fragment apart from storage fragments.
	 */
	private static final String HOME_TAG = "RecentPreviewFragment";

	@Override
	protected void onCreateBeWraped(Bundle savedInstanceState) {
		setContentView(R.layout.home);
		findViewById(R.id.home_local).setOnClickListener(this);
		findViewById(R.id.home_recent).setOnClickListener(this);
		findViewById(R.id.home_favorite).setOnClickListener(this);
		findViewById(R.id.home_online).setOnClickListener(this);
		// After recreation the fragment manager restores home_content itself, so a fragment is
		// added only on the first creation.
		if (savedInstanceState == null) {
			selectStorage();
		}
	}

	/** Shows the home's own content, the recent files, in home_content. */
	public void selectStorage() {
		FragmentManager fragmentManager = getFragmentManager();
		Fragment fragment = fragmentManager.findFragmentById(R.id.home_content);
		// The fragment is replaced only when home_content is empty or holds another fragment, so a
		// repeated call does not rebuild the recent files. The pager item is removed before the
		// replace.
		if (fragment == null || !HOME_TAG.equals(fragment.getTag())) {
			ActivityHelper.removeViewPagerItem(this);
			fragmentManager.beginTransaction()
					.replace(R.id.home_content, new RecentPreviewFragment(), HOME_TAG).commit();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		ActivityHelper helper = ActivityHelper.get();
		if (id == R.id.home_local) {
			helper.startLocal(this);
		} else if (id == R.id.home_recent) {
			helper.startRecent(this);
		} else if (id == R.id.home_favorite) {
			helper.startFavorite(this);
		} else if (id == R.id.home_online) {
			// The cloud button opens whichever online service is current, identified by its tag.
			helper.startOnline(this, OnlineServiceFactory.getService().getTag(), false);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_default, menu);
		OptionsMenuHelper.prepareOptionsMenu(this, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return OptionsMenuHelper.handleOptionsItem(this, item);
	}

	@Override
	public void onBackPressed() {
		Fragment fragment = getFragmentManager().findFragmentById(R.id.home_content);
		// While a storage fragment fills home_content, back returns to the recent files; a second
		// back leaves the activity.
		if (fragment != null && !HOME_TAG.equals(fragment.getTag())) {
			selectStorage();
			return;
		}
		super.onBackPressed();
	}
}
