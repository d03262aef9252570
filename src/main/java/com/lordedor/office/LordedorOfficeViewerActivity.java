/*
 * Shows a document in LordedorOfficeEngineView and wires search, zoom, print, share and page
 * navigation around it. Before opening, it installs engine data when needed, copies a non-file URI
 * to a temporary file and may decrypt a DRM file. The open runs in AsyncFileOpenTask, or on the
 * main thread in debug mode. Its result code in mResult, 0 on success, decides whether the content
 * view, thumbnail, history entry and engine retention happen. On a configuration change the open
 * engine and paths travel in a KeepedInfo, so setupViews restores them instead of reopening.
 * Closing releases history, view and engine in order, and reading positions are kept in a small
 * SQLite table.
 */
package com.lordedor.office;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lordedor.drm.DRMException;
import com.lordedor.drm.DRMFile;
import com.lordedor.drm.DRMHandler;
import com.tf.base.DebugFlags;
import com.tf.common.util.FeatureFlags;
import com.tf.thinkdroid.common.app.ActionController;
import com.tf.thinkdroid.common.app.ActionFrameWorkActivity;
import com.tf.thinkdroid.common.app.StateUpdater;
import com.tf.thinkdroid.common.dialog.ShareImagesDialog;
import com.tf.thinkdroid.common.helper.BeamStateObserver;
import com.tf.thinkdroid.common.helper.HelperCallbacks;
import com.tf.thinkdroid.common.helper.SbeamHelper;
import com.tf.thinkdroid.common.provider.TFFileProvider;
import com.tf.thinkdroid.common.util.DeviceUtils;
import com.tf.thinkdroid.common.util.DisplayUtils;
import com.tf.thinkdroid.common.util.FileProviderUtils;
import com.tf.thinkdroid.common.util.InputMethodUtil;
import com.tf.thinkdroid.common.util.IntentUtils;
import com.tf.thinkdroid.common.util.RtlUtils;
import com.tf.thinkdroid.common.util.SearchViewUtil;
import com.tf.thinkdroid.common.util.StoragePaths2;
import com.tf.thinkdroid.common.util.samsung.SamsungUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Locale;

import kr.co.lordedor.hancomviewer.viewer.R;

/**
 * Implements HelperCallbacks so the beam helper can ask for the document URI through setSBeamUris.
 * Subclasses can override the protected hooks such as getMimeType, getSuffix, addBookmark,
 * onOpenFile and openDrmFile.
 */
public class LordedorOfficeViewerActivity extends ActionFrameWorkActivity implements HelperCallbacks {

    /**
     * Result codes 100 to 103 sit above the engine's own codes so updateOpenResult can map them to
     * DRM messages; within this class only ERROR_DRM_OPEN_EXCEPTION is returned, by openDrmFile.
     */
    protected static final int ERROR_DRM_OPEN_EXCEPTION = 100;

    protected static final int ERROR_DRM_OPEN_COUNT_EXCEEDED = 101;

    protected static final int ERROR_DRM_PRINT_COUNT_EXCEEDED = 102;

    protected static final int ERROR_DRM_LICENSE_EXPIRED = 103;

    /**
     * Request code for an error screen; whatever it returns, onActivityResult finishes this
     * activity.
     */
    public static final int REQUEST_ERROR_ACTIVITY = 4097;

    /**
     * Bundle key under which print() passes the document's file name to the print action.
     */
    public static String KEY_DOCUMENT_NAME = "document_name";

    public static String KEY_DOCUMENT_SESSION = "document_session";

    /**
     * Read from the enable_debug preference in onCreate. When set, the open runs on the main
     * thread through syncOpenFile, the close runs on the caller's thread, and setupViews waits
     * until the debugger dialog is dismissed.
     */
    private static boolean ENABLE_DEBUG;

    /**
     * MIME type handed to SbeamHelper when the device supports beaming.
     */
    private static final String TFM_MIMETYPE_FOR_SBEAM = "text/DirectSharePolarisViewer";

    /**
     * Request codes checked in onActivityResult; the DRM one comes back from the agent started in
     * setupViews.
     */
    private static final int ACTIVITY_REQUEST_SAVE_AS = 1;

    private static final int ACTIVITY_REQUEST_DRM_AGENT_CHECK = 2;

    /**
     * Ids of managed dialogs passed to showDialog and built in onCreateDialog.
     */
    private static final int DIALOG_PASSWORD = 1;

    private static final int DIALOG_ZOOM = 2;

    private static final int DIALOG_SAVE_AS_PROGRESS = 3;

    private static final int DIALOG_WAIT_FOR_DEBUGGER = 4;

    private static final int DIALOG_INSTALL_PROGRESS = 5;

    private static final int DIALOG_LOADING_DOCUMENT = 6;

    /**
     * Codes sent through MessageHandler; for the three save-as codes arg1 carries a percentage.
     * AsyncFileOpenTask also publishes the two install codes through publishProgress.
     */
    private static final int MSG_SAVE_AS_START = 1;

    private static final int MSG_SAVE_AS_PROGRESS = 2;

    private static final int MSG_SAVE_AS_DONE = 3;

    private static final int MSG_INSTALL_APPDATA_STARTED = 4;

    private static final int MSG_INSTALL_APPDATA_DONE = 5;

    /**
     * Percent choices listed in the zoom dialog; the chosen entry divided by 100 becomes the view
     * scale, so 200 gives a scale of 2.0.
     */
    private static final int[] ZOOM_VALUES = {25, 50, 75, 100, 200, 300, 400, 500};

    private static final String TAG = "LordedorViewerActivity";

    /**
     * Created as a field while the activity is built on the main thread, so its messages are
     * handled on the main thread even when SaveAsThread sends them. Each send method wraps one
     * code, and handleMessage routes it to the matching on... method of the activity.
     */
    private class MessageHandler extends Handler {

        public void installAppDataStart() {
            Message message = new Message();
            message.what = MSG_INSTALL_APPDATA_STARTED;
            sendMessage(message);
        }

        public void installAppDataDone() {
            Message message = new Message();
            message.what = MSG_INSTALL_APPDATA_DONE;
            sendMessage(message);
        }

        public void saveAsStart(int progress) {
            Message message = new Message();
            message.what = MSG_SAVE_AS_START;
            message.arg1 = progress;
            sendMessage(message);
        }

        public void saveAsProgress(int progress) {
            Message message = new Message();
            message.what = MSG_SAVE_AS_PROGRESS;
            message.arg1 = progress;
            sendMessage(message);
        }

