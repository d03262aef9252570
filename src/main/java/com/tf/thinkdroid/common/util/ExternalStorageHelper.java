/*
 * Routes file operations either through the Storage Access Framework, when a path lies on a
 * mounted non-primary volume, or through plain file access otherwise. getStorageVolumes maps each
 * mounted volume's mount path to its UUID, with "primary" standing in for the primary volume.
 * getVolumeUuid turns a path into that UUID, which is the key for a tree URI string stored under
 * "WritePermissionPrefs". findDocumentFile walks that tree one segment at a time, and the rename,
 * delete, copy and stream methods use it for external paths. The volume list is queried again on
 * every call, and nothing is cached.
 */
package com.tf.thinkdroid.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.storage.StorageManager;

import androidx.documentfile.provider.DocumentFile;

import com.tf.base.TFLog;
import com.tf.io.FileLocker;
import com.tf.io.FilePath;
import com.tf.thinkdroid.common.dialog.WritePermissionDialog;
import com.tf.thinkdroid.common.provider.SharedPreferencesContentsProvider;
import com.seltatec.io.EntryNames;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * SD card Write 에 대한 부분 처리 staticHelper Class
 * 
 *
 */
public final class ExternalStorageHelper {

	/**
	 * Strips the matching non-primary volume prefix from path and descends from the tree root one
	 * segment at a time. If several volume paths are prefixes, the last one in the map's iteration
	 * order wins. For example, volume /storage/ABCD-1234 and path /storage/ABCD-1234/docs/a.txt
	 * give the relative path docs/a.txt, so the walk finds docs and then finds or creates a.txt.
	 * If no volume matches, the tree root itself is returned.
	 */
	public static DocumentFile findDocumentFile(Context context, Uri treeUri, String path) {
		// treeUri is the root of the tree
		String volumePath = "";

		HashMap<String, String> volumes = getStorageVolumes(context);
		for(String key : volumes.keySet()){
			if(!(volumes.get(key).equals("primary")) && path.startsWith(key)){
				volumePath = key;
			}
		}

		String relativePath = null;
		if(!(volumePath == null || volumePath.equals(""))){
			//get the relative path
			relativePath = path.substring(path.indexOf(volumePath)+1+volumePath.length());
		}

		DocumentFile file =  DocumentFile.fromTreeUri(context, treeUri);

		// start with root of SD card and then parse through document tree.
		if ((relativePath != null) && !(relativePath.equals(""))) {
			String[] parts = relativePath.split("/");
			int i = 0;
			int length = parts.length;
			for (String proxyPart : parts) {
				final String part = proxyPart;

				// the last part is created when it does not exist yet
				if(i == length-1){
					if(file.findFile(part) == null){
						file = file.createFile("*/*", part);
					}
					else{
						file = file.findFile(part);
					}
				}
				else{
					file = file.findFile(part);
				}
				i++;
			}
		}
		return file;
	}

	/**
	 * Looks up the tree URI stored for the path's volume UUID and resolves the path under it.
	 * Because findDocumentFile creates a missing final segment, opening output for a new file also
	 * creates that file.
	 */
	private static Uri getWritableUri(Context context, String path){
		return findDocumentFile(context, Uri.parse(SharedPreferencesContentsProvider.getString(context, "WritePermissionPrefs", getVolumeUuid(context, path), null)),path).getUri();
	}

	/**
	 * Acts only when a non-empty tree URI is stored for the path's volume, and otherwise does
	 * nothing; deletePath instead falls back to a plain file delete.
	 */
	public static void renamePath(Context context, String path, String name){
		String tree = SharedPreferencesContentsProvider.getString(context, "WritePermissionPrefs", getVolumeUuid(context, path), null);

		if (tree != null) {
			if (!tree.equals("")){
				DocumentFile file =  findDocumentFile(context, Uri.parse(tree), path);
				file.renameTo(name);
			}
		}
	}

	public static void deletePath(Context context, String path){
		String tree = SharedPreferencesContentsProvider.getString(context, "WritePermissionPrefs", getVolumeUuid(context, path), null);
		if (tree != null && !tree.equals("")) {
			DocumentFile file =  findDocumentFile(context, Uri.parse(tree), path);
			file.delete();
		}
		else{
			// No stored tree grant for this volume, so the path is treated as a local file.
			new FilePath(path).delete();
		}
	}

