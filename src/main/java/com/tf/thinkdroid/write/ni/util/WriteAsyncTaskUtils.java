package com.tf.thinkdroid.write.ni.util;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.tf.thinkdroid.write.ni.R;
import com.tf.thinkdroid.write.ni.viewer.AbstractWriteActivity;

/**
 * <pre>
 * Write의 AsyncTask 구현에 대한 책임을 갖는다.
 * 
 * </pre>
 *
 */
public class WriteAsyncTaskUtils {

    private static final String TAG = "WriteAsyncTaskUtils";
    
	/**
	 * Write 에서 수행하는 작업들을 AsyncTask로 처리한다.
	 *	
	 * @param activity
	 * @param msg 다이얼로그 창에 출력할 메시지. null 일 경우 일반적인 처리 중 메시지를 출력.
	 * @param backgroundJob 처리할 작업을 넣는다.
	 * @param afterJob 작업이 완료되고 난 후 처리할 작업을 넣는다.(option)
	 */
	public static void doAsyncTaskJob(final AbstractWriteActivity activity, final String msg, 			
			final Runnable backgroundJob, final Runnable afterJob){
		// Blocks drawing, shows a spinner after 200 ms if still busy, and runs the jobs from a
		// handler post 1000 ms later.
		new AsyncTask<Void, Void, Void>(){
			private ProgressDialog mProgressDialog;
			private boolean mIsEnabledProgress;

			@Override
			protected final Void doInBackground(Void... params) {
				// backgroundJob and afterJob run inside this posted Runnable on the handler's
				// thread, not on the AsyncTask worker thread. The dialog is dismissed there too.
				activity.getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						backgroundJob.run();
						if(afterJob != null){
							afterJob.run();
						}
						
						// Cleared before dismiss so a show callback that has not run yet does
						// nothing.
						mIsEnabledProgress = false;
						if(mProgressDialog != null){
							mProgressDialog.dismiss();
						}
					}
				}, 1000);
				return null;
			}

			@Override
			protected final void onPreExecute() {
				// When the activity is finishing or the API level is unsupported, drawing is not
				// blocked and no dialog is created.
				if(activity.isFinishing() || activity.getAPILevel().isActivityDestroyed()){
					return;
				}
				
				activity.getWriteInterface().setBlockDraw(true);
				
				mIsEnabledProgress = true;
				String message = msg;
				if(msg == null){
					message = activity.getString(R.string.msg_processing);
				}
				if (mProgressDialog == null) {
					mProgressDialog = new ProgressDialog(activity);
					mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					mProgressDialog.setMessage(message);
					mProgressDialog.setCanceledOnTouchOutside(false);
					mProgressDialog.setCancelable(false);
				}
				
				// Show the dialog only if the job is still running after the delay.
				activity.getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// Here the show fires at 200 ms, before the job starts at 1000 ms, so the
						// dialog is normally up while the job runs.
						if(mIsEnabledProgress){
							mProgressDialog.show();
						}
					}
				}, 200);
				
			}

			@Override
			protected final void onPostExecute(Void result) {
				// Runs as soon as doInBackground returns, right after the post, so drawing is
				// unblocked before the delayed job has run.
				activity.getWriteInterface().setBlockDraw(false);
			}
		}.execute((Void[])null);
	}
	
	/**
	 * backgroundOfAsyncTask runs on the worker thread. backgroundOfUIThread runs afterwards on the
	 * UI thread, once the dialog is dismissed.
	 */
	public static void doAsyncTaskJobWithBackgroundThread(final AbstractWriteActivity activity, final String msg, 			
			final Runnable backgroundOfAsyncTask, final Runnable backgroundOfUIThread){
		new AsyncTask<Void, Void, Void>(){
			private ProgressDialog mProgressDialog;
			private boolean mIsEnabledProgress;

			@Override
			protected final Void doInBackground(Void... params) {
				Log.d(TAG, "doInBackground start");
				backgroundOfAsyncTask.run();
				Log.d(TAG, "doInBackground End");
				return null;
			}

			@Override
			protected final void onPreExecute() {
				if(activity.isFinishing() || activity.getAPILevel().isActivityDestroyed()){
					return;
				}
				activity.getWriteInterface().setBlockDraw(true);
				
				mIsEnabledProgress = true;
				String message = msg;
				if(msg == null){
					message = activity.getString(R.string.msg_processing);
				}
				if (mProgressDialog == null) {
					mProgressDialog = new ProgressDialog(activity);
					mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					mProgressDialog.setMessage(message);
					mProgressDialog.setCanceledOnTouchOutside(false);
					mProgressDialog.setCancelable(false);
				}
				
				// Show the dialog only if the job is still running after the delay.
				activity.getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if(mIsEnabledProgress){
							mProgressDialog.show();
						}
					}
				}, 200);
			}

			@Override
			protected final void onPostExecute(Void result) {
				// Skips the dismissal and the follow-up job when the activity is finishing or
				// unsupported.
				if(activity.isFinishing() || activity.getAPILevel().isActivityDestroyed()){
					return;
				}
				
				// Cleared first so a still-pending 200 ms show callback does nothing.
				mIsEnabledProgress = false;
				mProgressDialog.dismiss();
				if(backgroundOfUIThread != null){
					backgroundOfUIThread.run();
				}
				activity.getWriteInterface().setBlockDraw(false);
			}
		}.execute((Void[])null);
	}
	
	/**
	 * 주의!! 작업이 오래 걸리는 경우가 아니면 위의 doAsyncTaskJob()를 사용한다.
	 * 
	 * Progress pop-up 지연 출력을 위한 method.
	 * doAsyncTaskJob() 보다 progress pop-up이 늦게 출력된다. 
	 *	
	 * @param activity
	 * @param msg
	 * @param backgroundJob
	 * @param afterJob
	 */
	public static void doAsyncTaskJobPostDelayedProgress(final AbstractWriteActivity activity, final String msg, 			
			final Runnable backgroundJob, final Runnable afterJob){
		new AsyncTask<Void, Void, Void>(){
			private ProgressDialog mProgressDialog;
			private boolean mIsEnabledProgress;

			@Override
			protected final Void doInBackground(Void... params) {
				backgroundJob.run();
				
				return null;
			}

			@Override
			protected final void onPreExecute() {
				if(activity.isFinishing() || activity.getAPILevel().isActivityDestroyed()){
					return;
				}
				
				activity.getWriteInterface().setBlockDraw(true);
				
				mIsEnabledProgress = true;
				String message = msg;
				if(msg == null){
					message = activity.getString(R.string.msg_processing);
				}
				if (mProgressDialog == null) {
					mProgressDialog = new ProgressDialog(activity);
					mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					mProgressDialog.setMessage(message);
					mProgressDialog.setCanceledOnTouchOutside(false);
					mProgressDialog.setCancelable(false);
				}
				
				// Show the dialog only if the job is still running after the delay.
				activity.getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if(mIsEnabledProgress){
							mProgressDialog.show();
						}
					}
				}, 1000);
				
			}

			@Override
			protected final void onPostExecute(Void result) {
				// afterJob runs on the UI thread after the dismissal and before drawing is
				// unblocked.
				mIsEnabledProgress = false;
				if(mProgressDialog != null){
					mProgressDialog.dismiss();
				}
				if(afterJob != null){
					afterJob.run();
				}
				
				activity.getWriteInterface().setBlockDraw(false);
			}
		}.execute((Void[])null);
	}
}
