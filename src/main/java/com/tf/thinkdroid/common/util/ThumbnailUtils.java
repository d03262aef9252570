/*
 * Renders a document's preview bitmap through a ThumbnailProvider and stores it in one of two
 * places: as thumbnail.png in the per-document directory that StoragePaths2 derives from the
 * file's URI, or, for board files, as PNG bytes in a board content provider row. It also reads the
 * stored thumbnail back, downsampled. Both save entry points resolve a local file path, ask the
 * provider for a bitmap and route it by the "isBoardFile" intent extra. For non-board files they
 * then broadcast a SAVE_THUMBNAIL intent carrying the launching intent's extras. The thumbnail and
 * icon sizes are static state, scaled by the display density on the first saveThumbnail call of
 * the process.
 */
package com.tf.thinkdroid.common.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;

import com.tf.base.DebugFlags;
import com.tf.common.api.DocumentHandle;
import com.tf.common.framework.context.DocumentContext;
import com.tf.common.util.PathUtils;
import com.tf.io.FilePath;
import com.tf.thinkdroid.common.R;
import com.tf.thinkdroid.common.app.TFActivity;
import com.tf.thinkdroid.common.app.ThumbnailProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * It is a helper class for thumnail
 */
public final class ThumbnailUtils {

    /**
     * Base size in density-independent units; the 493:385 ratio is roughly the 1 : 0.777 noted on
     * scaleForDensity.
     */
    private static final int deviceIndependentLogicalDisplayWidth_4_3 = 493;
    private static final int deviceIndependentLogicalDisplayHeight_4_3 = 385;
    /**
     * These start as the base size and are replaced with pixel values by scaleForDensity, so
     * reading them before that call yields unscaled units.
     */
    private static int thumbnailWidth = deviceIndependentLogicalDisplayWidth_4_3;
    private static int thumbnailHeight = deviceIndependentLogicalDisplayHeight_4_3;
    /**
     * Lets scaleForDensity multiply the sizes only once; a second scaling would compound the
     * density.
     */
    private static boolean densityApplied = false;
    /**
     * Integer division: 493/4 = 123 and 385/4 = 96 before any scaling.
     */
    private static int iconWidth = deviceIndependentLogicalDisplayWidth_4_3/4;
    private static int iconHeight = deviceIndependentLogicalDisplayHeight_4_3/4;
    private static final boolean __DEBUG = DebugFlags.isEnabled();

