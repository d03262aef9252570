/*
 * Opens, shares and forgets local files for the file manager. Opening reads the extension to get a
 * file type and a MIME type. It then either starts the app's own launcher activity, hands hwpx and
 * hml files to an external editor package, or falls back to a system chooser. Where a content URI
 * is needed, the file is first copied into the temp directory and exposed through the file
 * provider. In-app opens are logged in the recent-files provider, and removeRecentFile prunes that
 * log by path.
 */
package com.tf.thinkdroid.manager.local;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import com.tf.base.DebugFlags;
import com.tf.thinkdroid.bridge.wrapper.BridgeHelper;
import com.tf.thinkdroid.common.app.TFLauncherActivity;
import com.tf.thinkdroid.common.provider.RecentFilesProvider;
import com.tf.thinkdroid.common.provider.TFFileProvider;
import com.tf.thinkdroid.common.util.ActivityCleanup;
import com.tf.thinkdroid.common.util.DeviceUtils;
import com.tf.thinkdroid.common.util.DisplayUtils;
import com.tf.thinkdroid.common.util.FileProviderUtils;
import com.tf.thinkdroid.common.util.FileTypes;
import com.tf.thinkdroid.common.util.IntentUtils;
import com.tf.thinkdroid.common.util.MediaScanHelper;
import com.tf.thinkdroid.common.util.MimeTypes;
import com.tf.thinkdroid.common.util.StoragePaths2;
import com.tf.thinkdroid.manager.R;
import com.tf.thinkdroid.manager.file.FileNode;
import com.tf.thinkdroid.manager.file.LocalFile;
import com.tf.thinkdroid.manager.util.ManagerUtils;
import com.seltatec.io.RoBinary;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static helpers and keeps no state between calls; each method works from the Activity
 * or Context it is given.
 */
public final class LocalFileActions {

    /**
     * 파일을 Open.
     * 
     * @param activity
     *            Activity
     * @param file
     *            Local file
     */
    public static boolean openFile(Activity activity, LocalFile file) {
        return openFileWithIntent(activity, file, Intent.ACTION_VIEW, true);
    }

    /**
     * 파일을 Open.
     * 
     * @param activity
     *            Activity
     * @param file
     *            Local file
     * @param addToRecent
     *            최근 파일 목록에 추가할지 여부.
     */
    public static boolean openFile(Activity activity, LocalFile file, boolean addToRecent) {
        return openFileWithIntent(activity, file, Intent.ACTION_VIEW, addToRecent);
    }

