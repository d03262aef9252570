/*
 * Runs a license check as soon as the activity is created and turns its outcome into a result for
 * the caller. startLicenseCheck() shows a progress dialog and hands a ResultCallback to the
 * application's license service. On success the callback finishes with RESULT_OK. Otherwise it
 * shows one of three dialogs: unlicensed when the network is up, no network with a retry that
 * starts the check again, or application error. Dialogs are managed through showDialog, so each is
 * built once and the error text is refreshed in onPrepareDialog. Pressing back in any dialog
 * cancels, records the market license as false and finishes.
 */
package com.tf.thinkdroid.common.license;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;

import com.tf.thinkdroid.common.R;
import com.tf.thinkdroid.common.app.LordedorActivity;
import com.tf.thinkdroid.common.app.TFApplication;
import com.tf.thinkdroid.common.util.MarketHelper;

public class LicenseCheckActivity extends LordedorActivity {

	/**
	 * Managed dialog ids, passed to showDialog and dismissDialog and matched in onCreateDialog.
	 */
	private static final int DIALOG_APP_ERROR = 1;
	private static final int DIALOG_UNLICENCED = 2;
	private static final int DIALOG_NO_NETWORK_CONN = 3;
	private static final int DIALOG_CHECK_IN_PROGRESS = 4;

	/**
	 * Set by onError just before the error dialog is shown. onPrepareDialog copies it in because
	 * the dialog built on the first show is reused.
	 */
	String errorMessage = "";
	
    private TFApplication app = null;
    private ResultCallback resultListener;
    private DialogInterface.OnKeyListener keyListener;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	this.app = (TFApplication) getApplication();
    	resultListener = new ResultCallback();

		startLicenseCheck();
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
    	// Any id other than the four constants yields a null dialog.
    	if(id == DIALOG_CHECK_IN_PROGRESS) {
    		ProgressDialog pDialog = new ProgressDialog(this);
    		pDialog.setOnKeyListener(getKeyListener());
    		pDialog.setOwnerActivity(this);
    		pDialog.setMessage(getString(R.string.msg_checking_license));
    		dialog = pDialog;
    	} else if(id == DIALOG_APP_ERROR) {

    		dialog = (AlertDialog) new AlertDialog.Builder(this)
			.setTitle(R.string.title_application_error)
			.setMessage(errorMessage)
			.setNegativeButton(R.string.close,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dlg, int which) {
							finish();
						}
					})
			.setOnKeyListener(getKeyListener())
			.create();
		} else if(id==DIALOG_UNLICENCED) {
			String prompt = String.format(getString(R.string.msg_unlicensed), getString(R.string.market_android));
			
			dialog = (AlertDialog) new AlertDialog.Builder(this)
			.setTitle(R.string.title_unlicensed)
			.setMessage(prompt)
			.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dlg, int which) {
							// No setResult is made on this path, so the caller gets the Activity
							// default of RESULT_CANCELED.
							MarketHelper.openSeltaTecMarket(LicenseCheckActivity.this);
							finish();
						}
					})
			.setOnKeyListener(getKeyListener())
			.create();
		} else if(id==DIALOG_NO_NETWORK_CONN) {

			dialog = (AlertDialog) new AlertDialog.Builder(this)
			.setTitle(R.string.title_no_network_connection)
			.setMessage(R.string.msg_no_network_connection)
			.setPositiveButton(R.string.retry,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dlg, int which) {
							// Retry reuses the same ResultCallback and shows the progress dialog
							// again before the new check starts.
							startLicenseCheck();
						}
					})
			.setNegativeButton(R.string.close,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dlg, int which) {
							finish();
						}
					})
			.setOnKeyListener(getKeyListener())
			.create();
		}
		return dialog;
    }
    
    
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if(id == DIALOG_APP_ERROR) {
			((AlertDialog)dialog).setMessage(errorMessage);
			
		}
	}

	/**
	 * Created lazily and shared by all four dialogs, so back behaves the same in each of them.
	 */
	private DialogInterface.OnKeyListener getKeyListener() {
		if(this.keyListener == null) {
		    this.keyListener = new DialogInterface.OnKeyListener() {
		        @Override
				public boolean onKey(DialogInterface dlg, int keyCode, KeyEvent evt) {
		            if(keyCode == KeyEvent.KEYCODE_BACK) {
		            	dlg.dismiss();
		            	setResult(RESULT_CANCELED);
		            	// Backing out stores false as the market license; only a successful check
		            	// stores true.
		            	MarketHelper.setMarketLicense(LicenseCheckActivity.this, false);
		            	LicenseCheckActivity.this.finish();
		                return true;
		            }
		            return false;
		        }
		    };
		}
		return keyListener;
	}
	
	private void startLicenseCheck() {
		showDialog(DIALOG_CHECK_IN_PROGRESS);
		this.app.getLicenseService().checkLicense(this.resultListener);
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	final class ResultCallback implements LicenseResultListener {

		@Override
		public void onResult(boolean validate) {
			// A result that arrives after the activity has started finishing is dropped, so no
			// dialog is dismissed or shown on a closing activity.
			if(isFinishing()) return;
			
			dismissDialog(DIALOG_CHECK_IN_PROGRESS);
			if(validate) {
				setResult(RESULT_OK);
		    	MarketHelper.setMarketLicense(LicenseCheckActivity.this, true);
				LicenseCheckActivity.this.finish();
			} else {
				// A refusal is split by connectivity: with a connected active network it is
				// reported as unlicensed, otherwise as a connection problem the user can retry.
				ConnectivityManager manager
						= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = manager.getActiveNetworkInfo();
				boolean connected = info != null && info.isConnected();
				
				if(connected) {
					showDialog(DIALOG_UNLICENCED);
				} else {
					showDialog(DIALOG_NO_NETWORK_CONN);
				}
			}
		}

		@Override
		public void onError(int errorCode) {
			if(isFinishing()) return;
			
			dismissDialog(DIALOG_CHECK_IN_PROGRESS);
			// The numeric code is formatted into the localized message. The local variable shadows
			// the field, hence the qualified assignment on the next line.
			String errorMessage = String.format(getString(R.string.msg_application_error), errorCode);
			LicenseCheckActivity.this.errorMessage = errorMessage;
			showDialog(DIALOG_APP_ERROR);
		}
	}

}