	/** Thumbnail's width-height ratio should be 1 : 0.777 (4:3.1) **/
    private static void scaleForDensity(final Activity activity) {
        // The flag is static and shared by all callers, so the first activity's display density
        // fixes the sizes for the rest of the process.
        if (densityApplied) {
            return;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float density = metrics.density;
        // Subtracts 8 units before scaling; with density 2.0 the thumbnail becomes (493-8)*2 = 970
        // by (385-8)*2 = 754 pixels.
        int w = thumbnailWidth - 8;
        int h = thumbnailHeight - 8;
        // Compound assignment multiplies in float and truncates back to int, e.g. 485 * 1.5 =
        // 727.5 becomes 727.
        w *= density;
        h *= density;
        thumbnailWidth = w;
        thumbnailHeight = h;

        // Icons are scaled without the 8-unit trim, so density 2.0 gives 246 by 192.
        w = (int)(iconWidth*density);
        h = (int)(iconHeight*density);
        iconWidth = w;
        iconHeight = h;

        if (__DEBUG) {
            Log.i("ThumbnailUtils", "density : " + density);
        }
        if (__DEBUG) {
            Log.i("ThumbnailUtils", "W : " + thumbnailWidth + " , H : " + thumbnailHeight);
        }

        densityApplied = true;
    }
    // save Thumeail
    public static void saveThumbnail(final TFActivity activity) {
    	scaleForDensity(activity);
    	// This call returns at once because densityApplied is already set by the line above.
    	scaleForDensity(activity);
    	// The activity serves as its own ThumbnailProvider and is rendered at the density-scaled
    	// size.
    	saveThumbnailFromFile(activity, activity, thumbnailWidth, thumbnailHeight);
    }

    /**
     * Retrieves the current thumbnail and stores it to file.
     * @param activity The current activity.
     * @param thumbnailable A class that implements ThumbnailProvider.
     * @param thumbnailZoomWidth The zoomed width value to obtain thumbnails.
     * @param thumbnailZoomHeight The zoomed height value to obtain thumbnails.
     */
    public static void saveThumbnailFromFile(final Activity activity, ThumbnailProvider thumbnailable, int thumbnailZoomWidth, int thumbnailZoomHeight) {
    	if(__DEBUG) Log.d("ThumbnailUtils", "start saveThumbnail");
        Intent intent = activity.getIntent();
        // Nothing is saved when the activity was not started with a data URI, even if the
        // real-path extra is present.
        if (intent == null || intent.getData() == null) {
            return;
        }
        // An explicit real path in the launching intent takes precedence over every other source.
        String filePath = intent.getStringExtra("local_contenturi_realpath");
        if (filePath == null) {
            filePath = intent.getDataString();
            // For a TFActivity, the open document's own file path replaces the intent data string;
            // without a loaded document nothing is saved.
            if (activity instanceof TFActivity) {
                DocumentHandle documentHandle = ((TFActivity)activity).getDocument();
                if (documentHandle == null)
                    return;

                filePath = DocumentContext.get(documentHandle).getFilePath();
            } else if (PathUtils.isLocalPath(filePath)) {
                // For other activities, a local data string is reduced to its scheme-specific
                // part, dropping the scheme and its colon.
                filePath = intent.getData().getSchemeSpecificPart();
            }
        }

        // The document context or the intent may yield no path, in which case the save ends here.
        if (filePath == null) {
            return;
        }
        // Only local paths get a thumbnail; other paths fall through to the closing log without
        // rendering or broadcasting.
        if (PathUtils.isLocalPath(filePath)) {
            // The path is passed through FilePath.getPath before it becomes the file URI that
            // StoragePaths2 uses to pick the storage directory.
            FilePath fp = new FilePath(filePath);
            filePath = fp.getPath();
            Uri uri = Uri.fromFile(new File(filePath));
            if(__DEBUG) Log.d("ThumbnailUtils", "start thumbnailable.getThumbnail(ii)");
            // The provider may return null, in which case nothing is written or broadcast.
            Bitmap bm = thumbnailable.getThumbnail(thumbnailZoomWidth, thumbnailZoomHeight);
            if(__DEBUG) Log.d("ThumbnailUtils", "end thumbnailable.getThumbnail(ii)");
            if (bm == null) {
                return;
            }

            // board file thumbnails go to the board content provider
            if (intent.getBooleanExtra("isBoardFile", false)) {
                // Board bitmaps skip both the file and the broadcast; saveBoardThumbnail handles
                // the bitmap from here.
                saveBoardThumbnail(activity, bm);
            } else {
            	if(__DEBUG) Log.d("ThumbnailUtils", "start thumbnail write to file");
    	        try {
    	        	String filesDirPath = StoragePaths2.getFilesDirPath(activity, uri);
    	            File thumbnailFile = new File(filesDirPath + "thumbnail.png");
    	            // The directory is created only when the file is missing; an existing
    	            // thumbnail.png is overwritten by the stream below.
    	            if (!thumbnailFile.exists()) {
    	            	StoragePaths2.ensureDirectory(filesDirPath);
    	            	thumbnailFile.createNewFile();
    	            }
    	            OutputStream outputStream = new FileOutputStream(thumbnailFile);
    	            // The PNG encoder is lossless and ignores the quality argument.
    	            bm.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
    	            outputStream.close();
    	            bm.recycle();
    	            if(__DEBUG) Log.d("ThumbnailUtils", "end thumbnail write to file" + "_path : " + thumbnailFile.getAbsolutePath());
    	            if(__DEBUG) Log.d("ThumbnailUtils", "end thumbnail write to file" + "_result : " + thumbnailFile.exists());
    	        } catch (FileNotFoundException e) {
    	            e.printStackTrace();
    	        } catch (IOException e) {
    	            e.printStackTrace();
    	        }
    	        // The broadcast follows even when writing failed, because the I/O exceptions above
    	        // are only printed. It copies all extras of the launching intent so receivers can
    	        // identify the document.
    	        Intent saveIntent = new Intent();
    	        if (intent.getExtras() != null)
    	        	saveIntent.putExtras(intent.getExtras());
    	        saveIntent.setAction("com.tf.intent.action.SAVE_THUMBNAIL");
                // Outside debug builds, the broadcast is limited to this application's package.
                if (!__DEBUG) {
                    saveIntent.setPackage(activity.getPackageName());
                }
    	        activity.sendBroadcast(saveIntent);
            }
        }
        if(__DEBUG) Log.d("ThumbnailUtils", "end saveThumbnail");
    }
    
    /**
     * Same flow as saveThumbnailFromFile, but the path comes from the caller instead of the
     * intent. The intent must still carry a data URI, and it still decides the board routing.
     */
    public static void saveThumbnailFromPath(final Activity activity, ThumbnailProvider thumbnailable, String path, int thumbnailZoomWidth, int thumbnailZoomHeight) {
    	if(__DEBUG) Log.d("ThumbnailUtils", "start saveThumbnail");
        Intent intent = activity.getIntent();
        if (intent == null || intent.getData() == null) {
            return;
        }
        Log.d( "ThumbnailUtils", "Invalid File Path" );
        
    	String filePath = "";
    	// A null or empty path ends the call before any rendering.
    	if( path != null && !path.equals("") ){//make sure path is true
    		filePath = path;
    	}
    	else{
    		Log.d( "ThumbnailUtils", "Invalid File Path" );
    		return;
    	}
        
        if (PathUtils.isLocalPath(filePath)) {
            FilePath fp = new FilePath(filePath);
            filePath = fp.getPath();
            
            Uri uri = Uri.fromFile(new File(filePath));
            if(__DEBUG) Log.d("ThumbnailUtils", "start thumbnailable.getThumbnail(ii)");
            Bitmap bm = thumbnailable.getThumbnail( 400 , thumbnailZoomHeight );
            if(__DEBUG) Log.d("ThumbnailUtils", "end thumbnailable.getThumbnail(ii)");
            if (bm == null) {
                return;
            }

            // board file thumbnails go to the board content provider
            if (intent.getBooleanExtra("isBoardFile", false)) {
                // As in saveThumbnailFromFile, board bitmaps go to the content provider and no
                // SAVE_THUMBNAIL broadcast is sent.
                saveBoardThumbnail(activity, bm);
            } else {
                if(__DEBUG) Log.d("ThumbnailUtils", "start thumbnail write to file");
                try {
                    String filesDirPath = StoragePaths2.getFilesDirPath(activity, uri);
                    File thumbnailFile = new File(filesDirPath + "thumbnail.png");
                    if (!thumbnailFile.exists()) {
                        StoragePaths2.ensureDirectory(filesDirPath);
                        thumbnailFile.createNewFile();
                    }
                    OutputStream outputStream = new FileOutputStream(thumbnailFile);
                    bm.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    outputStream.close();
                    bm.recycle();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if(__DEBUG) Log.d("ThumbnailUtils", "end thumbnail write to file");
    	        Intent saveIntent = new Intent();
    	        if (intent.getExtras() != null)
    	        	saveIntent.putExtras(intent.getExtras());
    	        saveIntent.setAction("com.tf.intent.action.SAVE_THUMBNAIL");
                if (!__DEBUG) {
                    saveIntent.setPackage(activity.getPackageName());
                }
    	        activity.sendBroadcast(saveIntent);
            }
        }
        if(__DEBUG) Log.d("ThumbnailUtils", "end saveThumbnail");
    }

    /**
     * Encodes the bitmap into an in-memory PNG byte array; the bytes are taken before the close,
     * which does not affect them.
     */
    private static byte[] toPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);

        byte[] result = os.toByteArray();
        try {
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }
    
    /**
     * Stores the bitmap as a downsized PNG blob in the board provider row keyed by the
     * "boardFileId" extra, then recycles the bitmap at the end.
     */
    private static void saveBoardThumbnail(final Activity activity, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        Intent intent = activity.getIntent();
        if (intent == null) {
            return;
        }
        // The flag is checked again here, so the method does nothing for any intent not marked as
        // a board file.
        if (!intent.getBooleanExtra("isBoardFile", false)) {
            return;
        }
        // The value -1 is the default for a missing id, and nothing is stored without an id.
        int boardFileId = intent.getIntExtra("boardFileId", -1);
        if (boardFileId == -1) {
            return;
        }

        // First pass: encode the bitmap, then decode only the bounds to learn its dimensions
        // without allocating pixels.
        byte[] thumbnail_value = toPngBytes(bitmap);
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(thumbnail_value, 0, thumbnail_value.length, options);
        // Calculate inSampleSize
        int reqWidth = (int)activity.getResources().getDimension(R.dimen.thumbnail_view_thumbnail_width);
        // The dimension resource serves as both the long and the short limit, so the sample size
        // is chosen against a square box.
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqWidth);
        options.inJustDecodeBounds = false;
        // Second pass: decode the PNG at the reduced size, then re-encode it as the stored blob.
        // The reassigned bitmap is the one recycled at the end.
        bitmap = BitmapFactory.decodeByteArray(thumbnail_value, 0, thumbnail_value.length, options);
        thumbnail_value = toPngBytes(bitmap);

        if (thumbnail_value != null) {
            try {
                // The provider URI is built once from the application package name and cached in
                // the shared BoardUris field.
                if (BoardUris.fileThumbnailsUri == null) {
                    Context context = activity.getApplicationContext();
                    String authority =	context.getPackageName() + ".board";
                    BoardUris.fileThumbnailsUri =
                        Uri.parse("content://" + authority + "/tf_boards/FILE_THUMBNAILS");
                }
                Uri uri = BoardUris.fileThumbnailsUri;

                // The query matches the file index as a quoted, case-insensitive string, while the
                // update below binds it as a parameter.
                String whereString = "file_index=\"" + boardFileId + "\" COLLATE NOCASE";
                String[] projection = {"thumbnail"};

                Cursor c = activity.getContentResolver().query(uri,
                                                                        projection,
                                                                        whereString,
                                                                        null,
                                                                        null);
                // A null cursor is treated like no existing row, so the thumbnail is inserted.
                if (c == null || c.getCount() == 0) {
                    ContentValues values = new ContentValues();

                    values.put("file_index", boardFileId);
                    values.put("thumbnail", thumbnail_value);

                    activity.getContentResolver().insert(uri, values);
                } else {
                    // Exactly one matching row is updated; with several matches nothing is
                    // written.
                    if (c.getCount() == 1) {
                        ContentValues values = new ContentValues();

                        values.put("thumbnail", thumbnail_value);

                        String[] strArgs = { String.valueOf(boardFileId) };
                        activity.getContentResolver().update(uri, values,  "file_index=?", strArgs);
                    }
                }

                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
                //ignore
            }
        }
        // Runs after provider failures too, because every exception in the block above is caught
        // and ignored.
        bitmap.recycle();
	}

