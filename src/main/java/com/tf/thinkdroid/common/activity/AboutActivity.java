/*
 * Shows a preference-based About screen built from the pref_about XML, styled by optional int
 * extras "theme", "iconid" and "title" from the launching intent. onCreate fills in the build
 * number, wires the open-source license and contact-us entries to outgoing intents, and removes
 * several entries from the screen. Pressing the action bar home button finishes with result code
 * android.R.id.home. onActivityResult passes that same code on when a child activity returns it,
 * so one home press can unwind a chain of screens.
 */
package com.tf.thinkdroid.common.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.MenuItem;
import android.view.WindowManager;

import com.tf.thinkdroid.common.R;
import com.tf.thinkdroid.common.app.LordedorActivity;
import com.tf.thinkdroid.common.util.FileTypes;
import com.tf.thinkdroid.common.util.IntentUtils;

public class AboutActivity extends PreferenceActivity {

	/**
	 * Holds this activity so the anonymous contact-us listener can reach string resources and the
	 * package manager.
	 */
	private PreferenceActivity activity;
	private final long delayMillis = 500;
	private long timestamp = 0;
	
	private int themeRes = -1;
	private int iconId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			boolean containsKey = bundle.containsKey("theme");
			if (containsKey) {
				// The theme is applied before super.onCreate so it takes effect before any view is
				// created.
				int theme = bundle.getInt("theme");
				// set theme;
				setTheme(theme);
				themeRes = theme;
			}
		}

		super.onCreate(savedInstanceState);

		// The action bar exists only from API level 11, so the icon and title extras are ignored
		// on older releases.
		if (Build.VERSION.SDK_INT >= 11) {
			ActionBar bar = this.getActionBar();

			bar.setDisplayHomeAsUpEnabled(true);
			bar.setDisplayShowTitleEnabled(true);
			
			if (bundle != null) {
				boolean containsKey = bundle.containsKey("iconid");
				if (containsKey) {
					int iconid = bundle.getInt("iconid");
					bar.setIcon(iconid);
					iconId = iconid;
				}
			}
			
			if (bundle != null) {
				boolean containsKey = bundle.containsKey("title");
				if (containsKey) {
					int titleRes = bundle.getInt("title");
					// The title extra is a string resource id whose text is inserted into the
					// about_title format string.
					bar.setTitle(getResources().getString(R.string.about_title, getResources().getString(titleRes)));
				}
			}

		}
		
		activity = this ;
		
		addPreferencesFromResource(R.xml.pref_about);
		PreferenceScreen preferenceScreen;

		findPreference("pref_build_num").setSummary(FileTypes.getBuildNumber(this));

		final boolean mSDKMode = LordedorActivity.mSDKMode;
		preferenceScreen = this.getPreferenceScreen();
		Preference licensePref = preferenceScreen.findPreference("pref_license");
		// The license entry is removed whatever the SDK mode.
		preferenceScreen.removePreference(licensePref);

		findPreference("pref_opensource_license").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = IntentUtils.createLicenseIntent(AboutActivity.this);
				IntentUtils.startActivity(AboutActivity.this, intent);
				return true;
			}
		});
		
		// In SDK mode the contact-us entry is dropped. Otherwise clicking it opens a mail composer
		// via ACTION_SENDTO to the cs_mail_address URI.
		if(LordedorActivity.mSDKMode){
			PreferenceScreen pScreen = getPreferenceScreen();
			Preference pref = pScreen.findPreference("pref_contact_us");
			pScreen.removePreference(pref);
		} else {
			findPreference("pref_contact_us").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				
				@Override
				public boolean onPreferenceClick(Preference preference) {
					Uri uri = Uri.parse(activity.getString(R.string.cs_mail_address));
					
					Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
					String body = null;
					try {
						// The body leaves blank lines for the user's text, then adds the Android
						// release, the device model and this package's versionName. If any lookup
						// throws, body stays null and is still put as EXTRA_TEXT.
						body = activity.getString(R.string.cs_mail_title) + "\n\n\n\n\n"
								+ activity.getString(R.string.cs_mail_message) + "\n\n"
								+ activity.getString(R.string.cs_mail_android_version) + Build.VERSION.RELEASE + "\n"
								+ activity.getString(R.string.cs_mail_platform) + Build.MODEL + "\n"
								+ activity.getString(R.string.cs_mail_app_version)
								+ activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
					} catch (Exception e) {
						e.printStackTrace();
					}

					intent.putExtra(Intent.EXTRA_TEXT, body);
					
					startActivity(intent);
					
					return true;
				}
			});
		}
		
		// These five entries come from pref_about but are removed on every start, so only the
		// remaining ones are ever shown.
		Preference about = getPreferenceScreen().findPreference("pref_about");
		getPreferenceScreen().removePreference(about);
		Preference support = getPreferenceScreen().findPreference("pref_support");
		getPreferenceScreen().removePreference(support);
		Preference terms = getPreferenceScreen().findPreference("pref_terms");
		getPreferenceScreen().removePreference(terms);
		Preference privacy = getPreferenceScreen().findPreference("pref_privacy");
		getPreferenceScreen().removePreference(privacy);
		Preference ack = getPreferenceScreen().findPreference("pref_ack");
		getPreferenceScreen().removePreference(ack);
		
		getListView().setSelector(R.drawable.actionbar_item_bg);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The home id doubles as a result code, so callers can tell a home press apart from an
			// ordinary back.
			setResult(android.R.id.home);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Relays a home result from a child screen so this screen's caller also sees it; this
		// screen is not finished here.
		if(resultCode == android.R.id.home){
			setResult(resultCode);
		}
	}
}