	/**
	 * Each side independently picks the document tree or a local file. The input is opened first,
	 * but the output is still opened (and for external paths created) even if the input fails.
	 * Bytes are copied only when both streams opened, and both are closed quietly in every case.
	 */
	public static void copyPath(Context context, String src, String dest){
		InputStream in = null;
		OutputStream out = null;
		try {
			in = openInputForPath(context, src);
			out = openOutputForPath(context, dest);
			
			if (in != null && out != null) {
            EntryNames.copy(in,out);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			EntryNames.closeQuietly(in);
			EntryNames.closeQuietly(out);
		}
	}

	/**
	 * Walks the tree like findDocumentFile but never creates anything, returning false as soon as
	 * a segment is missing. It also returns false when no tree URI is stored or when the stored
	 * value is empty.
	 */
	public static boolean existsAtPath(Context context, String itemPath){
		String tree = SharedPreferencesContentsProvider.getString(context, "WritePermissionPrefs", getVolumeUuid(context, itemPath), null);
		if (tree != null) {
			if (!tree.equals("")){
				DocumentFile tempFile =  DocumentFile.fromTreeUri(context, Uri.parse(tree));
				String volumePath = "";
				HashMap<String, String> volumes = getStorageVolumes(context);
				for(String key : volumes.keySet()){
					if(!(volumes.get(key).equals("primary")) && itemPath.startsWith(key)){
						volumePath = key;
					}
				}
				// When the path is just the volume root, no segments are walked and the tree
				// root's existence is returned.
				if(!volumePath.equals("") && itemPath.length() > volumePath.length() + 1){
					for(String part : itemPath.substring(volumePath.length() + 1).split("/")){
						// A null from the previous findFile ends the walk; a null after the last
						// segment is caught by the final check.
						if(tempFile == null){
							return false;
						}
						tempFile = tempFile.findFile(part);
					}
				}
				return tempFile != null && tempFile.exists();
			}
		}
		return false;
	}

	/**
	 * Returns the UUID of the volume whose path prefixes path, "primary" for the primary volume,
	 * or an empty string when nothing matches. The result is the preference key under which the
	 * tree URI is stored.
	 */
	public static String getVolumeUuid(Context context, String path){
		String ret = "";
		HashMap<String, String> volumes = getStorageVolumes(context);
		for(String key : volumes.keySet()){
			if(!(volumes.get(key).equals("primary")) && path.startsWith(key)){
				ret = volumes.get(key);

			}
			else if(volumes.get(key).equals("primary") && path.startsWith(key)){
				ret = "primary";
			}
		}
		return ret;
	}

	/**
	 * Calls StorageManager.getVolumeList and the StorageVolume getters by reflection and keeps
	 * only mounted volumes, keyed by mount path. Any reflection failure is printed and the map
	 * built so far is returned, which may be empty.
	 */
	private static HashMap<String, String> getStorageVolumes(Context context){

		HashMap<String, String> volumeMap = new HashMap<String, String>();
		try {
			Class.forName("android.os.storage.StorageVolume");

			StorageManager manager =
					(StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
			Method getVolumeList = manager.getClass().getMethod("getVolumeList");
			final Object[] storageVolumes = (Object[])getVolumeList.invoke(manager);
			for (int i = 0; i < storageVolumes.length; i++) {

				Class<?> volumeClass = storageVolumes[i].getClass();
				Method getState = volumeClass.getMethod("getState");
				String state = (String)getState.invoke(storageVolumes[i]);
				if(state.equals(Environment.MEDIA_MOUNTED))
				{
					Method getPath = volumeClass.getMethod("getPath");
					String path = (String)getPath.invoke(storageVolumes[i]);
					Method getUuid = volumeClass.getMethod("getUuid");
					String uuid = (String)getUuid.invoke(storageVolumes[i]);
					// The volume at the external storage directory is recorded as "primary"
					// whatever getUuid returned, so it also passes the null-UUID check below.
					if(path.equals(Environment.getExternalStorageDirectory().getPath())){
						uuid = "primary";
					}

					if((path != null) && (uuid != null)){
						volumeMap.put(path, uuid);
					}
				}
			}

		} catch (IllegalArgumentException e2) {
			e2.printStackTrace();
		} catch (IllegalAccessException e3) {
			e3.printStackTrace();
		} catch (InvocationTargetException e4) {
			e4.printStackTrace();
		} catch (NoSuchMethodException e5) {
			e5.printStackTrace();
		} catch (ClassNotFoundException ex) {
			ex.printStackTrace();
		}

		return volumeMap;
	}
	
	/**
	 * True only for a non-empty path that starts with the mount path of a mounted non-primary
	 * volume.
	 */
	public static boolean isExternalPath(Context context, String path){
		if((path == null) || (path.equals(""))){
			return false;
		}

		HashMap<String, String> volumes = getStorageVolumes(context);
		if(volumes.size() <= 0){
			return false;
		}
		for(String key : volumes.keySet()){
			if(path.startsWith(key) && !(volumes.get(key).equals("primary"))){
				return true;
			}
		}
		return false;
	}

	/**
	 * Opening failures are logged and turned into a null return instead of an exception; copyPath
	 * checks for that null.
	 */
	private static InputStream openInputForPath(Context context, String path){
		if(isExternalPath(context, path)){
			try{
				Uri tree = getWritableUri(context, path);
				return context.getContentResolver().openInputStream(tree);
			}catch(Exception e){
				TFLog.debug(TFLog.Category.COMMON, e.getMessage(), e);
			}
		}
		else{
			try {
				return FileLocker.openInput(new FilePath(path));
			} catch (Exception e) {
				TFLog.debug(TFLog.Category.COMMON, e.getMessage(), e);
			}
		}
		return null;
	}

	/**
	 * For external paths the final segment is created if absent before the stream opens; any
	 * failure is logged and null is returned.
	 */
	public static OutputStream openOutputForPath(Context context, String path){
		if(isExternalPath(context, path)){
			try{
				Uri tree = getWritableUri(context, path);
				return context.getContentResolver().openOutputStream(tree);
			}catch(Exception e){
				TFLog.debug(TFLog.Category.COMMON, e.getMessage(), e);


			}
		}
		else{
			try {
				return FileLocker.openOutput(new FilePath(path));
			} catch (Exception e) {
				TFLog.debug(TFLog.Category.COMMON, e.getMessage(), e);
			}
		}
		return null;
	}
	
	/**
	 * Starts WritePermissionDialog as an activity, passing the path that needs access and IS_OTG
	 * set to false. The call returns without waiting for any result.
	 */
	public static void showWritePermissionDialog(Activity activity, String filePath){
		Intent intent = new Intent(activity, WritePermissionDialog.class);
		intent.putExtra("IS_OTG", false);
		intent.putExtra("PERMISSION_PATH", filePath); 
		activity.startActivity(intent);
	}
}
