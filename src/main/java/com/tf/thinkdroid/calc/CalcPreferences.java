/*
 * Builds a one-setting preferences screen in code: a view category and a checkbox stored under
 * calc.showHiddenSheets. isShowHiddenSheets reads that key from the default shared preferences,
 * which is where the preference framework saves the checkbox. Pressing the action bar's home
 * button closes the screen.
 */
package com.tf.thinkdroid.calc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.MenuItem;
import android.view.WindowManager;

import com.tf.thinkdroid.calc.viewer.R;
import com.tf.thinkdroid.common.preference.TFCheckBoxPreference;

public class CalcPreferences extends PreferenceActivity {

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        boolean backupEnabled = intent.getBooleanExtra("BackupEnable", true);
        // With SDKMode set, the action bar's up button and title are left unchanged.
        boolean isSDKMode =  intent.getBooleanExtra("SDKMode", false);
        int remainedDays =  intent.getIntExtra("remaindDays", 1);
        
        Resources res = getResources();
        
        PreferenceManager preferenceManager = getPreferenceManager();
        PreferenceScreen preferenceScreen = preferenceManager.createPreferenceScreen(this);

        TFCheckBoxPreference viewMenu = null;
        PreferenceCategory preferenceCategory = new PreferenceCategory(this);
        preferenceCategory.setTitle(res.getString(R.string.view));
        preferenceScreen.addPreference(preferenceCategory);

      String itemTitle = res.getString(R.string.calc_show_hidden_sheets);
      String summary = res.getString(R.string.calc_msg_shows_hidden_sheets);
      viewMenu = new TFCheckBoxPreference(this);
      // This key links the checkbox to isShowHiddenSheets, so both must change together.
      viewMenu.setKey("calc.showHiddenSheets");
        viewMenu.setTitle(itemTitle);
        viewMenu.setSummary(summary);
        preferenceScreen.addPreference(viewMenu);

        // The up button is enabled only after Honeycomb, outside SDK mode and when an action bar
        // exists, since getActionBar can return null.
        if (isSDKMode == false && Build.VERSION_CODES.HONEYCOMB < Build.VERSION.SDK_INT && getActionBar()!=null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setDisplayShowTitleEnabled(true);
        }      
        setPreferenceScreen(preferenceScreen); 
        this.getListView().setSelector(R.drawable.actionbar_item_bg);
        
        // The screen is shown full screen, with FLAG_LAYOUT_IN_SCREEN cleared.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) { 
        // Home (up) closes this screen and reports the item handled. Any other item goes to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;    
    }
    
    public static boolean isShowHiddenSheets(Context context) {
        SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns false until the user first checks the box.
        return sharedPreference.getBoolean("calc.showHiddenSheets", false);
    }
}
