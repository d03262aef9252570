/*
 * Entry activity that routes to HomeActivity. On creation it installs a new ActivityHelper and
 * opens home at once, and onActivityResult uses the request code and result to decide between
 * opening home and simply finishing. openHome always finishes this activity, so it never stays on
 * the back stack.
 */
package com.tf.thinkdroid.manager;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.tf.thinkdroid.common.activity.ActivationActivity;
import com.tf.thinkdroid.common.app.LordedorActivity;
import com.tf.thinkdroid.common.util.MarketHelper;

public class StartActivity extends LordedorActivity {
	private boolean finishRequested;
	private boolean eulaRequested;
	private boolean activationRequested;
	private boolean initFontRequested;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected void onCreateBeWraped(Bundle savedInstanceState) {
		ActivityHelper.setHelper(new ActivityHelper());

		openHome();
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the request flags under these keys so they survive recreation.
		outState.putBoolean("isEulaRequested", eulaRequested);
		outState.putBoolean("isActivationRequested", activationRequested);
		outState.putBoolean("isInitFontRequested", initFontRequested);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Once finishRequested is set, any result just closes the activity.
		if (finishRequested) {
			finish();

			return;
		}
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 109) {
				if (data.getBooleanExtra("eula_accepted", false)) {
					ManagerPrefs prefs = ManagerPrefs.getInstance(this);
					// commit writes synchronously, so the acceptance is saved before home opens.
					prefs.prefs.edit().putBoolean("accepted_eula", true).commit();
					ActivationActivity.hasLicense(this);
					openHome();

					return;
				}

			} else if (requestCode == 110) {
				openHome();

				return;
			} else if (requestCode == 111) {
				SharedPreferences pref = MarketHelper.getLicensePreferences(this);
				// Home opens when the license preference is set or when there is no connected
				// network. With a connection and no license the code falls through to the end and
				// finishes, because 111 is not 173841.
				if (pref.getBoolean("MarketLicense", false)) {
					ActivationActivity.hasLicense(this);
					openHome();

					return;
				} else {
					ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
					NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
					boolean isConnected = (activeNetwork == null) ? false : activeNetwork.isConnected();
					if (!isConnected) {
						ActivationActivity.hasLicense(this);
						openHome();

						return;
					}
				}
			}
		}

		if (requestCode == 120) { //tooltip
			if (resultCode != Activity.RESULT_CANCELED) {
				openHome();

				return;
			}
		}

		// Every result not handled above finishes the activity, except a non-cancelled result for
		// request 173841.
		if (requestCode != 173841 || resultCode == Activity.RESULT_CANCELED) {
			finish();
		}
	}

	private void openHome() {
		Intent intent = new Intent(StartActivity.this, HomeActivity.class);
		startActivity(intent);
		finish();
	}
}
