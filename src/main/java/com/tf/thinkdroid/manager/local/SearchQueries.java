/*
 * Builds SQL selections for the MediaStore files table that match lists of extensions under the
 * local storage roots. One string per filter is cached in static fields until clearCache resets
 * them. queryFiles runs a selection and returns the existing non-directory files, skipping hidden
 * ones unless the preference shows them. It also deletes index rows whose path no longer exists,
 * and countFiles returns the size of that result.
 */
package com.tf.thinkdroid.manager.local;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;

import com.tf.thinkdroid.common.util.FileExtensions;
import com.tf.thinkdroid.common.util.FileTypes;
import com.tf.thinkdroid.common.util.FileUtils;
import com.tf.thinkdroid.manager.ManagerPrefs;
import com.tf.thinkdroid.manager.file.FileListing;
import com.tf.thinkdroid.manager.RootFileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public final class SearchQueries {

  //
  // Cached selections, one per filter mask
  //
 
  public static String selectionAll;
  /**
   * These caches are filled by getSelection cases 1 through 5: case 3 uses selectionMask4, case 4
   * uses selectionMask8, and case 5 uses selectionMask16. They are static and shared by every
   * caller.
   */
  public static String selectionMask1;
  public static String selectionMask2;
  public static String selectionMask4;
  public static String selectionMask8;
  public static String selectionMask16;
  public static final Uri FILES_URI = MediaStore.Files.getContentUri("external");

  /**
   * The cached strings embed the root paths found when they were built, so a change of roots is
   * only picked up after this call.
   */
  public static void clearCache() {
    selectionAll = null;
    selectionMask1 = null;
    selectionMask2 = null;
    selectionMask4 = null;
    selectionMask8 = null;
    selectionMask16 = null;
  }

  /**
   * Returns (and caches) a selection that matches the files with the
   * extensions of the given filter on the local storage roots. The query is
   * made of LIKE conditions.
   */
  public static final String getSelection(Context context, int mask) {
    String[] extSearched = null;
    String selectionAttr = null;

    // Mask values 0 to 5 are handled. Any other value returns null.
    switch(mask) {
    case 0:
      if (selectionAll == null) {
        extSearched = FileExtensions.getExtensions(31);
        selectionAll = buildSelection(context, extSearched);
      }
      selectionAttr = selectionAll;
      break;
    case 1:
      if (selectionMask1 == null) {
        extSearched = FileExtensions.getExtensions(FileTypes.TYPE_WRITE);
        selectionMask1 = buildSelection(context, extSearched);
      }
      selectionAttr = selectionMask1;
      break;
    case 2:
      if (selectionMask2 == null) {
        extSearched = FileExtensions.getExtensions(FileTypes.TYPE_CALC);
        selectionMask2 = buildSelection(context, extSearched);
      }
      selectionAttr = selectionMask2;
      break;
    case 3:
      if (selectionMask4 == null) {
        extSearched = FileExtensions.getExtensions(FileTypes.TYPE_SHOW);
        selectionMask4 = buildSelection(context, extSearched);
      }
      selectionAttr = selectionMask4;
      break;
    case 4:
      if (selectionMask8 == null) {
        extSearched = FileExtensions.getExtensions(FileTypes.TYPE_PDF);
        selectionMask8 = buildSelection(context, extSearched);
      }
      selectionAttr = selectionMask8;
      break;
    case 5:
      if (selectionMask16 == null) {
        extSearched = FileExtensions.getExtensions(FileTypes.TYPE_HWP);
        selectionMask16 = buildSelection(context, extSearched);
      }
      selectionAttr = selectionMask16;
      break;
    }
    return selectionAttr;
  }

  private static String buildSelection(Context context, String[] extSearched) {
    FileListing localRoot = (FileListing) RootFileProvider.getRootFile(context);
    File[] roots = localRoot.listFiles();

    //
    // Extension wildcards
    //

    StringBuffer extSearch = new StringBuffer();
    // Extensions are written into the SQL text rather than bound as arguments. For example,
    // {"doc","pdf"} gives "_data LIKE '%.doc' OR _data LIKE '%.pdf'".
    for (String ext : extSearched) {
      if (extSearch.length() > 0) {
        extSearch.append(" OR ");
      }
      extSearch.append(FileColumns.DATA).append(" LIKE '%.").append(ext).append("'");
    }
    
    //
    // Paths in _data, restricted to the local storage roots
    //
    
    StringBuffer storageVolume = new StringBuffer();
    for (File file : roots) {
      if (storageVolume.length() > 0) {
        storageVolume.append(" OR ");
      }
      // Each root becomes a path-prefix test. A root of "/storage/emulated/0" gives "_data LIKE
      // '/storage/emulated/0%'".
      storageVolume.append(FileColumns.DATA).append(" LIKE '").append(file.getPath()).append("%'");
    }

    // The result has the shape "(ext tests joined by OR) AND (root tests joined by OR)", so a row
    // needs both a listed extension and a listed root.
    return new StringBuffer()
      .append("(").append(extSearch).append(")")
      .append(" AND ")
      .append("(").append(storageVolume).append(")")
      .toString();
      
  }

  //
  // Counts the files matching the given selection
  //
  
  public static final int countFiles(Context context, String selection) {
    // There is no cancel check, so counting scans every row and also deletes the stale rows it
    // finds.
    ArrayList<File> files = queryFiles(context, selection, null);
    return files.size();
  }

  public static final ArrayList<File> queryFiles(Context context,
                                                 String selection,
                                                 CancelCheck cancel) {
    Uri data = FILES_URI;
    ArrayList<File> files = new ArrayList<File>();
    ArrayList<Integer> missed = new ArrayList<Integer>();
    // The null projection fetches all columns, and no sort order is given.
    Cursor cursor = context.getContentResolver().query(FILES_URI, null, selection, null, null);

    //
    // Key columns
    //
    
    int idIndex = cursor.getColumnIndexOrThrow(FileColumns._ID);
    int dataIndex = cursor.getColumnIndexOrThrow(FileColumns.DATA);
    
    for (int i = 0 ; i < cursor.getCount() ; i++) {
      cursor.moveToPosition(i);
      int id = cursor.getInt(idIndex);
      String filePath = cursor.getString(dataIndex);
      File file = new File(filePath);
      boolean add = true;

      // A row whose file is missing is not returned. Its id is kept and deleted after the cursor
      // is closed.
      if (!file.exists()) {
        missed.add(id);     // remember this one for cleaning
      } else {
        // The hidden-files preference is read again for each row.
        if (!ManagerPrefs.getInstance(context).isShowHiddenFiles()) {
          add = !FileUtils.isHidden(file);
        }

        if (!file.isDirectory() && add) {
          files.add(file);

          if (cancel != null) {
            cancel.isCancelled();
          }
        }
      }

      // Cancelling stops the scan early. Files found so far are still returned, and missing ids
      // collected so far are still deleted.
      if (cancel != null && cancel.isCancelled()) {
        break;
      }
    }
    
    //
    // Clean up index entries of files that no longer exist
    //
    
    cursor.close();

    // Each missing row is removed with its own delete, keyed by _ID.
    for (int id : missed) {
      selection = FileColumns._ID + "=\"" + String.valueOf(id) + "\"";
      context.getContentResolver().delete(data, selection, null);
    }
    
    return files;
  }
  
  //
  // Inner interfaces
  //
  
  public interface CancelCheck {
    /**
     * queryFiles polls this after each row to stop the scan early.
     */
    boolean isCancelled();
  }
}
