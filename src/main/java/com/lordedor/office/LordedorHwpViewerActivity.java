/*
 * HWP-specific viewer built on the shared office viewer activity. It supplies the MIME type, the
 * ".hwp" suffix and a bookmarks URI with "hwp" appended. It maps six boolean preferences onto view
 * options 0 to 5, applying them when a file opens and again whenever one of those preferences
 * changes. A new intent for a different document finishes this instance and schedules that intent
 * through AlarmManager to launch 500 ms later, while the same document only shows a toast.
 */
package com.lordedor.office;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Toast;

import kr.co.lordedor.hancomviewer.viewer.R;

/**
 * Lordedor Word Viewer Activity
 * 
 */
public class LordedorHwpViewerActivity extends LordedorOfficeViewerActivity {
	
	@Override
	protected void onNewIntent(Intent intent) {
		// check the URI.
		final Uri uri = intent.getData();
		if (uri == null) {
			return;
		}
        // Nothing happens when the incoming intent has no data or when the current intent has no
        // data to compare against.
        if (this.getIntent()!=null && this.getIntent().getData()!=null)
        {
    		if (uri.equals(this.getIntent().getData())) {
    			Toast.makeText(this, this.getString(R.string.msg_same_document_open), Toast.LENGTH_SHORT).show();
    			return;
    		} else {
    			// close this activity and reopen it with the new document
    			this.finish();
    			// The activity finishes first and the new intent is fired by an alarm half a
    			// second later with request code 0, so the new document opens in a fresh launch.
    			redirectIntent(intent, 500, 0);
    			
    			return;
    		}
        }
	}
	
	/**
	 * FLAG_UPDATE_CURRENT makes a pending redirect with the same request code and matching intent
	 * take the new extras rather than add a second one. RTC_WAKEUP fires at the current wall-clock
	 * time plus time milliseconds, even if the device is asleep.
	 */
	protected void redirectIntent(Intent redirectIntent, long time, int requestCode) {
		AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, redirectIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time, pendingIntent);
	}
	
	/**
	 * Converts a stored boolean to the 1 or 0 that setOption takes. defValue applies while the key
	 * has never been stored.
	 */
	private static int getIntFromBooleanPref(
			SharedPreferences prefs, String key, boolean defValue) {
		return prefs.getBoolean(key, defValue) ? 1 : 0;
	}
	
	/**
	 * Each listed key maps to a fixed option index with the same default as in onOpenFile. Other
	 * keys reach only the superclass.
	 */
	@Override
	protected void onPreferenceChanged(
			SharedPreferences prefs, String key) {
		super.onPreferenceChanged(prefs, key);
		if (key.equals("hwp_show_page_layout")) {
			int layout = getIntFromBooleanPref(prefs, key, true);
			mLordedorOfficeView.setOption(0, layout);

		} else if (key.equals("hwp_show_paragraph_marks")) {
			int layout = getIntFromBooleanPref(prefs, key, false);
			mLordedorOfficeView.setOption(1, layout);

		} else if (key.equals("hwp_show_control_marks")) {
			int layout = getIntFromBooleanPref(prefs, key, false);
			mLordedorOfficeView.setOption(2, layout);

		} else if (key.equals("hwp_show_images")) {
			int layout = getIntFromBooleanPref(prefs, key, true);
			mLordedorOfficeView.setOption(3, layout);

		} else if (key.equals("hwp_show_transparent_lines")) {
			int layout = getIntFromBooleanPref(prefs, key, false);
			mLordedorOfficeView.setOption(4, layout);

		} else if (key.equals("hwp_show_memo")) {
			int layout = getIntFromBooleanPref(prefs, key, false);
			mLordedorOfficeView.setOption(5, layout);

		}
	}
	
	@Override
	protected void onOpenFile() {
		// Runs after the superclass's opening work and replays all six saved options, so a new
		// document matches the current settings. For example, with nothing stored yet, option 0
		// and option 3 get 1, and options 1, 2, 4 and 5 get 0.
		super.onOpenFile();
		// initialize view options by previous option.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		int layout = getIntFromBooleanPref(prefs, "hwp_show_page_layout", true);
		mLordedorOfficeView.setOption(0, layout);

		int paraMark = getIntFromBooleanPref(prefs, "hwp_show_paragraph_marks", false);
		mLordedorOfficeView.setOption(1, paraMark);

		int ctrlMark = getIntFromBooleanPref(prefs, "hwp_show_control_marks", false);
		mLordedorOfficeView.setOption(2, ctrlMark);

		int showImage = getIntFromBooleanPref(prefs, "hwp_show_images", true);
		mLordedorOfficeView.setOption(3, showImage);

		int showTransLines = getIntFromBooleanPref(prefs, "hwp_show_transparent_lines", false);
		mLordedorOfficeView.setOption(4, showTransLines);
		
		int showMemo = getIntFromBooleanPref(prefs, "hwp_show_memo", false);
		mLordedorOfficeView.setOption(5, showMemo);
	}
	
	@Override
	protected Uri getBookmarksUri() {
		// Appends the path segment "hwp" to the base bookmarks URI, which keeps HWP bookmarks
		// separate from other types.
		return Uri.withAppendedPath(super.getBookmarksUri(), "hwp");
	}
	
	@Override
	protected void addBookmark() {
		// No bookmark is stored when mResult is non-zero. Otherwise the current page index is
		// saved together with mPath.
		if (mResult != 0) return;
		
		// get the current page and save it with the file path.
		Uri uri = getBookmarksUri();
        int pageIndex = mLordedorOfficeView.getCurrentPage();
		BookmarksAdapter.insert(this, uri, null, null, mPath, pageIndex);
		
		Toast.makeText(this, R.string.lordedor_viewer_bookmark_added, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected String getMimeType() {
		return "application/haansofthwp";
	}
	
	@Override
	protected String getSuffix() {
		return ".hwp";
	}
}
