/*
 * Shows the file manager's settings screen, inflated from an XML resource and stored in the shared
 * preferences file "TFManagerPrefs". onCreate wires the back-key list and a cache-management entry
 * that opens another activity, and onResume re-syncs the back-key summary and two checkboxes from
 * ManagerPrefs. The hidden-files setting read at creation is compared with the current one on
 * leaving, and the result intent tells the caller whether it changed. A result code of 500 from
 * the cache screen is passed on and closes this screen as well.
 */
package com.tf.thinkdroid.manager.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.tf.thinkdroid.common.activity.CacheManagementActivity;
import com.tf.thinkdroid.manager.R;
import com.tf.thinkdroid.manager.ManagerPrefs;

/**
 * {@link PreferenceActivity} which manages preferences of File Manager.
 * 
 */
public class ManagerPreferenceActivity extends PreferenceActivity {

  /**
   * Tablet or phone summary strings, looked up by the selected value's position in the list's
   * entry values, so both arrays must line up position by position.
   */
  private String[] backKeySummaries;

  private ListPreference backKeyPreference;

  private Preference cacheManagementPreference;

  private ListPreference downloadDirPreference;

  /**
   * Snapshot taken in onCreate and compared with the current setting on back or up, so the caller
   * learns whether the hidden-files option changed.
   */
  private boolean showHiddenFilesAtStart;

  @SuppressWarnings("deprecation")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    PreferenceManager pm = getPreferenceManager();
    // Set before addPreferencesFromResource so the inflated preferences read and write the named
    // file instead of the default one.
    pm.setSharedPreferencesName("TFManagerPrefs");
    addPreferencesFromResource(R.xml.preferences_manager);
    showHiddenFilesAtStart = ManagerPrefs.getInstance(this).isShowHiddenFiles();

    final Resources res = getResources();
    boolean isTablet = res.getBoolean(R.bool.isTablet);
    if (isTablet) {
      backKeySummaries = res.getStringArray(R.array.back_key_summaries_tablet);
    } else {
      backKeySummaries = res.getStringArray(R.array.back_key_summaries_phone);
    }
    backKeyPreference = (ListPreference) findPreference("back_key");
    String key = ManagerPrefs.getInstance(this).getBackKey();
    backKeyPreference.setValue(key);
    // Entry values come from ManagerPrefs.backKeyOptions, so the findIndexOfValue call below
    // searches those options; a key at position 1 selects backKeySummaries[1].
    backKeyPreference.setEntryValues(ManagerPrefs.backKeyOptions.toArray(new CharSequence[0]));
    int index = backKeyPreference.findIndexOfValue(key);
    backKeyPreference.setSummary(backKeySummaries[index]);
    backKeyPreference.setNegativeButtonText(R.string.cancel);
    backKeyPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

      @Override
      public boolean onPreferenceChange(Preference preference, Object newValue) {
        String selectedBackKey = newValue.toString();
        // The summary follows the new choice at once; returning true lets the framework keep the
        // new value.
        int index = backKeyPreference.findIndexOfValue(selectedBackKey);
        backKeyPreference.setSummary(backKeySummaries[index]);
        backKeyPreference.setValue(selectedBackKey);
        return true;
      }
    });
    cacheManagementPreference = findPreference("cache_management");
    cacheManagementPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {

      @Override
      public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(ManagerPreferenceActivity.this, CacheManagementActivity.class);
        // Request code 2 marks this launch for onActivityResult.
        startActivityForResult(intent, 2);
        return true;
      }
    });
    ActionBar actionBar;
    // The assignment inside the condition runs only when the version check passes, so getActionBar
    // is only called above Honeycomb.
    if (Build.VERSION_CODES.HONEYCOMB < Build.VERSION.SDK_INT && (actionBar = getActionBar()) != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Read again on every resume so the summary matches the stored back-key value whenever the
    // screen returns.
    String key = ManagerPrefs.getInstance(this).getBackKey();
    int index = backKeyPreference.findIndexOfValue(key);
    backKeyPreference.setSummary(backKeySummaries[index]);

    // Both checkboxes are reset from ManagerPrefs rather than from their own stored state.
    CheckBoxPreference confirmDeletion = (CheckBoxPreference) findPreference("confirm_deletion");
    confirmDeletion.setChecked(ManagerPrefs.getInstance(this).isConfirmDeletion());
    CheckBoxPreference showHiddenFiles = (CheckBoxPreference) findPreference("show_hidden_files");
    showHiddenFiles.setChecked(ManagerPrefs.getInstance(this).isShowHiddenFiles());
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    if (requestCode == 1 && resultCode == RESULT_OK) {
      String selectedDir = intent.getStringExtra("selected_dir");
      downloadDirPreference.setSummary(selectedDir);
      downloadDirPreference.setValue("specified");
      ManagerPrefs.getInstance(this).prefs.edit().putString("download_dir", selectedDir).commit();

    } else if (requestCode == 2 && resultCode == 500) {
      // Result 500 from the cache screen is handed unchanged to this screen's caller, and this
      // screen closes too.
      setResult(resultCode);
      finish();
    }
  }

  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // The result is set before super handles the key, and super's back handling finishes the
      // activity, so the caller receives it.
      boolean showHiddenOptionChanged = (showHiddenFilesAtStart != ManagerPrefs.getInstance(this).isShowHiddenFiles());
      Intent resultIntent = new Intent();
      resultIntent.putExtra("showHiddenFilesOptionChanged", showHiddenOptionChanged);
      setResult(RESULT_OK, resultIntent);
    }
    return super.onKeyDown(keyCode, event);
  }

  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        boolean showHiddenOptionChanged = (showHiddenFilesAtStart != ManagerPrefs.getInstance(this).isShowHiddenFiles());
        Intent resultIntent = new Intent();
        resultIntent.putExtra("showHiddenFilesOptionChanged", showHiddenOptionChanged);
        // Up returns android.R.id.home as the result code instead of RESULT_OK, so the caller can
        // tell the two exits apart while getting the same extra.
        setResult(android.R.id.home, resultIntent);
        finish();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