    /**
     * Returns the same location the save methods write to, whether or not the file exists.
     */
    public static File getThumbnailFile(Context context, Uri uri) {
        String filesDirPath = StoragePaths2.getFilesDirPath(context, uri);
        return (new File(filesDirPath, "thumbnail.png"));
    }

    /**
     * Loads the saved thumbnail.png for the document URI, downsampled against minSide on both
     * axes. Returns null when the file is absent or decoding fails, including on OutOfMemoryError.
     */
    public static Bitmap loadThumbnail(Context context, Uri uri, int minSide) {
        File thumbnailFile = null;
        Bitmap sourceBitmap = null;
        InputStream in = null;

        ContentResolver resolver = context.getContentResolver();
        String filesDirPath = StoragePaths2.getFilesDirPath(context, uri);
        thumbnailFile = new File(filesDirPath, "thumbnail.png");
        if (thumbnailFile.exists() == false) {
            return null;
        }

        // The document URI is replaced by the thumbnail file's own file URI, so the
        // ContentResolver opens the image itself.
        uri = Uri.fromFile(thumbnailFile);
        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            in = resolver.openInputStream(uri);
            if (in == null) return null;

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            // The stream is closed and reopened because the bounds pass consumed it, and the
            // second decode must read from the start.
            in.close();

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, minSide, minSide);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            in = resolver.openInputStream(uri);
            if (in == null) return null;
            sourceBitmap = BitmapFactory.decodeStream(in, null, options);
            return sourceBitmap;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closes the second stream, or the first one when an exception interrupted the bounds
            // pass before its close.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions above the limits,
     * checking width against longSide and height against shortSide. The result is never below 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int longSide, int shortSide) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Images already within both limits are decoded at full size.
        if (height > shortSide || width > longSide) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > shortSide && (halfWidth / inSampleSize) > longSide) {
                // Example: a 970x754 image with limits of 200 has halves 485 and 377, so the size
                // doubles to 2. Then 377/2 = 188 fails the test, leaving 2 and a 485x377 decode.
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    private static ThreadLocal<byte[]> byteBuffer = new ThreadLocal<byte[]>();
}
