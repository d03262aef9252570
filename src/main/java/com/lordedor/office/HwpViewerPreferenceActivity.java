/*
 * Shows the viewer settings screen built from an XML preference resource, adding a debug category
 * with an "enable_debug" checkbox only when a boolean resource enables it. On Honeycomb and later
 * it removes the fullscreen preference and turns on the action bar's up button, which
 * onOptionsItemSelected handles by finishing the screen. The window is set fullscreen on every API
 * level.
 */
package com.lordedor.office;

import android.app.ActionBar;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.MenuItem;
import android.view.WindowManager;

import kr.co.lordedor.hancomviewer.viewer.R;

/**
 * Setting preferences
 * You can change the settings in the app.
 * 
 */
public class HwpViewerPreferenceActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// set the listview selector drawable.
		getListView().setSelector(R.drawable.actionbar_item_bg);
		
		// add preferences from xml
		addPreferencesFromResource(R.xml.preferences_hwp_viewer);
		
		// The debug category is built in code rather than XML, so it appears only when this
		// resource flag is true. Its checkbox is stored under the key "enable_debug".
		if (getResources().getBoolean(R.bool.build_config_enable_debug_pref)) {
			PreferenceScreen root = getPreferenceScreen();
			
			PreferenceCategory category = new PreferenceCategory(this);
			category.setTitle("Debug Settings");
			root.addPreference(category);
			
			CheckBoxPreference enableDebug = new CheckBoxPreference(this);
			enableDebug.setTitle("Enable debug");
			enableDebug.setKey("enable_debug");
			category.addPreference(enableDebug);
			
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			PreferenceScreen root = getPreferenceScreen();
			// findPreference returns null when the XML defines no such key, so both the screen and
			// the preference are checked before removal.
			Preference boxPref = findPreference("lordedor_viewer_use_fullscreen");
			if (root != null && boxPref != null) {
				root.removePreference(boxPref);
			}
			
			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setDisplayShowTitleEnabled(true);
			}
		}
		
		// for full screen
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The up arrow enabled in onCreate arrives as android.R.id.home, and finishing returns
			// to the previous screen. Every other item falls through to the default handling.
			case android.R.id.home: {
				finish();
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}
}