    /**
     * Returns false only when the file no longer exists or a cache copy fails; every other path
     * returns true, including a launch that throws ActivityNotFoundException. A missing file is
     * also removed from the media store.
     */
    private static boolean openFileWithIntent(Activity activity, LocalFile file, String action,
            boolean addToRecent) {
        if (!file.exists()) {
            MediaScanHelper.deleteFromMediaStore(activity, file);
            return false;
        }
        Intent intent = new Intent(action);
        String ext = StoragePaths2.getExtension(file.getName());
        int type = FileTypes.getFileType(ext);
        String mimeType = MimeTypes.getMimeType(ext);
        Uri uri = Uri.fromFile(file);
        intent.setDataAndType(uri, mimeType);
        // Only the low five bits of the type decide whether this app opens the file itself: any
        // nonzero value counts as in-app, e.g. 4 & 0x1F = 4, while 0 sends the file to the
        // chooser.
        int fileType = (type & 0x1F);
        boolean inAppType = fileType != 0;
                
        // Only TYPE_SHOW (4) gets request code 99 instead of 100, and only 99 leads to the
        // ActivityCleanup call at the end.
        int requestCode = 100;
        if (type == FileTypes.TYPE_SHOW) {
            requestCode = 99;
        }

        // Lowercasing makes the match ignore case, so "HWPX" matches too; these files return here,
        // before the recent-file entry and the cleanup step below.
        if (ext.toLowerCase().equals("hwpx") || ext.toLowerCase().equals("hml")) {
            return openWithBranonia(activity, file, intent, uri);
        }
        if (DebugFlags.isEnabled()) {
            Log.d(activity.getPackageName(), "Open : " + intent);
        }
        boolean inAppActivityFound = true;
        if (inAppType) {
            // Outside debug builds the query is limited to this app's own package; in debug builds
            // any installed app that matches the intent counts.
            if (!DebugFlags.isEnabled())
                intent.setPackage(activity.getPackageName());
            inAppActivityFound = false;
            List<ResolveInfo> list = activity.getPackageManager()
                    .queryIntentActivities(intent, 0);
            if (list != null && list.size() != 0) {
                // A match flips inAppActivityFound back to true, which skips the chooser below and
                // allows the recent-file entry.
                inAppActivityFound = true;

                // A null content URI means the provider cannot serve the file where it is, so it
                // is copied under its full path into the temp directory, e.g. /sdcard/a.docx to
                // <temp>/sdcard/a.docx, and the launcher gets that copy.
                if (IntentUtils.useFileProvider && FileProviderUtils.getContentUri(activity, intent.getData().getPath()) == null) {
                    // 캐시 디렉터리로 복사한 뒤 FileProvider URI 로 전달
                    File cacheFile = new File(StoragePaths2.getTempDirPath(activity)
                            + File.separator + intent.getData().getPath());
                    ContentResolver cr = activity.getContentResolver();
                    InputStream is = null;
                    // The asset file descriptor is tried first; on FileNotFoundException
                    // openInputStream is tried, and only when both fail does the open give up with
                    // false.
                    try {
                        is = cr
                                .openAssetFileDescriptor(uri, "r")
                                .createInputStream();
                    } catch (FileNotFoundException e1) {
                        try {
                            is = cr.openInputStream(uri);
                        } catch (FileNotFoundException e2) {
                            if (DebugFlags.isEnabled()) {
                                e2.printStackTrace();
                            }
                            return false;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        RoBinary.copy(is, cacheFile, -1);
                    } catch (IOException e) {
                        return false;
                    }
                    // The launcher gets the provider URI with a read grant, while the extra
                    // carries the real path resolved from the original file URI; passing
                    // intent.getType() back in keeps the MIME type set earlier.
                    Uri contentUri = TFFileProvider.getUriForFile(activity, FileProviderUtils.getAuthority(activity), cacheFile);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra("local_contenturi_realpath", FileProviderUtils.getRealPath(activity, uri));
                    intent.setDataAndType(contentUri, intent.getType());
                }

                try {
                    // setClass pins the launch to TFLauncherActivity whatever the query matched; a
                    // launch failure is only logged and still counts as found.
                    intent.setClass(activity, TFLauncherActivity.class);
                    activity.startActivityForResult(intent, requestCode);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        // Non-app types, and app types with no matching activity, go through a system chooser with
        // the same request code.
        if (!inAppType || !inAppActivityFound) {
            activity.startActivityForResult(Intent.createChooser(intent, null), requestCode);
        }

        // The insert is followed by notifyChange so observers of the recent URI reload; any
        // provider error is logged without failing the open.
        if (inAppActivityFound && inAppType && addToRecent) {
            try {
                ContentValues values = new ContentValues();
                values.put("name", file.getName());
                values.put("description",
                        ManagerUtils.getFileDescription(activity, file));
                values.put("file_path", file.getPath());
                values.put("file_size", file.getLength());
                values.put("modify_date", file.lastModified());
                values.put("state", 1);
                activity.getContentResolver().insert(
                        RecentFilesProvider.getRecentContentUri(activity), values);
                activity.getContentResolver().notifyChange(
                        RecentFilesProvider.getRecentContentUri(activity), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        if (requestCode == 99) {
            ActivityCleanup.cleanup(activity);
        }
        
        return true;
    }

    /**
     * Returns true in both branches, whether the file was handed over or the install prompt was
     * shown, and false only when the temp copy fails. The caller's intent is used only for its
     * data path when naming the cache copy.
     */
    private static boolean openWithBranonia(final Activity activity, LocalFile file, final Intent intent, Uri uri) {
        if (DisplayUtils.isPackageInstalled(activity, "com.lordedor.office.editor.branonia")) {
            Intent neofficeItnent = new Intent(Intent.ACTION_VIEW);
            neofficeItnent.setPackage("com.lordedor.office.editor.branonia");
            // FLAG_ACTIVITY_NEW_TASK is what permits the launch from the application context
            // below, which is not an activity.
            neofficeItnent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri path = FileProviderUtils.getContentUri(activity, file.getPath());
            // Same fallback as in openFileWithIntent: without a provider URI the file is copied
            // under its full path into the temp directory and the copy's provider URI is sent.
            if (path == null) {
                File cacheFile = new File(StoragePaths2.getTempDirPath(activity)
                        + File.separator + intent.getData().getPath());
                InputStream is = null;
                ContentResolver cr = activity.getContentResolver();
                try {
                    is = cr
                            .openAssetFileDescriptor(uri, "r")
                            .createInputStream();
                } catch (FileNotFoundException e1) {
                    try {
                        is = cr.openInputStream(uri);
                    } catch (FileNotFoundException e2) {
                        if (DebugFlags.isEnabled()) {
                            e2.printStackTrace();
                        }
                        return false;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    RoBinary.copy(is, cacheFile, -1);
                } catch (IOException e) {
                    return false;
                }
                path = TFFileProvider.getUriForFile(activity, FileProviderUtils.getAuthority(activity), cacheFile);
            }
            neofficeItnent.setDataAndType(path, "application/octet-stream");
            try {
                activity.getApplicationContext().startActivity(neofficeItnent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(false);
            builder.setTitle(R.string.app_name);
            builder.setMessage(R.string.apc_branonia_install_guide);
            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            Intent urlIntent = new Intent(Intent.ACTION_VIEW);
                            // The store URI carries the package id, a launch flag and a referrer
                            // parameter, and setPackage limits it to the store app rather than a
                            // browser.
                            Uri.Builder builder = Uri.parse("https://play.google.com/store/apps/details").buildUpon();
                            builder.appendQueryParameter("id", "com.lordedor.office.editor.branonia");
                            builder.appendQueryParameter("launch", "true");
                            String referrer = "utm_source=inhouseApp&utm_medium=tfmviewer&utm_term=hwpxClick";
                            builder.appendQueryParameter("referrer", referrer);
                            urlIntent.setData(builder.build());
                            urlIntent.setPackage("com.android.vending");
                            urlIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.getApplicationContext().startActivity(urlIntent);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            dialog.dismiss();
                            break;
                    }
                }
            };
            builder.setPositiveButton(activity.getResources().getText(R.string.ok), clickListener);
            builder.setNegativeButton(activity.getResources().getText(R.string.cancel), clickListener);
            builder.show();
            return true;
        }
    }

    /**
     * Never returns null or empty: anything unresolved becomes application/octet-stream. For txt,
     * text/plain is used only when not bridged and the device does not ask for raw text, else
     * binary/raw; hwdt ends at octet-stream either way, directly when bridged and through the
     * fallback otherwise.
     */
    private static final String getMimeType(String fileExtension) {
        String mimeType = null;
        if (fileExtension.equalsIgnoreCase("txt")) {
            if (!BridgeHelper.isBridged() && !DeviceUtils.useRawTextMime()) {
                mimeType = "text/plain";
            } else {
                mimeType = "binary/raw";
            }
        } else if (fileExtension.equalsIgnoreCase("hwdt")) {
            if (BridgeHelper.isBridged()) {
                mimeType = "application/octet-stream";
            }
        } else {
            mimeType = MimeTypes.getMimeType(fileExtension);
        }

        if (mimeType == null || mimeType.length() == 0) {
            mimeType = "application/octet-stream";
        }

        return mimeType;
    }

    /**
     * Every file is copied into the temp directory and shared through a file-provider URI; a
     * missing file or a failed read or copy returns false before anything is sent.
     */
    public static boolean shareFiles(Context context, ArrayList<FileNode> list) {
        // Any other size, including an empty list, takes the multiple branch; an empty list sends
        // no streams and a null subject.
        if (list.size() == 1) {
            LocalFile file = (LocalFile) list.get(0);
            if (!file.exists())
                return false;

            ContentResolver cr = context.getContentResolver();
            FileInputStream fis = null;
            try {
                fis = cr.openAssetFileDescriptor(Uri.fromFile(file), "r")
                        .createInputStream();
            } catch (Exception e2) {
                e2.printStackTrace();
                return false;
            }
            File copiedFile = new File(StoragePaths2.getTempDirPath(context),
                    file.getName());
            try {
                RoBinary.copy(fis, copiedFile, -1);
            } catch (IOException e) {
                return false;
            }
            Uri uri = TFFileProvider.getUriForFile(context,
                    FileProviderUtils.getAuthority(context), copiedFile);
            String mimeType;
            mimeType = "application/octet-stream";
                        
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(mimeType);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, file.getName());
            try {
                context.startActivity(Intent.createChooser(intent,
                        context.getString(R.string.share)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);

            ArrayList<Uri> uris = new ArrayList<Uri>();

            String mimeType = "application/octet-stream";
            boolean sameType = true;
            String subject = null;
            for (int i = 0; i < list.size(); i++) {
                LocalFile file = (LocalFile) list.get(i);
                if (!file.exists())
                    return false;
                if (subject == null) {
                    subject = file.getName();
                }

                ContentResolver cr = context.getContentResolver();
                FileInputStream fis = null;
                try {
                    fis = cr.openAssetFileDescriptor(Uri.fromFile(file), "r")
                            .createInputStream();
                } catch (Exception e2) {
                    e2.printStackTrace();
                    return false;
                }
                // The copy mirrors the file's full path under the temp directory, so same-named
                // files from different folders get separate copies; mkdirs creates those folders
                // first.
                File copiedFile = new File(StoragePaths2.getTempDirPath(context)
                        + File.separator + file.getPath());
                copiedFile.getParentFile().mkdirs();
                try {
                    RoBinary.copy(fis, copiedFile, -1);
                } catch (IOException e) {
                    return false;
                }
                uris.add(TFFileProvider.getUriForFile(context,
                        FileProviderUtils.getAuthority(context), copiedFile));
                String fileExtension = StoragePaths2.getExtension(file.getName());

                // sameType stays true only while each MIME type equals the one before, e.g. a.txt,
                // b.txt keep one type, while a.txt, c.hwdt make it false and the intent uses
                // octet-stream. preMimeType is never null, since getMimeType always returns a
                // value.
                if (i == 0) {
                    mimeType = getMimeType(fileExtension);
                } else {
                    String preMimeType = mimeType;
                    mimeType = getMimeType(fileExtension);
                    if (sameType && preMimeType != null
                            && !preMimeType.equals(mimeType)) {
                        sameType = false;
                    }
                }
            }

            if (sameType) {
                intent.setType(mimeType);
            } else {
                intent.setType("application/octet-stream");
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            try {
                context.startActivity(Intent.createChooser(intent,
                        context.getString(R.string.share)));
            } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Deletes every recent-files row whose file_path equals the given path, bound as a selection
     * argument, then notifies observers; failures are ignored, so callers cannot tell whether a
     * row was removed.
     */
    public static void removeRecentFile(Context context, String targetFilePath) {
        StringBuilder selection = new StringBuilder();
        selection.append("file_path");
        selection.append("=?");

        try {
            context.getContentResolver().delete(RecentFilesProvider.getRecentContentUri(context),
                    selection.toString(), new String[] { targetFilePath });
            
            context.getContentResolver().notifyChange(
                    RecentFilesProvider.getRecentContentUri(context), null);
        } catch (Exception e) {
            // 삭제 실패는 무시
        }
    }
}
