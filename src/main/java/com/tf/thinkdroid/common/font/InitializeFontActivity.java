/*
 * Runs font initialization behind a progress dialog, then forwards the user to a callback
 * activity. onCreate reads the callback class, file path and storage path from the launching
 * intent and checks free storage against a threshold chosen by the request code. It then shows the
 * progress dialog, or reuses an attached one, and registers itself as the dialog's listener. On
 * success it waits 100 ms, checks storage again, builds an intent for the file with its MIME type,
 * sets the result and finishes. On failure it shows a non-cancelable alert that reports
 * RESULT_CANCELED.
 */
package com.tf.thinkdroid.common.font;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.tf.thinkdroid.common.R;
import com.tf.thinkdroid.common.app.LordedorActivity;
import com.tf.thinkdroid.common.app.TFLauncherActivity;
import com.tf.thinkdroid.common.util.MimeTypes;

import java.io.File;

/**
 * 폰트를 초기화하는 Activity 이다.
 */
public class InitializeFontActivity extends LordedorActivity implements
		InitializeFontProgressDialog.InitResultListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Intent intent = getIntent();
		callbackClass = (Class) intent.getSerializableExtra("callback_package_name");
		filePath = intent.getStringExtra("callback_filePath");
		storagePath = intent.getStringExtra("storage_path");

		Bundle bundle = new Bundle();

		int minimumStorageSize;
		// Request code 120 uses the smaller threshold, 11534336. Any other code, including the
		// default 0 when the extra is missing, uses 15728640.
		if (getIntent().getIntExtra("requestcode", 0) == 120) {
			minimumStorageSize = 11534336;
		} else {
			minimumStorageSize = 15728640;
		}

		// check the size of available storage
		if (!TFLauncherActivity.hasEnoughStorage(this, minimumStorageSize)) {
			// No dialog is created on this path, so no initialization starts from here, and the
			// cleared flag makes onInitialized return at once.
			permissionGranted = false;
			return;
		}

		// The fragment manager may still hold a dialog under this tag. A new dialog is created
		// only when none is found or the found one is not attached.
		progressDialog = (InitializeFontProgressDialog) getFragmentManager().findFragmentByTag(
				"InitializeFontProgressDialog");
		if ((progressDialog == null) || !progressDialog.isAdded()) {
			// The storage path goes in through the constructor. The empty bundle set as arguments
			// carries nothing.
			progressDialog = new InitializeFontProgressDialog(storagePath);
			progressDialog.setArguments(bundle);
			progressDialog.show(getFragmentManager(), "InitializeFontProgressDialog");
			// activity and listener are assigned after show. The dialog's background task reads
			// them when it finishes.
			progressDialog.activity = this;
			progressDialog.listener = this;
		}
	}

	/* (non-Javadoc)
	 * @see com.tf.thinkdroid.common.font.InitializeFontProgressDialog.InitResultListener#onInitialized()
	 */
	@Override
	public final void onInitialized() {
		if (permissionGranted == false) {
			return;
		}

		// The Handler binds to the calling thread, which is the main thread when onPostExecute
		// calls this method.
		final Handler handler = new Handler();
		final int delayMillis = 100;
		Runnable runnable = new Runnable() {
			@Override
			public final void run() {
				try {

					// check the size of available storage
					if (!TFLauncherActivity.hasEnoughStorage(InitializeFontActivity.this,
							20971520)) {
						// This second check uses a larger threshold, 20971520, right before the
						// file is opened. If it fails, the runnable returns without setting a
						// result or finishing.
						return;
					}
					Intent i = null;
					// Without both a callback class and a file path, the result is RESULT_OK with
					// a null intent and no activity is started.
					if ((callbackClass != null) && (filePath != null)) {
						i = new Intent();
						i.setClass(InitializeFontActivity.this, callbackClass);
						Uri uri = Uri.fromFile(new File(filePath));
						String type = MimeTypes.getMimeType(uri.toString());
						i.setDataAndType(uri, type);
					}
					setResult(RESULT_OK, i);
					if (i != null) {
						startActivity(i);
					}
					finish();
				} catch (Throwable e) {
					// Any failure while building or starting the intent still finishes the
					// activity, after another 100 ms delay.
					new Handler().postDelayed(new Runnable() {
						@Override
						public final void run() {
							InitializeFontActivity.this.finish();
						}
					}, 100);
				}
			}
		};

		handler.postDelayed(runnable, delayMillis);
	}

	/* (non-Javadoc)
	 * @see com.tf.thinkdroid.common.font.InitializeFontProgressDialog.InitResultListener#onInitFailed()
	 */
	@Override
	public final void onInitFailed() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		// The dialog is not cancelable, so its close button is the only way out. That button
		// reports RESULT_CANCELED and finishes.
		new AlertDialog.Builder(this).setTitle(getString(R.string.msg_failed_to_initialize))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
					public final void onClick(DialogInterface dialog, int id) {
						setResult(Activity.RESULT_CANCELED);
						finish();
					}
				}).show();
	}

	private InitializeFontProgressDialog progressDialog;
	/**
	 * Starts true. Only the storage check in onCreate sets it to false.
	 */
	private boolean permissionGranted = true;
	private Class callbackClass;
	private String filePath;
	private String storagePath;
}
