/*
 * Static helpers for showing messages. Every showAlertDlg overload funnels into the four-argument
 * String version. That version builds an alert with an OK button that cancels the dialog and, when
 * asked, finishes the owning activity on cancel. showErrorDlg instead starts a separate error
 * activity for a result.
 */
package com.lordedor.office;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.tf.thinkdroid.common.util.IntentUtils;

import kr.co.lordedor.hancomviewer.viewer.R;

/**
 * LordedorOfficeViewer & Activity Utility class
 */
public class LordedorOfficeViewerUtils {
	public static void showAlertDlg(Context ctx, int resId, final boolean finishOnCancel) {
		showAlertDlg(ctx, resId, finishOnCancel, false);
	}

	public static void showAlertDlg(Context ctx, int resId, final boolean finishOnCancel, boolean noTitle) {
		String msg = ctx.getResources().getString(resId);
		showAlertDlg(ctx, msg, finishOnCancel, noTitle);
	}

	public static void showAlertDlg(Context ctx, String msg, final boolean finishOnCancel) {
		showAlertDlg(ctx, msg, finishOnCancel, false);
	}

	/**
	 * OK calls cancel() rather than dismiss(), so it also triggers the cancel listener. With
	 * finishOnCancel true, both OK and back therefore close the activity, and ctx must then be an
	 * Activity because it is cast there. The title is the app name unless noTitle is set.
	 */
	public static void showAlertDlg(final Context ctx, String msg, final boolean finishOnCancel, boolean noTitle) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		if (!noTitle) {
			builder.setTitle(R.string.app_name_hwp_viewer);
		}
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public final void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		if (finishOnCancel) {
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public final void onCancel(DialogInterface dialog) {
					((Activity)ctx).finish();
				}
			});
		}
		builder.show();
	}

		/**
		 * Request code under which the error activity's result returns to parentActivity.
		 */
		public static final int REQUEST_ERROR_ACTIVITY = 0x1001;
			
		/**
		 * appContext supplies only the title string and the intent's context. The activity is
		 * started from parentActivity so the result comes back to it.
		 */
		public static void showErrorDlg(Context appContext, String msg, Activity parentActivity) {			
			Intent intent = IntentUtils.createErrorIntent(appContext.getString(R.string.app_name_hwp_viewer), msg, null, appContext);
			IntentUtils.startActivityForResult(parentActivity, intent, REQUEST_ERROR_ACTIVITY);
		}
}