        public void saveAsDone(int progress) {
            Message message = new Message();
            message.what = MSG_SAVE_AS_DONE;
            message.arg1 = progress;
            sendMessage(message);
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_INSTALL_APPDATA_STARTED:
                    onInstallAppDataStart();
                    break;
                case MSG_INSTALL_APPDATA_DONE:
                    onInstallAppDataDone();
                    break;
                case MSG_SAVE_AS_START:
                    onSaveAsStart(message.arg1);
                    break;
                case MSG_SAVE_AS_PROGRESS:
                    onSaveAsProgress(message.arg1);
                    break;
                case MSG_SAVE_AS_DONE:
                    onSaveAsDone(message.arg1);
                    break;
            }
        }
    };


    /**
     * Copies mSrc to mDest in 4 KB chunks on its own thread and reports progress through the
     * handler. saveAs creates it, and it is started only from onSaveAsShowed, once the progress
     * dialog has been prepared, so progress messages find a dialog to update.
     */
    private class SaveAsThread extends Thread {

        private String mSrc;

        private String mDest;

        /**
         * Written by the main thread through cancel and read by run through isCanceled, so both
         * accessors are synchronized.
         */
        private boolean mIsCanceled;

        private MessageHandler mHandler;

        SaveAsThread(String dest, String src, MessageHandler handler) {
            mDest = dest;
            mSrc = src;
            mHandler = handler;
            mIsCanceled = false;
        }

        public synchronized void cancel() {
            mIsCanceled = true;
        }

        private synchronized boolean isCanceled() {
            return mIsCanceled;
        }

        @Override
        public void run() {
            // An IOException, SecurityException or IndexOutOfBoundsException ends the thread
            // without sending the done message.
            try {
                long written = 0;
                File srcFile = new File(mSrc);
                // The source length is read once up front, and every percentage is computed
                // against it.
                long fileLength = srcFile.length();
                int percent;
                byte[] buf = new byte[4096];

                InputStream in = new FileInputStream(mSrc);
                OutputStream out = new FileOutputStream(mDest);
                // Progress 0 is sent before the first read so the bar starts empty.
                mHandler.saveAsStart(0);
                int bytesRead = in.read(buf);
                while (bytesRead > 0) {
                    out.write(buf, 0, bytesRead);
                    written += bytesRead;
                    // The percentage is cumulative: for a 10240-byte source the chunks give
                    // 100*4096/10240 = 40, then 80, then 100. The multiply is done on a long, so a
                    // large file does not overflow before the division.
                    percent = (int) (100 * written / fileLength);
                    bytesRead = in.read(buf);
                    mHandler.saveAsProgress(percent);

                    // The cancel flag is checked once per chunk, after progress is reported, so a
                    // cancel stops the copy after at most one more 4 KB write and removes the
                    // partial destination file.
                    if (isCanceled()) {
                        File name = new File(mDest);
                        name.delete();

                        if (Constants.DEBUG) {
                            Log.d(TAG, "save as process canceled\n");
                        }
                        return;
                    }
                }
                in.close();
                out.close();
                // Reporting 100 makes onSaveAsDone dismiss the dialog and clear mSaveAsThread.
                mHandler.saveAsDone(100);
            } catch (IOException e) {
                /* ignore */
            } catch (SecurityException e) {
                /* ignore */
            } catch (IndexOutOfBoundsException e) {
                /* ignore */
            }
        }
    }


    /**
     * Keeps one reading position per document path in a SQLite table named history, trimmed to
     * about MAX_ITEM rows. open must run before any query, because each method uses the mDatabase
     * it sets.
     */
    private class History extends SQLiteOpenHelper {

        private static final String TABLE_NAME = "history";

        private static final int MAX_ITEM = 1000;

        private SQLiteDatabase mDatabase = null;


        History(Context context) {
            // Database file history at schema version 1; onUpgrade is empty, so no migration runs.
            super(context, "history", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                String sql;

                // path is UNIQUE, so the INSERT OR REPLACE in addFilePosition overwrites the row
                // for the same document instead of adding a second one.
                sql = "CREATE TABLE history (path TEXT UNIQUE, position FLOAT, time INTEGER);";
                db.execSQL(sql);
            } catch (SQLException e) {
                if (Constants.DEBUG) {
                    Log.d(TAG, "Cannot create history db\n");
                }
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /**
         * getWritableDatabase may create or open the database file, so this does disk work on the
         * calling thread.
         */
        public void open() {
            mDatabase = getWritableDatabase();
        }

        @Override
        public void close() {
            mDatabase.close();
        }

        /**
         * Returns 0 when the path has no row, so a document not seen before starts at its
         * beginning.
         */
        public float getFilePosition(String path) {
            String[] columns = {"position"};
            String where = "path = ?";
            Cursor cursor = mDatabase.query(TABLE_NAME, columns, where, new String[]{path}, null, null, null);
            float position = 0;
            if (cursor.moveToFirst()) {
                position = cursor.getFloat(cursor.getColumnIndex("position"));
            }
            cursor.close();

            return position;
        }

        public void addFilePosition(String path, float position) {
            try {
                String sql;

                // Each write stamps the row with the current time so the trim below can order
                // entries by recency.
                sql = "INSERT OR REPLACE INTO history VALUES(?, " + position
                        + ", CURRENT_TIMESTAMP" + ");";
                mDatabase.execSQL(sql, new Object[]{path});
                // Trims by age. The subquery picks the row at offset MAX_ITEM in newest-first
                // order, and every strictly older row is deleted, leaving about MAX_ITEM + 1 rows.
                // With 1000 or fewer rows the subquery yields NULL, the comparison is never true,
                // and nothing is deleted.
                sql = "DELETE FROM history WHERE time < "
                        + "(SELECT time FROM history ORDER BY time DESC LIMIT 1 OFFSET "
                        + MAX_ITEM + ");";
                mDatabase.execSQL(sql);
            } catch (SQLException e) {
                if (Constants.DEBUG) {
                    Log.d(TAG, "SQL error");
                }
            }
        }
    }

    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly; onDestroy
     * unregisters it and clears the field.
     */
    SharedPreferences.OnSharedPreferenceChangeListener mPreferenceChangeListener;

    private boolean mIsFinishViewPagination = false;

    /**
     * Carries the open engine and document state from onRetainNonConfigurationInstance to the next
     * instance's setupViews, which copies every field back.
     */
    private class KeepedInfo {

        public LordedorOfficeEngine engine;

        public History history;

        public String path;

        public String title;

        public boolean isLocalFile;

        public String password;

        public File tempFile;
    }

    /**
     * Runs openFile off the main thread and delivers its result code to updateOpenResult on the
     * main thread.
     */
    private class AsyncFileOpenTask extends AsyncTask<Void, Integer, Integer> {

        /**
         * Lets openFile, running in doInBackground, report the start and end of the install;
         * publishProgress hands the code to onProgressUpdate on the main thread.
         */
        public void sendMessage(int what) {
            publishProgress(what);
        }

        @Override
        protected void onPreExecute() {
            // The wake lock is held for the whole open and released in onPostExecute, or in
            // onDestroy when the open is cancelled there.
            DisplayUtils.acquireWakeLock(mWakeLock);
            setProgressBarIndeterminateVisibility(true);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return openFile(this);
        }

        @Override
        protected void onProgressUpdate(Integer... message) {
            if (message.length == 0) {
                return;
            }

            // Only the two install codes are acted on; they switch the loading dialog's message.
            switch (message[0]) {
                case MSG_INSTALL_APPDATA_STARTED:
                    onInstallAppDataStart();
                    break;
                case MSG_INSTALL_APPDATA_DONE:
                    onInstallAppDataDone();
                    break;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (Constants.DEBUG) {
                Log.d(TAG, "AsyncFileOpenTask.onPostExecute");
            }
            // The result is stored first because updateOpenResult reads mResult. mFileOpenTask is
            // cleared afterwards, so onBackPressed no longer ignores the back key.
            mResult = result;
            updateOpenResult();
            mFileOpenTask = null;
            DisplayUtils.releaseWakeLock(mWakeLock);
            setProgressBarIndeterminateVisibility(false);
        }
    }

    /**
     * Runs closeFile in the background and ignores its result.
     */
    private class AsyncFileCloseTask extends AsyncTask<Void, Integer, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            return closeFile();
        }

        @Override
        protected void onProgressUpdate(Integer... errors) {
        }

        @Override
        protected void onPostExecute(Integer result) {
        }
    }


    /**
     * 0 means the document is open, and the start value 1 counts as not open. Other values from
     * the engine or openDrmFile are error codes that updateOpenResult maps to messages.
     */
    int mResult = 1;

    /**
     * Path the engine opens: the path of a file URI, a temporary copy of a content URI, or the
     * decrypted temporary file of a DRM document.
     */
    protected String mPath;
    private ViewGroup mFrame;

    /**
     * Name shown as the title; null for copied content URIs, and updateTitle then falls back to
     * the app name.
     */
    protected String mPathForTitle;
    /**
     * Becomes false once openFile has copied a content URI; that hides add-bookmark in the menu
     * and keeps addBookmark from being called.
     */
    boolean mIsLocalFile;
    
    History mHistory;

    /**
     * Set when onRetainNonConfigurationInstance hands the engine to the next instance, so
     * onDestroy leaves the history, view and engine open for it.
     */
    boolean mEngineRetained;

    /**
     * Null until the password dialog supplies one. updateOpenResult shows that dialog only while
     * it is null, and a nonempty value suppresses the thumbnail.
     */
    String mPassword;

    /**
     * The password, zoom or debugger dialog last built in onCreateDialog; onBackPressed dismisses
     * it while it is showing.
     */
    private AlertDialog mDialog;

    private ProgressDialog mLoadingProgressDialog;

    ProgressDialog mSaveAsProgressDialog;

    LordedorOfficeEngineView mLordedorOfficeView;

    /**
     * Start position from the intent's offset extra; -1 means none, and openFile then uses the
     * stored history position.
     */
    int mInitialPositionFromIntent;

    MessageHandler mMessageHandler = new MessageHandler();

    SaveAsThread mSaveAsThread;

    /**
     * Decrypted DRM copy; closeFile deletes it.
     */
    private File mTempFile;

    private IHwpErrorListener mErrorListener;

    /**
     * Main-thread handler for delayed work: the synchronous open and showing the keyboard 400 ms
     * after a field gains focus.
     */
    final Handler mHandler = new Handler();

    /**
     * Acquired around each open so the device stays awake while a document loads.
     */
    private PowerManager.WakeLock mWakeLock;

    /**
     * Optional listener named by a build resource, created by reflection in onCreate and given
     * lifecycle and key events.
     */
    private IHncActivityListener mHncActivityListener = null;

    private SbeamHelper mSbeamHelper = null;

    private BeamStateObserver mSbeamObserver = null;

    /**
     * true between onPause and onResume; isOnPause reports it.
     */
    protected boolean isPauseState = false;
    
    private boolean mIsRTL;

    private Toast mWarningToast;

    private int mPageToastXoffset;

    private int mPageToastYoffset;

    /**
     * Set by the PREVIEW intent action; the menu then offers only the attachment item.
     */
    private boolean mIsPreviewMode;

    private MenuItem mSearchMenuItem;
    SearchView mSearchView;

    SeekBar mSeekBar;

    TextView mCurrentPage;

    LinearLayout mFindPanel;
    EditText mFindEditText;
    ImageButton mFindPrevButton;
    ImageButton mFindNextButton;
    ImageButton mFindCancelButton;

    /**
     * true after toggleTopPanel or toggleBottomPanel last showed its panel. Every call in this
     * class toggles both, so the flag stands for the pair.
     */
    boolean mIsPanelVisible;

    /**
     * When true, open errors go to mErrorListener instead of the password or error dialogs.
     */
    protected boolean isSdkErrorHandling = false;

    /**
     * Runs on the main thread from MessageHandler or AsyncFileOpenTask; the loading dialog may
     * already be gone, which is why mLoadingProgressDialog is checked for null first.
     */
    protected void onInstallAppDataStart() {
        if (mLoadingProgressDialog != null) {
            mLoadingProgressDialog.setMessage(getString(R.string.lordedor_viewer_dialog_msg_install_appdata));
        }
    }

    protected void onInstallAppDataDone() {
        if (mLoadingProgressDialog != null) {
            mLoadingProgressDialog.setMessage(getString(R.string.lordedor_viewer_dialog_msg_loading_document));
        }
    }

    /**
     * onPrepareDialog calls this for DIALOG_SAVE_AS_PROGRESS, so the copy thread starts only once
     * its progress dialog exists.
     */
    protected void onSaveAsShowed() {
        if (mSaveAsThread != null) {
            mSaveAsThread.start();
        }
    }

    protected void onSaveAsStart(int progress) {
        if (mSaveAsProgressDialog == null) {
            return;
        }
        mSaveAsProgressDialog.setProgress(progress);
        if (Constants.DEBUG) {
            Log.d(TAG, "saveAsStart: " + progress);
        }
    }

    protected void onSaveAsProgress(int progress) {
        if (mSaveAsProgressDialog == null) {
            return;
        }
        mSaveAsProgressDialog.setProgress(progress);
    }

    /**
     * Shows the final percentage, dismisses the dialog and clears both the dialog and thread
     * fields.
     */
    protected void onSaveAsDone(int progress) {
        if (mSaveAsProgressDialog != null) {
            mSaveAsProgressDialog.setProgress(progress);
            mSaveAsProgressDialog.dismiss();
            mSaveAsProgressDialog = null;
            if (Constants.DEBUG) {
                Log.d(TAG, "saveAsDone: " + progress);
            }
        }
        mSaveAsThread = null;
    }

    /**
     * Called from the progress dialog's cancel listener; the thread deletes its partial output at
     * its next check.
     */
    protected void onSaveAsCanceled() {
        if (mSaveAsThread != null) {
            mSaveAsThread.cancel();
            mSaveAsThread = null;
        }
    }

    /**
     * Only the full-screen key is acted on, and its new boolean value goes straight to
     * fullScreener.
     */
    protected void onPreferenceChanged(SharedPreferences prefs, String key) {
        if (key.equals("lordedor_viewer_use_fullscreen")) {
            if (prefs.getBoolean(key, false) == true) {
                fullScreener.setFullScreen(true);
            } else {
            	fullScreener.setFullScreen(false);
            }
        }
    }

    /**
     * Both keyboard helpers do nothing when the view or the input method service is missing.
     */
    private void showSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && imm != null) {
            InputMethodUtil.showSoftInput(imm, view, InputMethodManager.SHOW_IMPLICIT, null);
        }
    }

    private void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected Uri getBookmarksUri() {
        return BookmarksAdapter.getBaseUri(this);
    }

    /**
     * Only one warning toast shows at a time, because the previous one is cancelled before the new
     * one is made.
     */
    protected void showToast(int resId, int duration) {
        if (mWarningToast != null) {
            mWarningToast.cancel();
        }
        mWarningToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        mWarningToast.setText(resId);
        mWarningToast.setDuration(duration);
        mWarningToast.show();
    }

    protected void cancelToast() {
        if (mWarningToast != null) {
            mWarningToast.cancel();
        }
    }  

    protected void onShowBottomPanel() {
        // set text
        updateBottomPanel();
    }

    /**
     * Writes a 480 by 522 image of the current view to thumbnail.png, in the directory
     * StoragePaths2 derives from the intent data, then broadcasts SAVE_THUMBNAIL. onDestroy calls
     * it only after a successful open.
     */
    protected void saveSeltatecThumbnail() {
        if (mLordedorOfficeView == null) {
            return;
        }
        // Password-protected documents get no thumbnail
        if (mPassword != null && !mPassword.equals("")) {
            return;
        }

        String thumbnailDir = StoragePaths2.getFilesDirPath(this, getIntent().getData());
        // mkdirs makes sure the directory exists. If the file still cannot be written, the method
        // returns without broadcasting.
        new File(thumbnailDir).mkdirs();
        String thumbnailPath = thumbnailDir + File.separator + "thumbnail.png";
        if (Constants.DEBUG) {
            Log.d(TAG, "thumbnail: " + thumbnailPath);
        }

        try {
            OutputStream out = new FileOutputStream(thumbnailPath);
            mLordedorOfficeView.saveThumbnail(out, 480, 522);
            out.close();
        } catch (FileNotFoundException e) {
            return;
        } catch (IOException e) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction("com.tf.intent.action.SAVE_THUMBNAIL");
        // Unless debug flags are on, the broadcast is limited to this package.
        if (!DebugFlags.isEnabled()) {
            intent.setPackage(getPackageName());
        }
        sendBroadcast(intent);
    }

    /**
     * The handler class name comes from the drm_handler string resource, and
     * DRMHandler.getInstance resolves it.
     */
    private DRMHandler getDrmHandler() {
        String drmHandlerClass = getString(R.string.drm_handler);

        return DRMHandler.getInstance(drmHandlerClass);
    }

    @Override
    public void setSBeamUris() {
        if (mSbeamHelper != null) {
            // The URIs are set even when the file is missing; the toast shows on the main thread.
            // Without a path there is no file to beam.
            Uri[] uris = null;
            if (mPath != null) {
                File file = new File(mPath);
                if(!file.exists()) {
                    // openFile calls this on its worker thread, which has no looper for a toast.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(LordedorOfficeViewerActivity.this, "File doesn't exist. Please change proper file path ;-)", 5000).show();
                        }
                    });
                }
                uris = new Uri[]{Uri.fromFile(file)};
            }
            mSbeamHelper.setBeamUris(uris, this);
        } else {
            Log.d(TAG, "setSBeamUris : mSbeamHelper null ");
        }
    }
    
    /**
     * Subclasses can override this to inflate another layout; onCreate inflates it before any view
     * lookup.
     */
    public int getLayoutId() {
    	return R.layout.lordedor_viewer;
    }
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mHistory = null;
        mPath = null;
        mPathForTitle = null;
        mTempFile = null;
        mPassword = null;
        mInitialPositionFromIntent = -1;
        mIsLocalFile = true;
        mEngineRetained = false;
        mIsPanelVisible = false;

        // Window features must be requested before setContentView, so the frame is inflated and
        // the action bar or no-title feature chosen before the content is set.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        mFrame = (ViewGroup) LayoutInflater.from(this).inflate(getLayoutId(), null, true);
        
        // The action bar is used only on API 14 and later and only when the build resource enables
        // it, with its home icon and up arrow hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && 
        		getResources().getBoolean(R.bool.build_config_enable_actionbar)) {
        	getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
            setContentView(mFrame);
            getActionBar().setDisplayShowHomeEnabled(false);
            getActionBar().setDisplayHomeAsUpEnabled(false);
        } else {
        	getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            setContentView(mFrame);
        } 

        super.onCreate(savedInstanceState);

        if (Constants.DEBUG) {
            Log.d(TAG, "onCreate");
        }

        mIsRTL = RtlUtils.isRtl(this);

        // An empty class name means no listener. If the class cannot be found or instantiated, the
        // listener stays null and the hooks below are skipped.
        String activityListenerClassName = getString(R.string.build_config_activity_listener);
        if (!activityListenerClassName.equals("")) {
            try {
                mHncActivityListener = (IHncActivityListener) Class.forName(activityListenerClassName).newInstance();
            } catch (InstantiationException e) {
                if (Constants.DEBUG) {
                    e.printStackTrace();
                }
            } catch (IllegalAccessException e) {
                if (Constants.DEBUG) {
                    e.printStackTrace();
                }
            } catch (ClassNotFoundException e) {
                if (Constants.DEBUG) {
                    e.printStackTrace();
                }
            }

            if (mHncActivityListener != null) {
                mHncActivityListener.setActivity(this);
                mHncActivityListener.setContentView(mFrame);
                mHncActivityListener.onCreate();
            }
        }

        // Created once here and acquired around each open.
        mWakeLock = DisplayUtils.createWakeLock(this);

        mIsPreviewMode = getPreviewMode();

        mPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                onPreferenceChanged(prefs, key);
            }
        };
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.registerOnSharedPreferenceChangeListener(mPreferenceChangeListener);

        // Read after the listener is registered; the flag decides how views are set up and how
        // files open and close.
        ENABLE_DEBUG = prefs.getBoolean("enable_debug", false);

        setupToasts();

        // In debug mode setupViews runs later, from the debugger dialog's dismiss listener.
        if (ENABLE_DEBUG) {
            waitForDebugger();
        } else {
            setupViews();
        }

        setRearCallback();

        // Beam support is checked once here, and onResume and onPause use these two objects
        // whenever it reports true.
        if (DeviceUtils.isSbeamSupported()) {
            mSbeamHelper = new SbeamHelper(this, TFM_MIMETYPE_FOR_SBEAM);
            mSbeamObserver = new BeamStateObserver(new Handler(), this);
        }

        // After every layout pass the full-screen state is applied again, unless full screen is
        // disabled.
        getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                    int bottom, int oldLeft, int oldTop, int oldRight,
                    int oldBottom) {

                if (fullScreener != null && !fullScreener.disabled) {
                    fullScreener.reapply();
                }
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // If the launch intent carries another intent under EXTRA_INTENT and it passes
        // isLaunchableIntent, that intent is started 500 ms later.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            final Intent extraIntent = (Intent) extras.get(Intent.EXTRA_INTENT);
            if (extraIntent != null && isLaunchableIntent(extraIntent)) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        startActivity(extraIntent);
                    }
                }, 500);
            }
        }
    }

    /**
     * Defaults for subclasses. getSuffix() with no arguments becomes the suffix of the temporary
     * copy of a content URI, and the empty default gives a name with no extension.
     */
    protected String getMimeType() {
        return "*/*";
    }

    protected String getSuffix() {
        return "";
    }

    /**
     * Hook for subclasses; onOptionsItemSelected calls it only for local files.
     */
    protected void addBookmark() {

    }

    @Override
    protected void createActionbarManager() {

    }

    /**
     * Any failure to find the classes or method, or to invoke it, is swallowed, so where Window
     * has no RearCallback nothing is installed.
     */
    public void setRearCallback() {
        if (getResources().getBoolean(R.bool.build_config_enable_rearcallback)) {
            try {
                Class<?> windowClass = Class.forName("android.view.Window");
                Class<?> rearCallbackClass = Class.forName("android.view.Window$RearCallback");

                Window window = getWindow();

                Object rearCallbackInstance = createCallbackInstance(rearCallbackClass);

                Method setRearCallback = windowClass.getMethod("setRearCallback",
                        new Class<?>[]{rearCallbackClass});

                setRearCallback.invoke(window, new Object[]{rearCallbackInstance});
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds a dynamic proxy for the callback interface and routes each call to the engine view by
     * method name. Results from the view are returned as they are, while the two long-press
     * methods and any other name return false.
     */
    public Object createCallbackInstance(Class<?> rearCallbackInterface) {
        final Object o = Proxy.newProxyInstance(rearCallbackInterface.getClassLoader(),
                new Class<?>[]{rearCallbackInterface}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        String methodName = method.getName();

                        if (methodName.equals("onRearTouchEvent")) {
                            return mLordedorOfficeView.onRearTouchEvent(args[0]);
                        } else if (methodName.equals("onFlingLeft")) {
                            return mLordedorOfficeView.onRearFlingLeft(args[0], args[1], args[2]);
                        } else if (methodName.equals("onFlingRight")) {
                            return mLordedorOfficeView.onRearFlingRight(args[0], args[1], args[2]);
                        } else if (methodName.equals("onFlingUp")) {
                            return mLordedorOfficeView.onRearFlingUp(args[0], args[1], args[2]);
                        } else if (methodName.equals("onFlingDown")) {
                            return mLordedorOfficeView.onRearFlingDown(args[0], args[1], args[2]);
                        } else if (methodName.equals("onTouchDown")) {
                            return mLordedorOfficeView.onRearTouchDown(args[0]);
                        } else if (methodName.equals("onTouchUp")) {
                            return mLordedorOfficeView.onRearTouchUp(args[0]);
                        } else if (methodName.equals("onDoubleTap")) {
                            return mLordedorOfficeView.onRearDoubleTap(args[0]);
                        } else if (methodName.equals("onScratchEvent")) {
                            return mLordedorOfficeView.onRearScratchEvent(args[0], args[1]);
                        } else if (methodName.equals("onLongPress")) {
                            mLordedorOfficeView.onRearLongPress(args[0]);
                        } else if (methodName.equals("onLongPressWithGyroscope")) {
                            mLordedorOfficeView.onRearLongPressWithGyroscope(args[0]);
                        }
                        return false;
                    }
                });
        return o;
    }

    /**
     * Preview mode is set only by the com.tf.intent.action.PREVIEW action.
     */
    public boolean getPreviewMode() {
        Intent intent = getIntent();
        if (intent != null) {
            String intentAction = intent.getAction();
            if (intentAction != null
                    && intentAction.equals("com.tf.intent.action.PREVIEW")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes everything from the last dot on: /sd/doc/report.hwp gives .hwp, and a.b.hwp also gives
     * .hwp.
     */
    protected String getSuffix(String path) {
         return path.substring(path.lastIndexOf("."));
    }

    /**
     * The Y offset starts at 10 dp. Without an action bar it becomes a fixed pixel value by
     * density: 24 for low, 32 for medium and 48 for high, while other densities keep 10 dp. The X
     * offset is always 10 dp.
     */
    private void setupToasts() {
        int offset = DisplayUtils.dipToPixel(this, 10);
        if (getActionBar() == null) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            switch (metrics.densityDpi) {
                case DisplayMetrics.DENSITY_LOW:
                    offset = 24;
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    offset = 32;
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    offset = 48;
                    break;
            }
        }

        mPageToastXoffset = DisplayUtils.dipToPixel(this, 10);
        mPageToastYoffset = offset;
    }

    /**
     * Loads the native graphics libraries, creates the engine view, and then either starts a fresh
     * open or restores a retained engine. After that it wires the find panel, seek bar and page
     * label.
     */
    private void setupViews() {
        String skiaString = getString(R.string.build_config_custom_skia_lib);

        // A configured custom library name is loaded with -18 appended; otherwise the two default
        // libraries are loaded through FeatureFlags.
        if (!skiaString.isEmpty()) {
            System.loadLibrary(skiaString + "-18");
        } else {
            FeatureFlags.loadLibrary("skia_tf", true);
            FeatureFlags.loadLibrary("hancomgraphics-tf", true);
        }
        mLordedorOfficeView = new LordedorOfficeEngineView(this);

        mLordedorOfficeView.setOnSingleTapListener(new LordedorOfficeEngineView.OnSingleTapListener() {

            // A tap first stops a fling. Only a tap on a still view toggles full screen, and not
            // while the find panel is visible or the search view is expanded.
            public boolean onSingleTab(MotionEvent event) {
            	if (mLordedorOfficeView.isFlingStopped()) {
                	return true;
                }
            	
            	if (!isFindPanelVisible() && mSearchMenuItem != null && !mSearchMenuItem.isActionViewExpanded()) {
            		fullScreener.toggle();
            	}
            	
            	return true;
            }
        });

        mLordedorOfficeView.setOnPositionChangeListener(new LordedorOfficeEngineView.OnPositionChangeListener() {

            public void onPositionChanged(LordedorOfficeEngineView view) {
                if (mIsPanelVisible) {
                    updateBottomPanel();
                }
            }
        });

        // While the find panel is visible, Enter searches forward and returns focus to the find
        // field, yet the key is not consumed.
        mLordedorOfficeView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (mFindPanel.getVisibility() == View.VISIBLE) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (keyCode == KeyEvent.KEYCODE_ENTER) {
							findNext();
							mFindEditText.requestFocus();
							
							return false;
						}
					}
				}
				
				return false;
			}
		});
        
        // A non-null value is the KeepedInfo from onRetainNonConfigurationInstance, which exists
        // only when the previous instance had opened its document.
        Object lastNonConfigurationInstance = getLastNonConfigurationInstance();
        if (lastNonConfigurationInstance == null) {
            mHistory = new History(this);
            mHistory.open();

            // With DRM enabled, the open waits for the DRM agent's result in onActivityResult;
            // without an installed agent the activity ends.
            if (getResources().getBoolean(R.bool.build_config_enable_drm)) {
                DRMHandler drmHandler = getDrmHandler();

                if (drmHandler != null && drmHandler.isAgentInstalled(this)) {
                    drmHandler.runAgent(this, ACTIVITY_REQUEST_DRM_AGENT_CHECK);
                } else {
                    showToast(R.string.lordedor_viewer_drm_agent_not_installed, Toast.LENGTH_SHORT);
                    finish();
                }
            } else {
                showDialog(DIALOG_LOADING_DOCUMENT);
                startOpenFile();
            }
        } else {
            if (Constants.DEBUG) {
                Log.d(TAG, "use keeped info\n");
            }

            KeepedInfo info = (KeepedInfo) lastNonConfigurationInstance;
            mLordedorOfficeView.restoreEngine(info.engine);
            mHistory = info.history;
            mPath = info.path;
            mPathForTitle = info.title;
            mIsLocalFile = info.isLocalFile;
            mPassword = info.password;
            mTempFile = info.tempFile;
            // The retained engine is already open, so the result is marked as success without
            // calling openFile.
            mResult = 0;

            updateContentView();
            updateTitle();
        }

        setupFindPanel();

        mSeekBar = (SeekBar) findViewById(R.id.lordedor_viewer_seekbar);
        // With a maximum of 100000, a position fraction maps to a fine step: dragging to 25000
        // sets position 0.25.
        mSeekBar.setMax(100000);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags move the document; programmatic changes from updateSeekBar just
                // refresh the page label.
                if (fromUser) {
                    float position = progress / (float) seekBar.getMax();
                    mLordedorOfficeView.setPosition(position);
                }
                updateCurrentPageText();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mCurrentPage = (TextView) findViewById(R.id.lordedor_viewer_current_page);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The external listener sees each key event first and may consume it.
        if (mHncActivityListener != null) {
            if (mHncActivityListener.dispatchKeyEvent(event)) {
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    private Menu mMenu;
    /**
     * Finds the view of the first menu item that is both visible and enabled and makes it
     * focusable, so Alt+A in onKeyDown can move focus into the action bar. mMenu must already be
     * set by onCreateOptionsMenu.
     */
    public View getFirstVisiableMenuItemInActionBar() {
    	int ToFindMenuId = -1;
    	
    	for (int i = 0; i < mMenu.size(); i++) {
			MenuItem item = mMenu.getItem(i);
			
			if (item.isVisible() == true && item.isEnabled() == true) {
				ToFindMenuId = item.getItemId();
				
				break;
			}
		}

    	View v = findViewById(ToFindMenuId);
    	
        if (v != null) {
            // An item wrapped in a frame is focused through its enclosing layout
        	ViewParent parentView = v.getParent();
        	if (parentView instanceof FrameLayout) {
				v = (ViewGroup) parentView.getParent();	
				
				// The grandparent is used only when it is a LinearLayout; otherwise the frame
				// itself takes focus.
				if (v instanceof LinearLayout == false) {
					v = (ViewGroup) parentView;
				}
			}

            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
        }
        return v;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The engine view sees every key first, whatever happens below.
        mLordedorOfficeView.onKeyDown(keyCode, event);
        // Tab and any Alt combination leave full screen and show the bars so the keyboard can
        // reach them.
        if (keyCode == KeyEvent.KEYCODE_TAB) {
            fullScreener.setFullScreen(false);
            fullScreener.show();
        }
        if (event.isAltPressed()) {
            fullScreener.setFullScreen(false);
            fullScreener.show();
            if (event.getKeyCode() == KeyEvent.KEYCODE_A) {
                View v = getFirstVisiableMenuItemInActionBar();
                if (v != null) {
                    v.requestFocus();
                }
            }
        }
        // Enter acts like a single tap on the document and is always consumed.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
        	if (mLordedorOfficeView.isFlingStopped()) {
            	return true;
            }
        	
        	if (!isFindPanelVisible() && mSearchMenuItem != null && !mSearchMenuItem.isActionViewExpanded()) {
        		fullScreener.toggle();
            }
        	
            return true;
        } else if (event != null) {
            return super.onKeyDown(keyCode, event);
        } else {
            return true;
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
        if (Constants.DEBUG) {
            Log.d(TAG, "onStart");
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (Constants.DEBUG) {
            Log.d(TAG, "onRestart");
        }
    }

    @Override
    public void onResume() {
        isPauseState = false;
        
        if (mHncActivityListener != null) {
            mHncActivityListener.onResume();
        }
        
        super.onResume();
        // Once the document is open, any loading or pagination dialog still showing is removed.
        if (mResult == 0) {
            removeDialog(DIALOG_LOADING_DOCUMENT);
            mLoadingProgressDialog = null;
            
            if (mLordedorOfficeView != null) {
            	mLordedorOfficeView.dismissPaginationDialog();
            }
        }
        if (Constants.DEBUG) {
            Log.d(TAG, "onResume");
        }

        if (DeviceUtils.isSbeamSupported()) {
            mSbeamObserver.register();
            // If the beam setting changed while the activity was paused, the observer is triggered
            // by hand to catch up.
            if (mSbeamHelper.sbeamOn != mSbeamHelper.isSbeamOn()) {
                mSbeamObserver.onChange(true);
            }
        }

        Window window = getWindow();
        if (null == window) {
            return;
        }

        View decorView = window.getDecorView();

        if (null == decorView) {
            return;
        } else {
            // Resets the decor view's system UI flags to 0 on every resume.
            decorView.setSystemUiVisibility(0);
        }
    }

    @Override
    public void onPause() {
        isPauseState = true;

        cancelToast();
        
        if (mHncActivityListener != null) {
            mHncActivityListener.onPause();
        }
        
        super.onPause();
        if (Constants.DEBUG) {
            Log.d(TAG, "onPause");
        }

        if (DeviceUtils.isSbeamSupported()) {
            mSbeamObserver.unregister();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        
        cancelToast();
        
        if (Constants.DEBUG) {
            Log.d(TAG, "onStop");
        }
    }

    public boolean isOnPause() {
        return isPauseState;
    }

    @Override
    public void onDestroy() {
        cancelToast();
        if (mHncActivityListener != null) {
            mHncActivityListener.onDestroy();
        }
        
        // The thumbnail is saved before the close starts below, while the view still holds the
        // open document.
        if (mResult == 0) {
        	if (getResources().getBoolean(R.bool.build_config_enable_tf_thumbnail)) {
                saveSeltatecThumbnail();
            }
        }

        // A cancelled AsyncTask does not run onPostExecute, so the wake lock taken in onPreExecute
        // is released here.
        if (mFileOpenTask != null && mFileOpenTask.getStatus() == AsyncTask.Status.RUNNING) {
            mFileOpenTask.cancel(true);
            mFileOpenTask = null;
            DisplayUtils.releaseWakeLock(mWakeLock);
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.unregisterOnSharedPreferenceChangeListener(mPreferenceChangeListener);
        mPreferenceChangeListener = null;

        // When the engine was handed to a new instance nothing is closed. Otherwise the close runs
        // on a background thread, unless debug mode is on.
        if (mEngineRetained == false) {
            if (mResult == 0) {
                // The position is read before startCloseFile, because closeFile nulls
                // mLordedorOfficeView and mHistory.
                float position = mLordedorOfficeView.getPosition();
                mHistory.addFilePosition(mPath, position);
            }
            startCloseFile();
        }

        if (mDialog != null) {
            mDialog = null;
        }
        
        super.onDestroy();
        if (Constants.DEBUG) {
            Log.d(TAG, "onDestroy");
        }        
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        if (Constants.DEBUG) {
            Log.d(TAG, "onRetainNonConfigurationInstance");
        }

        // Only an open document is retained; returning null makes the next instance open the file
        // from the start.
        if (mResult == 0) {
            KeepedInfo info = new KeepedInfo();
            info.engine = mLordedorOfficeView.keepEngine();
            info.history = mHistory;
            info.title = mPathForTitle;
            info.path = mPath;
            info.isLocalFile = mIsLocalFile;
            info.password = mPassword;
            info.tempFile = mTempFile;
            mEngineRetained = true;
            return info;
        }
        return null;
    }

    /**
     * Debug mode opens synchronously on the main thread; otherwise AsyncFileOpenTask runs the
     * open.
     */
    protected void startOpenFile() {
        if (ENABLE_DEBUG) {
            syncOpenFile();
        } else {
            asyncOpenFile();
        }
    }

    /**
     * Non-null while an open task is pending; cleared in onPostExecute, or in onDestroy when the
     * task is cancelled.
     */
    AsyncTask<?, ?, ?> mFileOpenTask = null;

    AsyncTask<?, ?, ?> mFileCloseTask = null;

    protected void startCloseFile() {
        if (ENABLE_DEBUG) {
            closeFile();
        } else {
            asyncCloseFile();
        }
    };

    protected void asyncOpenFile() {
        // The task is kept so onDestroy can cancel it and onBackPressed can ignore back while it
        // runs.
        mFileOpenTask = new AsyncFileOpenTask().execute();
    }

    protected void asyncCloseFile() {
        // The thread is not tracked, so nothing waits for or cancels the close.
        new Thread(new Runnable() {
            public void run() {
                closeFile();
            }
        }).start();
    }

    /**
     * The open runs 200 ms later from the main-thread handler, after the loading dialog has been
     * requested. task is null, so openFile makes no cancel checks and sends no install messages.
     */
    protected void syncOpenFile() {
        showDialog(DIALOG_LOADING_DOCUMENT);
        mHandler.postDelayed(new Runnable() {
            public void run() {
                DisplayUtils.acquireWakeLock(mWakeLock);
                mResult = openFile(null);
                dismissDialog(DIALOG_LOADING_DOCUMENT);
                mLoadingProgressDialog = null;
                updateOpenResult();
                DisplayUtils.releaseWakeLock(mWakeLock);
            }
        }, 200);
    }

    /**
     * The native library is loaded before the dialog appears; setupViews runs only when the dialog
     * is dismissed.
     */
    protected void waitForDebugger() {
        LordedorOfficeEngine.loadJni();
        showDialog(DIALOG_WAIT_FOR_DEBUGGER);
    }

    /**
     * Prepares and opens the document and returns the engine's result code, or 1 when the task was
     * cancelled. Setup runs only while mPath is null, so a retry from the password dialog goes
     * straight to the open. task is null on the synchronous path, which turns off cancel checks
     * and install messages.
     */
    protected synchronized int openFile(AsyncFileOpenTask task) {
        Resources resources = getResources();
        File filesDir = getFilesDir();

        if (mPath == null) {
            try {
                if (task != null && task.isCancelled() == true) {
                    return 1;
                }

                // The timestamp resource is read once to decide whether app data must be
                // installed, then reopened from the start for the install because the check has
                // consumed the stream.
                InputStream tsIn = resources.openRawResource(R.raw.hancomviewer_timestamp);
                if (LordedorOfficeEngine.needAppDataUpdate(tsIn, filesDir)) {
                    if (task != null) {
                        task.sendMessage(MSG_INSTALL_APPDATA_STARTED);
                    }
                    if (Constants.DEBUG) {
                        Log.d(TAG, "install app data");
                    }

                    tsIn.close();
                    tsIn = resources.openRawResource(R.raw.hancomviewer_timestamp);
                    LordedorOfficeEngine.installAppData(this, null, tsIn, filesDir);
                    if (task != null) {
                        task.sendMessage(MSG_INSTALL_APPDATA_DONE);
                    }
                }
                tsIn.close();

                // Cancellation is checked between the long steps: after the install, after the
                // engine starts, and for each chunk of a copy.
                if (task != null && task.isCancelled() == true) {
                    return 1;
                }

                LordedorOfficeEngine.start(filesDir);

                if (task != null && task.isCancelled() == true) {
                    return 1;
                }

                Intent intent = getIntent();
                Uri uri = intent.getData();
                if (uri != null) {
                    // A file URI opens in place and may carry an integer offset extra as its start
                    // position.
                    if (uri.getScheme().equals("file")) {
                        mPath = uri.getPath();
                        mPathForTitle = new File(mPath).getName();

                        if (intent.hasExtra("offset")) {
                            mInitialPositionFromIntent = intent.getIntExtra("offset", -1);
                        }
                    } else {
                        File tmpDir = new File(filesDir, "hnc/tmp");
                        File tmpFile = File.createTempFile(uri.toString().replace('/', '.') + "-",
                                        getSuffix(), tmpDir);

                        InputStream in = getContentResolver().openInputStream(uri);
                        OutputStream out = new FileOutputStream(tmpFile);

                        // Copies in 8 KB chunks; a cancel closes both streams and leaves the
                        // partial copy.
                        byte[] buf = new byte[8192];

                        int readed = in.read(buf);
                        while (readed > 0) {
                            if (task != null && task.isCancelled() == true) {
                                in.close();
                                out.close();
                                return 1;
                            }
                            out.write(buf, 0, readed);
                            readed = in.read(buf);
                        }
                        in.close();
                        out.close();

                        // A copied document has no file name to show, so the title falls back to
                        // the app name, and it counts as not local.
                        mPathForTitle = null;
                        mPath = tmpFile.getAbsolutePath();
                        mIsLocalFile = false;
                    }
                }
            } catch (IOException e) {
                // Failures are logged and swallowed, and the method still goes on to the open with
                // whatever mPath holds.
                Log.w(TAG, "openFile", e);
                if (Constants.DEBUG) {
                    Log.d(TAG, Log.getStackTraceString(e));
                }
            } catch (Exception e) {
                if (Constants.DEBUG) {
                    Log.d(TAG, "openFile: " + Log.getStackTraceString(e));
                }
            }
        }

        if (DeviceUtils.isSbeamSupported()) {
            setSBeamUris();
        }

        if (task != null && task.isCancelled() == true) {
            return 1;
        }

        // The document starts where the intent's "offset" says, else where it was left; the view
        // keeps the position until its pagination ends.
        if (mPath != null) {
            mLordedorOfficeView.setPosition(mInitialPositionFromIntent >= 0
                    ? mInitialPositionFromIntent : mHistory.getFilePosition(mPath));
        }

        // With DRM enabled, openDrmFile may replace mPath with a decrypted copy before opening.
        if (getResources().getBoolean(R.bool.build_config_enable_drm)) {
            return openDrmFile(task);
        } else {
        	return mLordedorOfficeView.open(mPath, mPassword);
        }
    }

    private synchronized int closeFile() {
        // Order matters: history first, then the view, then the engine itself. References are
        // nulled afterwards so nothing reuses them. Both this and openFile hold the activity's
        // lock, so a close waits for an open still running on its worker.
        mHistory.close();
        mLordedorOfficeView.close();
        mLordedorOfficeView.destroy();
        LordedorOfficeEngine.finish();

        mLordedorOfficeView = null;
        mPath = null;
        mHistory = null;

        // mTempFile is set only by openDrmFile or by a restored KeepedInfo; a failed delete is
        // ignored.
        if (mTempFile != null) {
            try {
                mTempFile.delete();
            } catch (Exception e) {
            }
        }

        return 0;
    }

    /**
     * Only a DRM file with a logged-in handler is decrypted. Any other path, or none, goes straight
     * to the engine as given.
     */
    protected int openDrmFile(AsyncFileOpenTask task) {
        DRMHandler drmHandler = getDrmHandler();

        if (mPath != null && drmHandler.isDRMFile(mPath) && drmHandler.isLoggedIn()) {
            DRMFile drmFile = null;

            try {
                drmFile = drmHandler.createDRMFile(mPath);

                File filesDir = getFilesDir();
                File tmpDir = new File(filesDir, "hnc/tmp");
                // The copy goes to hnc/tmp with the original path's dots-for-slashes form as
                // prefix and its extension as suffix, so /sd/a.hwp becomes .sd.a.hwp-<random>.hwp.
                mTempFile = File.createTempFile(mPath.replace('/', '.') + "-",
                        getSuffix(mPath), tmpDir);
                // From here mPath names the copy, so the engine and every later use of mPath see
                // the decrypted file.
                mPath = mTempFile.getCanonicalPath();

                drmFile.decryptTo(mPath);
                // The open count is decreased only after decryption succeeds.
                drmFile.decreaseOpenCount();
            } catch (DRMException e) {
                if (Constants.DEBUG) {
                    e.printStackTrace();
                    Log.d(TAG, "DRM open exception: " + e);
                }
                // A DRM failure returns code 100 without opening. An IOException is only logged,
                // and the open below still runs.
                return ERROR_DRM_OPEN_EXCEPTION;
            } catch (IOException e) {
                if (Constants.DEBUG) {
                    e.printStackTrace();
                }
            }
        }

        return mLordedorOfficeView.open(mPath, mPassword);
    }

    /**
     * Routes the open result on the main thread. Success shows the view and title and calls
     * onOpenFile. On failure the code goes to the SDK listener when isSdkErrorHandling is set, and
     * otherwise to the password dialog or an error dialog.
     */
    protected void updateOpenResult() {
        if (mResult == 0) {
            updateContentView();
            updateTitle();
            onOpenFile();
        } else {
            if (Constants.DEBUG) {
                Log.d(TAG, "error code: " + mResult);
            }

            if (isSdkErrorHandling) {
                removeDialog(DIALOG_LOADING_DOCUMENT);
                mLoadingProgressDialog = null;

                if (mLordedorOfficeView != null) {
                    mLordedorOfficeView.dismissPaginationDialog();
                }

                if (mErrorListener != null) {
                    mErrorListener.onErrorCode(mResult);
                }
            } else {
                // Code 11 with no password yet asks for one: the OK button starts disabled until
                // text is typed, and the loading dialog stays up. Code 11 after a password was
                // given falls through to the wrong-password message.
                if (mPassword == null && mResult == 11) {
                    showDialog(DIALOG_PASSWORD);
                    if (mDialog.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
                        mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    }
                    return;
                } else {
                    removeDialog(DIALOG_LOADING_DOCUMENT);
                    mLoadingProgressDialog = null;
                    
                    if (mLordedorOfficeView != null) {
                    	mLordedorOfficeView.dismissPaginationDialog();
                    }
                    
                    String dlgMsgPrefix = getResources().getString(R.string.lordedor_viewer_cant_open_file);
                    int resId;
                    // Each known code picks a message shown after the cannot-open prefix. Codes 9
                    // and 10 share the DRM message, and 6 and 11 share the wrong-password one.
                    if (mResult == 2) {
                        resId = R.string.lordedor_viewer_file_not_found;
                    } else if (mResult == 3) {
                        resId = R.string.lordedor_viewer_read_error;
                    } else if (mResult == 4) {
                        resId = R.string.lordedor_viewer_unknown_format;
                    } else if (mResult == 6) {
                        resId = R.string.lordedor_viewer_wrong_password;
                    } else if (mResult == 8) {
                        resId = R.string.lordedor_viewer_has_digital_signature;
                    } else if (mResult == 9) {
                        resId = R.string.lordedor_viewer_has_drm;
                    } else if (mResult == 10) {
                        resId = R.string.lordedor_viewer_has_drm;
                    } else if (mResult == 11) {
                        resId = R.string.lordedor_viewer_wrong_password;
                    } else if (mResult == 12) {
                        resId = R.string.lordedor_viewer_hwpml_is_not_supported;
                    } else if (mResult == ERROR_DRM_OPEN_EXCEPTION) {
                        resId = R.string.lordedor_viewer_drm_open_exception;
                    } else if (mResult == ERROR_DRM_OPEN_COUNT_EXCEEDED) {
                        resId = R.string.lordedor_viewer_drm_open_count_exceeded;
                    } else if (mResult == ERROR_DRM_PRINT_COUNT_EXCEEDED) {
                        resId = R.string.lordedor_viewer_drm_print_count_exceeded;
                    } else if (mResult == ERROR_DRM_LICENSE_EXPIRED) {
                        resId = R.string.lordedor_viewer_drm_license_expired;
                    } else {
                        // Unknown codes show a message with no prefix, chosen by whether
                        // isNaskaDRMFile finds its header at the start of the file.
                        dlgMsgPrefix = "";

                        resId = isNaskaDRMFile(mPath)?R.string.msg_secured_document_not_supported:R.string.msg_invalid_format;
                    }

                    LordedorOfficeViewerUtils.showErrorDlg(this, dlgMsgPrefix + this.getResources().getString(resId),
                    		this);
                    
                    return;
                }
            }
        }

        return;
    }
    

    /**
     * Reads as many bytes as the marker string has characters from the start of the file, decodes
     * them with the default charset and compares them to the marker. Any exception, such as a
     * missing file or a null path, gives false.
     */
    private boolean isNaskaDRMFile(String filePath) {
    	FileInputStream  fin = null;    	
    	boolean bResult = false;
    	try{
    		fin = new FileInputStream(filePath);
    		String strComparison = new String("<## NASCA DRM FILE");
    		byte[] compBuffer = new byte[strComparison.length()];
    		fin.read(compBuffer, 0, strComparison.length());
    		String strBuffer = new String(compBuffer);
    		int compResult = strComparison.compareTo(strBuffer);
    		if (compResult == 0 ){
    			bResult =  true;
    		}else{
    			bResult = false;
    		} 
    	}catch (Exception e){
    		e.printStackTrace();
    		bResult = false;
    	}finally{
    		if(fin != null) {
    			try {
    				fin.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    	}
    	
    	return bResult;
    }
    
    /**
     * Inserts the engine view as the first child of the main layout, full width, top gravity and
     * weight 1, then drops the loading dialog. addView throws if the view already has a parent, so
     * it must run once per view.
     */
    protected void updateContentView() {
        if (Constants.DEBUG) {
            Log.d(TAG, "updateContentView");
        }

        LinearLayout layout = (LinearLayout) findViewById(R.id.lordedor_viewer);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP;
        params.weight = 1f;
        layout.addView(mLordedorOfficeView, 0, params);

        removeDialog(DIALOG_LOADING_DOCUMENT);
        mLoadingProgressDialog = null;
    }

    /**
     * Hook run after a successful open; empty here.
     */
    protected void onOpenFile() {
    }

    /**
     * The title goes to the layout's title bar text and, when the action bar is in use, to the
     * action bar as well.
     */
    protected void updateTitle() {
        String title;
        if (mPathForTitle != null) {
            title = mPathForTitle;
        } else {
            title = getString(R.string.app_name);
        }
        
        TextView titleBar = (TextView) findViewById(R.id.lordedor_viewer_title_bar);
        titleBar.setText(title);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                && getResources().getBoolean(R.bool.build_config_enable_actionbar)) {
            getActionBar().setDisplayShowTitleEnabled(true);
            getActionBar().setTitle(title);
        }
    }

    protected void onShowTopPanel() {
    }

    /**
     * position is a fraction of the document, so with the 100000 maximum a position of 0.4 sets
     * progress to 40000.
     */
    protected void updateSeekBar() {
        if (mLordedorOfficeView != null) {
            float position = mLordedorOfficeView.getPosition();
            int progress = (int) (mSeekBar.getMax() * position);
            mSeekBar.setProgress(progress);
        }
    }


    /**
     * Does nothing once the view is gone, for example after closeFile.
     */
    protected void updateCurrentPageText() {
        if (mLordedorOfficeView != null) {
            int currentPage = mLordedorOfficeView.getCurrentPage();
            int totalPage = mLordedorOfficeView.getNumberOfPages();
            String text = getCurrentPageString(currentPage, totalPage);
            mCurrentPage.setText(text);
        }
    }

    protected void updateBottomPanel() {
        updateSeekBar();
        updateCurrentPageText();
    }

    /**
     * current is zero-based and shown one-based, so page 0 of 12 reads 1/12. In right-to-left
     * layouts the numbers swap to 12/1 and are formatted with Locale.US, which gives ASCII digits.
     */
    protected String getCurrentPageString(int current, int total) {
        String pageText;
        if (mIsRTL) {
            pageText = String.format(Locale.US, "%d/%d", total, (current + 1));
        } else {
            pageText = String.format("%d/%d", (current + 1), total);
        }
        return pageText;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            // OK stores the typed text in mPassword and calls startOpenFile again. Cancel, or any
            // other cancel of the dialog, finishes the activity.
            case DIALOG_PASSWORD: {
                LayoutInflater inflater = LayoutInflater.from(this);
                final View view = inflater.inflate(R.layout.lordedor_viewer_password_dialog, null);
                final EditText edit = (EditText) view
                        .findViewById(R.id.lordedor_viewer_password_dialog_edit);

                showSoftInputDelayed(edit);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.password);
                builder.setView(view);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        TextView text = (TextView) view
                                .findViewById(R.id.lordedor_viewer_password_dialog_edit);
                        mPassword = text.getText().toString();
                        startOpenFile();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    public void onCancel(DialogInterface arg0) {
                        finish();
                    }
                });
                // OK is enabled only while the field holds at least one character.
                edit.addTextChangedListener(new TextWatcher() {

                    public void afterTextChanged(Editable s) {
                        if (edit.getText() != null) {
                            if (edit.getText().toString() != null
                                    && !edit.getText().toString().equals("")) {
                                mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                            } else {
                                mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                            }
                        } else {
                            mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                        }
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                });
                mDialog = builder.create();

                return mDialog;
            }

            case DIALOG_ZOOM:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.zoom);

                // In right-to-left layouts the percent sign comes first, as in %200, and otherwise
                // last, as in 200%.
                String[] ss = new String[ZOOM_VALUES.length];
                for (int i = 0; i < ZOOM_VALUES.length; i++) {
                    if (mIsRTL) {
                        ss[i] = "%" + String.format(Locale.US, "%d", ZOOM_VALUES[i]);
                    } else {
                        ss[i] = String.format("%d", ZOOM_VALUES[i]) + "%";
                    }
                }

                builder.setItems(ss, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        float scale = ((float) ZOOM_VALUES[which]) / 100;
                        mLordedorOfficeView.setScale(scale, true);
                    }
                });
                mDialog = builder.create();
                mDialog.getListView().setSelector(R.drawable.actionbar_item_bg);

                return mDialog;

            // Built on the first showDialog. onPrepareDialog starts the thread, and cancelling
            // through the button or the back key sets the thread's cancel flag.
            case DIALOG_SAVE_AS_PROGRESS:
                mSaveAsProgressDialog = new ProgressDialog(this);
                mSaveAsProgressDialog.setTitle(R.string.lordedor_viewer_dialog_title_save_as_progress);
                mSaveAsProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mSaveAsProgressDialog.setMax(100);
                mSaveAsProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getText(R.string.cancel),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                mSaveAsProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        onSaveAsCanceled();
                    }
                });

                return mSaveAsProgressDialog;

            case DIALOG_WAIT_FOR_DEBUGGER:
                builder = new AlertDialog.Builder(this);
                builder.setTitle("Waiting for a debugger");
                builder.setNeutralButton("Continue", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                mDialog = builder.create();
                // Dismissing this dialog, through Continue or otherwise, is what builds the views
                // in debug mode.
                mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    public void onDismiss(DialogInterface dialog) {
                        setupViews();
                    }
                });

                return mDialog;

            // Indeterminate spinner the user cannot cancel.
            case DIALOG_INSTALL_PROGRESS:
                ProgressDialog progressDialog = new ProgressDialog(this);
                String message = getString(R.string.lordedor_viewer_dialog_msg_install_appdata);
                progressDialog.setMessage(message);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);

                return progressDialog;

            case DIALOG_LOADING_DOCUMENT:
                mLoadingProgressDialog = new ProgressDialog(this);
                mLoadingProgressDialog.setMessage(
                        getString(R.string.lordedor_viewer_dialog_msg_loading_document));
                mLoadingProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mLoadingProgressDialog.setIndeterminate(true);
                mLoadingProgressDialog.setCancelable(false);
                
                // When the loading dialog goes away, full screen is turned on if the preference
                // asks for it and it is not already on.
                mLoadingProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						if (sharedPrefs.getBoolean("lordedor_viewer_use_fullscreen", false) == true) {
							if (fullScreener != null) {
								if (fullScreener.isFullScreen() == false) {
									fullScreener.setFullScreen(true);
								}
							}
		                }
					}
				});
                
                return mLoadingProgressDialog;
        }
        return null;
    }

    /**
     * onPrepareDialog runs on every showDialog, so each show of the save-as dialog starts
     * mSaveAsThread if one is pending.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch(id) {
            case DIALOG_SAVE_AS_PROGRESS:
                onSaveAsShowed();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        mMenu = menu;
     
        // Extra actions can come from the launch intent: a collection action always in the bar and
        // an edit action kept in the overflow, each added only if isLaunchableIntent accepts it.
        if (getIntent().getBooleanExtra("add_collection_menu", false)) {
            Intent collectionIntent = (Intent) getIntent().getExtras().get("collection_menu_intent");
            addExtraActionMenu(menu, R.id.menu_extra_action_1, MenuItem.SHOW_AS_ACTION_ALWAYS, collectionIntent);
        }

        if (getIntent().getBooleanExtra("add_edit_menu", false)) {
            Intent editIntent = (Intent) getIntent().getParcelableExtra("edit_menu_intent");
            addExtraActionMenu(menu, R.id.menu_extra_action_2, MenuItem.SHOW_AS_ACTION_NEVER, editIntent);
        }

        getMenuInflater().inflate(R.menu.menu_lordedor_office, menu);

        // In SDK mode the share item follows the action controller's share visibility.
        if (isSDKMode() && !getActionController().isShareVisible()) {
            menu.findItem(R.id.lordedor_viewer_menu_send).setVisible(false);
        }

        // Preview mode shows only the attachment item, pinned to the bar on API 11 and later, and
        // hides the default group.
        if (mIsPreviewMode) {
            Log.d(TAG, "PreviewMode");
            menu.findItem(R.id.lordedor_viewer_menu_content_attachment).setVisible(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                menu.findItem(R.id.lordedor_viewer_menu_content_attachment).setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            menu.setGroupVisible(R.id.menu_default_group, false);
        } else {
            if (mIsLocalFile) {
                menu.findItem(R.id.lordedor_viewer_menu_save_as).setVisible(false);
            }

            // Save-as, properties and find stay hidden for any file source; searching goes through
            // the action-bar search view set up below.
            menu.findItem(R.id.lordedor_viewer_menu_save_as).setVisible(false);
            menu.findItem(R.id.lordedor_viewer_menu_properties).setVisible(false);
            menu.findItem(R.id.lordedor_viewer_menu_find).setVisible(false);
            
            if (getResources().getBoolean(R.bool.build_config_enable_actionbar)) {
            	
                mSearchMenuItem = menu.findItem(R.id.lordedor_viewer_menu_search);
                mSearchMenuItem.setVisible(true);
                // Expanding search hides the other actions and shows previous and next. Collapsing
                // restores them under the same share and print rules used elsewhere in this method
                // and cancels any find in progress.
                mSearchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                	
                	@Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                		mIsSearchMode = true;
                		fullScreener.setSearchMode(true);
                		getActionBar().setIcon(R.drawable.actionbar_homebutton_shape);
	                    // SearchView가 Expand될 때 처리
	                    menu.findItem(R.id.lordedor_viewer_menu_search_prev).setVisible(true);
	                    menu.findItem(R.id.lordedor_viewer_menu_search_next).setVisible(true);
	                    menu.findItem(R.id.lordedor_viewer_menu_send).setVisible(false);
	                    menu.findItem(R.id.lordedor_viewer_menu_zoom).setVisible(false);
	                    menu.findItem(R.id.lordedor_viewer_menu_print).setVisible(false);
	                    menu.findItem(R.id.lordedor_viewer_menu_preference).setVisible(false);
	                    menu.findItem(R.id.lordedor_viewer_menu_about).setVisible(false);
	                    MenuItem menuItem1 = menu.findItem(R.id.menu_extra_action_1);
	                    if (menuItem1 != null) {
	                        menuItem1.setVisible(false);
	                    }
	                    return true;
                    }
                    
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                    	mIsSearchMode = false;
                    	fullScreener.setSearchMode(false);
                    	getActionBar().setIcon(R.drawable.ic_launcher);
	                    // SearchView가 Collapse될 때 처리
	                    menu.findItem(R.id.lordedor_viewer_menu_search_prev).setVisible(false);
	                    menu.findItem(R.id.lordedor_viewer_menu_search_next).setVisible(false);
	                    if (isSDKMode() && !getActionController().isShareVisible()) {
	                        menu.findItem(R.id.lordedor_viewer_menu_send).setVisible(false);
	                    } else {
	                        menu.findItem(R.id.lordedor_viewer_menu_send).setVisible(true);
	                    }
	                    menu.findItem(R.id.lordedor_viewer_menu_zoom).setVisible(true);
	                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && menu.findItem(R.id.lordedor_viewer_menu_print) != null) {
	                        menu.findItem(R.id.lordedor_viewer_menu_print).setVisible(true);
	                    }
	                    menu.findItem(R.id.lordedor_viewer_menu_preference).setVisible(true);
	                    menu.findItem(R.id.lordedor_viewer_menu_about).setVisible(true);
	                    MenuItem menuItem1 = menu.findItem(R.id.menu_extra_action_1);
	                    if (menuItem1 != null) {
	                        menuItem1.setVisible(true);
	                    }
	                    
	                    findCancel();
	                    
	                    return true;
                    }
                });
                
                mSearchView = (SearchView) mSearchMenuItem.getActionView();
                SearchViewUtil.setupSearchView(this, mSearchView);
                // A missing hint string is tolerated only when debug flags are on; otherwise the
                // exception propagates.
                try {
                    mSearchView.setQueryHint(getString(R.string.search));
                } catch (Resources.NotFoundException e) {
                    if (!DebugFlags.isEnabled()) {
                        throw e;
                    }
                }
                mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    public boolean onQueryTextSubmit(String query) {
                        findNext();
                        mSearchView.clearFocus();
                        return true;
                    }

                    // Previous and next are enabled only while the query has text, which matches
                    // the empty-text check in findPrev and findNext.
                    public boolean onQueryTextChange(String newText) {
                        if (newText == null || newText.length() == 0) {
                            SearchViewUtil.setMenuItemEnabled(menu.findItem(R.id.lordedor_viewer_menu_search_prev), false);
                            SearchViewUtil.setMenuItemEnabled(menu.findItem(R.id.lordedor_viewer_menu_search_next), false);
                        } else {
                            SearchViewUtil.setMenuItemEnabled(menu.findItem(R.id.lordedor_viewer_menu_search_prev), true);
                            SearchViewUtil.setMenuItemEnabled(menu.findItem(R.id.lordedor_viewer_menu_search_next), true);
                        }
                        return true;
                    }
                });
                menu.findItem(R.id.lordedor_viewer_menu_search_prev).setVisible(false);
                menu.findItem(R.id.lordedor_viewer_menu_search_next).setVisible(false);
            }
            
            // Add-bookmark stays visible only when the build flag is on and the file is local.
            if (!getResources().getBoolean(R.bool.build_config_enable_add_bookmark)) {
                menu.findItem(R.id.lordedor_viewer_menu_add_bookmark).setVisible(false);
            }
            if (!mIsLocalFile) {
                menu.findItem(R.id.lordedor_viewer_menu_add_bookmark).setVisible(false);
            }
            if (getResources().getBoolean(R.bool.build_config_enable_about)) {
                menu.findItem(R.id.lordedor_viewer_menu_about).setVisible(true);
            }
            
            // Print is hidden below API 19.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && menu.findItem(R.id.lordedor_viewer_menu_print) != null) {
                menu.findItem(R.id.lordedor_viewer_menu_print).setVisible(false);
            }
            if (SamsungUtils.isKnoxMode(this)) {
                MenuItem item = menu.findItem(R.id.lordedor_viewer_menu_print);
                item.setEnabled(false);
                
                SearchViewUtil.setMenuItemEnabled(item, false);
            }
        }
        
        return true;
    }

    /**
     * Decides whether an intent from the caller may be started. It first strips the read and write
     * URI grant flags and the selector from the passed intent itself, so the caller's object
     * changes. It then returns false when nothing resolves, when any match lacks activity info, or
     * when any match is a non-exported activity of this package.
     */
    private boolean isLaunchableIntent(Intent intent) {
        intent.setFlags(intent.getFlags()
                & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        intent.setSelector(null);
        List<ResolveInfo> targets = getPackageManager().queryIntentActivities(intent, 0);
        if (targets == null || targets.isEmpty()) {
            return false;
        }
        for (ResolveInfo target : targets) {
            ActivityInfo ai = target.activityInfo;
            if (ai == null || (!ai.exported && getPackageName().equals(ai.packageName))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Takes its label and icon from the first activity in this package that handles the same
     * action, while the item keeps the original intent. The click listener finishes this activity
     * and returns false, so the platform still launches the item's intent.
     */
    private void addExtraActionMenu(Menu menu, int groupId, int showAsAction, Intent intent) {

        if (intent == null || !isLaunchableIntent(intent)) {
            return;
        }

        String action = intent.getAction();
        Intent intentToCheck = new Intent(action);
        intentToCheck.setPackage(getPackageName());
        PackageManager pm = getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(intentToCheck, 0);
        Drawable icon;
        // If no activity in this package matches, no item is added.
        if (list.size() > 0) {
            ResolveInfo info = list.get(0);
            icon = info.activityInfo.loadIcon(pm);
            MenuItem menuItem = menu.add(Menu.NONE, groupId, 0, (String) info.activityInfo.loadLabel(pm));
            menuItem.setShowAsAction(showAsAction);
            menuItem.setIcon(icon);
            menuItem.setIntent(intent);
            menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                public boolean onMenuItemClick(MenuItem item) {
                    finish();
                    return false;
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.lordedor_viewer_menu_zoom_out) {
            float originalScale = mLordedorOfficeView.getScale();
            // Zoom moves in steps of 0.25 within 0.5 to 5.0. Zoom out acts only from 0.75 up, so
            // 0.75 becomes 0.5, and zoom in acts only up to 4.75, so 4.75 becomes 5.0.
            if (originalScale >= 0.75f) {
                mLordedorOfficeView.setScale(originalScale - 0.25f);
            }
            return true;
        } else if (id == R.id.lordedor_viewer_menu_zoom_in) {
            float originalScale = mLordedorOfficeView.getScale();
            if (originalScale <= 4.75f) {
                mLordedorOfficeView.setScale(originalScale + 0.25f);
            }
            return true;
        } else if (id == R.id.lordedor_viewer_menu_search_prev) {
            mSearchView.clearFocus();
            findPrev();
            return true;
        } else if (id == R.id.lordedor_viewer_menu_search_next) {
            mSearchView.clearFocus();
            findNext();
            return true;
        } else if (id == R.id.lordedor_viewer_menu_zoom) {
            showDialog(DIALOG_ZOOM);
            return true;
        } else if (id == R.id.lordedor_viewer_menu_add_bookmark) {
            if (mIsLocalFile) {
                addBookmark();
            }
            return true;
        } else if (id == R.id.lordedor_viewer_menu_print) {
            print();
        } else if (id == R.id.lordedor_viewer_menu_send) {
            sendFile();
            return true;
        } else if (id == R.id.lordedor_viewer_menu_save_as) {
            saveAsFile();
            return true;
        } else if (id == R.id.lordedor_viewer_menu_preference) {
            showPreferences();
            return true;
        } else if (id == R.id.lordedor_viewer_menu_properties) {
            showProperties();
            return true;
        } else if (id == R.id.lordedor_viewer_menu_help) {
            goHelp();
        } else if (id == R.id.lordedor_viewer_menu_about) {
            showAbout();
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
    	} else if (id == R.id.lordedor_viewer_menu_content_attachment) {
            setResult(RESULT_OK, getIntent());
            finish();
            return true;
    	}
        return false;
    }

    private void goHelp() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Only the language part of the default locale is checked; ko picks the Korean help
        // address.
        String countrycode = Locale.getDefault().getLanguage();
        if (countrycode.equals("ko")) {
            intent.setData(Uri.parse(getString(R.string.url_help_ko)));
        } else {
            intent.setData(Uri.parse(getString(R.string.url_help)));
        }
        startActivity(intent);
    }

    /**
     * Wires the find panel's field and buttons; the search action or Enter in the field searches
     * forward and hides the keyboard.
     */
    private void setupFindPanel() {
        mFindPanel = (LinearLayout) findViewById(R.id.lordedor_viewer_find_panel);
        mFindEditText = (EditText) findViewById(R.id.lordedor_viewer_edit_find);
        mFindEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView view, int idAction, KeyEvent event) {
                // IME_MASK_ACTION isolates the action bits from any option flags before the
                // comparison with SEARCH.
                if ((idAction & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_SEARCH) {
                    findNext();
                    hideSoftInput(view);
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    findNext();
                    hideSoftInput(view);
                    return true;
                }

                return false;
            }
        });

        showSoftInputDelayed(mFindEditText);

        mFindPrevButton = (ImageButton) findViewById(R.id.lordedor_viewer_button_find_prev);
        mFindPrevButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                findPrev();
            }
        });
        mFindNextButton = (ImageButton) findViewById(R.id.lordedor_viewer_button_find_next);
        mFindNextButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                findNext();
            }
        });
        mFindCancelButton = (ImageButton) findViewById(R.id.lordedor_viewer_button_find_finish);
        mFindCancelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                findCancel();
            }
        });
    }

    /**
     * Replaces the view's focus listener; each time the view gains focus, the keyboard is shown
     * 400 ms later.
     */
    private void showSoftInputDelayed(View view) {
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(final View focusedView, boolean hasFocus) {
                if (hasFocus) {
                    mHandler.postDelayed(new Runnable() {

                        public void run() {
                            showSoftInput(focusedView);
                        }
                    }, 400);
                }
            }
        });
    }

    private boolean isFindPanelVisible() {
        return (mFindPanel.getVisibility() == View.VISIBLE);
    }

    /**
     * Opening the find panel hides the top and bottom panels if they are shown.
     */
    private void showFindPanel() {
        mFindPanel.setVisibility(View.VISIBLE);
        mFindEditText.requestFocus();
        mFindEditText.selectAll();
        if (mIsPanelVisible) {
            toggleTopPanel();
            toggleBottomPanel();
        }
    }

    private void hideFindPanel() {
        mFindPanel.setVisibility(View.GONE);
    }

    /**
     * The print action gets the file name of mPath, which for a copied or decrypted document is
     * the temporary file's name.
     */
    private void print() {
        Log.d(TAG, "Printing!!");
        Bundle printBundle = new Bundle();
        printBundle.putString(KEY_DOCUMENT_NAME, new File(mPath).getName());
        new HwpPrintAction(this, mLordedorOfficeView).doIt(printBundle);
    }

    private void saveAsFile() {
    }

    /**
     * Offers two share forms: item 0 sends the original file and item 1 sends pages as images.
     */
    private void sendFile() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.share);
        builder.setItems(new String[]{
                        getResources().getString(R.string.original_file),
                        getResources().getString(R.string.image)},
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                sendOriginalFile();
                                break;

                            case 1:
                            	Log.d("TFLOG", "onClick sendAsImage() before log");
                                sendAsImage();
                                Log.d("TFLOG", "onClick sendAsImage() after log");
                                break;
                        }
                    }
                });

        AlertDialog dlg = builder.create();
        dlg.getListView().setSelector(R.drawable.actionbar_item_bg);
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
    }

    private void sendOriginalFile() {
        Intent sendIntent;
        Uri uri = getIntent().getData();
        File f = new File(uri.getPath());
        // Non-file URIs are always shared; a file URI is shared only when the file still exists,
        // and otherwise nothing happens.
        if (!"file".equals(uri.getScheme()) || f.exists()) {
            // A file is shared as a content URI from this app's provider with a read grant (a file
            // URI would end the app on Android 7 and later). Other URIs are shared unchanged.
            if ("file".equals(uri.getScheme())) {
            	Uri fUri = TFFileProvider.getUriForFile(this, FileProviderUtils.getAuthority(this), f);
            	sendIntent = IntentUtils.createSendIntent(this, fUri, f.getName());
            	sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            	try {
            		IntentUtils.startChooser(this, sendIntent);
                } catch (Exception e) {
                    Log.e("SEND", e.getMessage());
                    return;
                }
            } else {
            	// Other URIs are shared under mPathForTitle, which is null for copied content.
            	sendIntent = IntentUtils.createSendIntent(this, uri, mPathForTitle);
            	IntentUtils.startChooser(this, sendIntent);
            }
        }
    }

    /**
     * On API 11 and later the task runs on the thread-pool executor instead of the default serial
     * one.
     */
    private void sendAsPdf() {
        String filename = new File(mPath).getName();
        AsyncTask<Void, Integer, Void> sendAsPdfThread = new SendAsPdfTask(
                this, mLordedorOfficeView, filename);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	sendAsPdfThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
        	sendAsPdfThread.execute();
        }
    }

    private void sendAsImage() {
        ShareImagesDialog dlg = new ShareImagesDialog(this);
        dlg.optionsListener = new ShareImagesDialog.OptionsListener() {

            public void onOk(DialogInterface dialog, int imageNumbers, int imageQuality) {
            	Log.d("TFLOG", "sendAsImage onOk");
                // An image count of 1 selects multi-page output; quality 1 renders at 150 dpi and
                // any other value at 72.
                boolean isMultiPage = (imageNumbers == 1);

                int dpi = (imageQuality == 1) ? 150 : 72;
                String filename = new File(mPath).getName();
                SendAsImagesTask sendAsImagesThread = new SendAsImagesTask(
                        LordedorOfficeViewerActivity.this, mLordedorOfficeView, isMultiPage, dpi, filename);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                	sendAsImagesThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                	sendAsImagesThread.execute();
                }
            }
        };
        Log.d("TFLOG", "dlg.show()");
        dlg.show();
    }

    private void showProperties() {
    }

    private void showPreferences() {
        Intent intent = new Intent(this, HwpViewerPreferenceActivity.class);
        startActivity(intent);
    }


    private void showAbout() {
        Intent aboutIntent = IntentUtils.createAboutIntent(this);
        // The title extra holds the string resource id, not the text.
        aboutIntent.putExtra("title", R.string.tfhwp);
        startActivity(aboutIntent);
    }

    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Apart from a null check, the save-as result is ignored.
        if (requestCode == ACTIVITY_REQUEST_SAVE_AS) {
            if (data == null) {
                return;
            }

        } else if (requestCode == ACTIVITY_REQUEST_DRM_AGENT_CHECK) {
            // When the DRM agent returns, a logged-in handler leads to the loading dialog and the
            // open; otherwise a toast shows and the activity ends.
            DRMHandler drmHandler = getDrmHandler();
            if (drmHandler == null || !drmHandler.isLoggedIn()) {
                showToast(R.string.lordedor_viewer_drm_login_failed, Toast.LENGTH_SHORT);
                finish();
            } else {
                showDialog(DIALOG_LOADING_DOCUMENT);
                startOpenFile();
            }
        } else if (requestCode == REQUEST_ERROR_ACTIVITY) {
            finish();
        }
    }

    /**
     * Order matters. The thread must exist before showDialog, whose onPrepareDialog starts it. The
     * message is set afterwards because showDialog builds mSaveAsProgressDialog on first use.
     */
    private void saveAs(String srcPath, String destPath) {
        mSaveAsThread = new SaveAsThread(destPath, srcPath, mMessageHandler);
        showDialog(DIALOG_SAVE_AS_PROGRESS);

        File f = new File(srcPath);
        mSaveAsProgressDialog.setMessage(f.getName());
    }

    /**
     * Back closes, in order, a showing tracked dialog, the find panel and then the panels,
     * returning focus to the frame each time. Only after that does it leave the activity, and not
     * while an open task is running.
     */
    @Override
    public void onBackPressed() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
                
                if (mFrame != null) {
                    mFrame.requestFocus();
                }
                
                return;
            }
        }
        if (isFindPanelVisible()) {
            findCancel();
            
            if (mFrame != null) {
                mFrame.requestFocus();
            }
            
            return;
        }
        if (mIsPanelVisible) {
            toggleTopPanel();
            toggleBottomPanel();
            
            if (mFrame != null) {
                mFrame.requestFocus();
            }
            
            return;
        }
        if (mFileOpenTask == null) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onSearchRequested() {
        // The search key expands the action-bar search view instead of starting the system search,
        // and it is always consumed.
        if (mSearchMenuItem != null) {
            mSearchMenuItem.expandActionView();
        }
        
        return true;
    }
    
    /**
     * Searches with the action-bar query, so it needs the mSearchView set in onCreateOptionsMenu.
     * It differs from findNext only in passing true as the second argument to find, and no match
     * shows a toast.
     */
    private boolean findPrev() {
        boolean result = false;
        if (mLordedorOfficeView != null) {
            String text = mSearchView.getQuery().toString();
            if (text.length() > 0) {
                result = mLordedorOfficeView.find(text, true, false);
                showFindErrorToast(result);
            }
        }
        return result;
    }
    
    private boolean findNext() {
        boolean result = false;
        if (mLordedorOfficeView != null) {
            String text = mSearchView.getQuery().toString();
            if (text.length() > 0) {
                result = mLordedorOfficeView.find(text, false, false);
                showFindErrorToast(result);
            }
        }
        return result;
    }

    private void showFindErrorToast(boolean result) {
        if (!result) {
            showToast(R.string.msg_no_matches, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Clears the view's find state, hides the keyboard for the find field and hides the panel.
     */
    private void findCancel() {
        if (mLordedorOfficeView != null) {
            mLordedorOfficeView.findCancel();
        }
        hideSoftInput(mFindEditText);
        hideFindPanel();
    }

    @Deprecated
    private void fullscreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Deprecated
    private void unfullscreen() {
        // Passing 0 with FLAG_FULLSCREEN as the mask clears only that flag.
        getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Flips the top panel with a show or hide animation; showing calls onShowTopPanel first.
     */
    private void toggleTopPanel() 
    {
        ViewGroup topPanel = (ViewGroup) findViewById(R.id.lordedor_viewer_top_panel);
        
        if (topPanel.getVisibility() != View.VISIBLE) {
            onShowTopPanel();
            topPanel.startAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.lordedor_viewer_panel_show));
            topPanel.setVisibility(View.VISIBLE);
            mIsPanelVisible = true;
        } else {
            topPanel.startAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.lordedor_viewer_panel_hide));
            topPanel.setVisibility(View.GONE);
            mIsPanelVisible = false;
        }
    }

    /**
     * Showing the bottom panel first refreshes the seek bar and page label through
     * onShowBottomPanel.
     */
    private void toggleBottomPanel() {
        ViewGroup bottomPanel = (ViewGroup) findViewById(R.id.lordedor_viewer_bottom_panel);
        if (bottomPanel.getVisibility() != View.VISIBLE) {
            onShowBottomPanel();
            bottomPanel.startAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.lordedor_viewer_panel_show));
            bottomPanel.setVisibility(View.VISIBLE);
            mIsPanelVisible = true;
        } else {
            bottomPanel.startAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.lordedor_viewer_panel_hide));
            bottomPanel.setVisibility(View.GONE);
            mIsPanelVisible = false;
        }
    }


    @Override
    public ActionController createActionController() {
        return new LordedorViewerActionController(mActionbarManager);
    }


    @Override
    public StateUpdater createStateUpdater() {
        return null;
    }


    /**
     * These public setters forward to the engine view, so setupViews must have run and closeFile
     * must not have cleared it.
     */
    public void setZoomLimit(boolean zoomLimit) {
        mLordedorOfficeView.setZoomLimit(zoomLimit);
    }


    public void setShowPageToast(boolean show) {
        mLordedorOfficeView.setShowPageToast(show);
    }


    public void setShowZoomToast(boolean show) {
        mLordedorOfficeView.setShowZoomToast(show);
    }


    /**
     * -1 when the view is missing, for example after closeFile has cleared it.
     */
    public int getCurrentPage() {
        return mLordedorOfficeView != null ? mLordedorOfficeView.getCurrentPage() : -1;
    }


    public int getNumberOfPages() {
        return mLordedorOfficeView != null ? mLordedorOfficeView.getNumberOfPages() : -1;
    }


    public static interface IHwpErrorListener {
        public void onErrorCode(int errorCode);
    }
    
    /**
     * Position listener type for SDK callers; addOnPositionChangeListener passes it to
     * setOnPositionChangeListener, the same setter setupViews uses to keep the bottom panel
     * updated.
     */
    public static interface IPositionChangeListener extends LordedorOfficeEngineView.OnPositionChangeListener {
    }
    
    public void addOnPositionChangeListener(IPositionChangeListener listener) {
        mLordedorOfficeView.setOnPositionChangeListener(listener);
    }

    /**
     * Sets the listener that receives open error codes when SDK error handling is enabled.
     *
     * @param errorListener
     */
    public void setErrorListener(IHwpErrorListener errorListener) {
        mErrorListener = errorListener;
    }

    /**
     * Read by updateOpenResult each time a result arrives, so it must be set before the open
     * finishes to take effect.
     */
    public void setErrorHandling(boolean sdkErrorHandling) {
        isSdkErrorHandling = sdkErrorHandling;
    }

    public boolean isSdkErrorHandling() {
        return isSdkErrorHandling;
    }
    
}
