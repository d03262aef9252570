/*
 * Carries out file-manager operations on device storage: listing, describing, opening, creating
 * folders, deleting, renaming, moving, copying and sharing files. Paths that ExternalStorageHelper
 * reports as external are deleted, renamed and partly copied through that helper instead of
 * java.io.File. After a change on disk, the media DB, the favorites and the recent list are
 * brought in step through MediaScanHelper, FavoritesUtil and LocalFileActions. Copying shares the
 * cancelled flag and the progressListener field across copyTo, copyRecursive, copyContent and
 * reset, so an instance runs one copy at a time.
 */
package com.tf.thinkdroid.manager.local;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.tf.base.DebugFlags;
import com.tf.thinkdroid.bridge.wrapper.FileNameHelper;
import com.tf.thinkdroid.common.provider.SharedPreferencesContentsProvider;
import com.tf.thinkdroid.common.util.ExternalStorageHelper;
import com.tf.thinkdroid.common.util.MediaScanHelper;
import com.tf.thinkdroid.common.util.MimeTypes;
import com.tf.thinkdroid.common.util.StoragePaths2;
import com.tf.thinkdroid.manager.R;
import com.tf.thinkdroid.manager.file.FileEntry;
import com.tf.thinkdroid.manager.file.FileException;
import com.tf.thinkdroid.manager.file.FileListing;
import com.tf.thinkdroid.manager.file.FileNode;
import com.tf.thinkdroid.manager.file.FileService;
import com.tf.thinkdroid.manager.file.LocalFile;
import com.tf.thinkdroid.manager.file.VirtualLocalRootFile;
import com.tf.thinkdroid.manager.RootFileProvider;
import com.tf.thinkdroid.manager.util.FavoritesUtil;
import com.tf.thinkdroid.manager.util.FileIconResolver;
import com.seltatec.io.EntryNames;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Each node passed in is cast to File or LocalFile, so callers must hand over nodes that come from
 * the local tree.
 */
public class LocalFileService implements FileService {
    private Context context;
    /**
     * Set by reset and read by every copy loop between children and between buffer reads; copyTo
     * clears it only when it returns normally.
     */
    private boolean cancelled = false;
    /**
     * Holds the listener of the copy in progress so the recursive helpers can call onComplete once
     * per finished step.
     */
    private Callback2 progressListener;

    public LocalFileService(Context context) {
        this.context = context;
    }
    
    @Override
    public final boolean isSelectable(FileNode entry) {
        // Only files can be selected; folders are opened by browsing instead.
        return !entry.isDirectory();
    }
    
    @Override
    public final FileNode getRoot() {
        return RootFileProvider.getRootFile(context);
    }
    
    /**
     * Folders are ignored. For a file, a false result from LocalFileActions.openFile shows a toast
     * naming the file and then throws, so the caller sees the failure as well.
     */
    @Override
    public final void openWith(Activity activity, FileNode entry) throws FileException {
        if (!entry.isDirectory()) {
            LocalFile file = (LocalFile) entry;
            if (!LocalFileActions.openFile(activity, file)) {
                Toast.makeText(context, context.getString(R.string.msg_file_not_found, entry.getName()), Toast.LENGTH_SHORT).show();
                throw new FileException(0);
            }
        }
    }
    
    @Override
    public final FileEntry getInfo(FileNode entry) {
        // The icon is chosen in steps, each later step overriding the earlier: folder or type
        // icon, then the SD-card icon for extra roots, then the virtual-root overrides.
        FileEntry info = new FileEntry();
        info.entry = entry;
        
        if (entry.isDirectory()) {
            info.iconResId = R.drawable.ic_folder;
            // The extra root list can be null, so it is checked before contains; a folder whose
            // path is one of those roots gets the SD-card icon.
            if (RootFileProvider.getExtraRootPaths() != null &&
                    RootFileProvider.getExtraRootPaths().contains(entry.getPath())) {
                info.iconResId = R.drawable.ic_sdcard;
            }
        }
        else {
            info.iconResId = FileIconResolver.getFileIconResId(info.entry.getName());
        }
        
        info.label = entry.getName();
        if (entry instanceof VirtualLocalRootFile) {
            VirtualLocalRootFile root = (VirtualLocalRootFile) entry;
            // Virtual roots of type "internal" take their label from a string resource instead of
            // the node name and get the phone icon.
            if ("internal".equals(root.getStorageType())) {
                info.labelResId = R.string.internal_storage;
                info.label = context.getString(info.labelResId);
                info.iconResId = R.drawable.ic_device_phone;
            }
            else if ("extra".equals(root.getStorageType())) {
                info.iconResId = R.drawable.ic_sdcard;
            }
            // Virtual roots have no real size or date, so both are reported as zero.
            info.size = 0;
            info.modified = 0;
        }
        else {
            info.size = entry.getLength();
            info.modified = entry.getLastModified();
        }
        
        return info;
    }
    
    @Override
    public final ArrayList<FileNode> listChildren(FileNode parentEntry) {
        // Node types other than FileListing and LocalFile, and any listFiles result of null (not a
        // folder, or unreadable), give an empty list rather than an error.
        ArrayList<FileNode> children = new ArrayList<FileNode>();
        if (parentEntry instanceof FileListing) {
            File[] files = ((FileListing) parentEntry).listFiles();
            if (files == null) return children;
            
            for (File file : files) {
                // The files a FileListing returns are cast straight to FileNode, so it must return
                // File objects that are FileNodes.
                children.add((FileNode) file);
            }
        }
        else if (parentEntry instanceof LocalFile) {
            File[] files = ((File) parentEntry).listFiles();
            if (files == null) return children;
            
            for (File file : files) {
                // Each plain child File is wrapped in a new LocalFile so the caller gets
                // FileNodes.
                children.add(new LocalFile(file.getPath()));
            }
        }
        
        return children;
    }
    
    // createFolder ---------------------------------------------------------------------------------
    
    @Override
    public final void createFolder(FileNode node, String name) throws FileException {
        File folder = new File(node.getPath(), name);
        // mkdir creates only the last level; it fails when the folder already exists or the parent
        // is missing, and either case throws.
        if (!folder.mkdir()) {
            throw new FileException(0);
        }
        
        // registers the folder to media DB.
        MediaScanHelper.scanFile(context, folder);
    }
    
    // delete ---------------------------------------------------------------------------------------
    
    @Override
    public final void delete(FileNode node) throws FileException {
        try {
            File file = (File) node;
            // External paths are removed through the helper and the method returns at once, so
            // favorites and the recent list are not touched for them.
            if(ExternalStorageHelper.isExternalPath(context, file.getAbsolutePath())) {
            	ExternalStorageHelper.deletePath(context, file.getAbsolutePath());
            	return;
            }
            LocalFileService.deleteRecursive(file,context);
            
            // removes file entry from the favorites.
            FavoritesUtil.removeFavorite(context, node, true, false);
            
            // removes the path from the list of recent.
            LocalFileActions.removeRecentFile(context, node.getPath());
            
        } catch(Exception e) {
            // Any failure, including the detailed message from deleteRecursive, is logged and
            // turned into a FileException.
            Log.d("LocalFileService","LocalFileDeleteException: " + "\n" + e.getMessage());
            throw new FileException(e.getCause(), 0);
        }
    }
    
    /**
     * Deletes depth-first, because File.delete fails on a folder that still has entries. The first
     * failed delete throws with name, path and permission details, leaving entries already deleted
     * gone. A null context skips the MediaStore update, so the method also works without one.
     */
    public static void deleteRecursive(File fileOrDirectory, Context context) throws Exception {
        if (fileOrDirectory.isDirectory()) {
            File children[] = fileOrDirectory.listFiles();
            
            for (int i = 0; i < children.length; i++) {
                deleteRecursive(children[i],context);
            }
        }

        boolean delete = fileOrDirectory.delete();
        if (!delete) {
            StringBuffer details = new StringBuffer(); 
            details.append("\n");
            details.append("FileName : " + fileOrDirectory.getName() + "\n");
            details.append("FilePath : " + fileOrDirectory.getAbsolutePath() + "\n");
            details.append("FileCanWrite : " + fileOrDirectory.canWrite() + "\n");
            details.append("FileCanRead : " + fileOrDirectory.canRead() + "\n");
            details.append("FileIsHidden : " + fileOrDirectory.isHidden() + "\n");
            throw new Exception("delete failed" + details);
        }
        
        // The MediaStore row is removed only after the file itself is gone.
        if (context != null) {
	        // remove the path from the MediaStore.
            MediaScanHelper.deleteFromMediaStore(context, fileOrDirectory);
        }
    }
    
    // rename ---------------------------------------------------------------------------------------
    
    /**
     * @param entry FileNode
     * @param name new name
     * @throws FileException if the file cannot be renamed
     */
    @Override
    public final void rename(FileNode entry, String name) throws FileException {
        
        /*
         * Check if the file selected is present in external directory 
         * Rename the file through the granted document URI if it is present. 
         */
    	
    	if(ExternalStorageHelper.isExternalPath(context, entry.getPath())) {
        	// The granted document-tree URI is stored per volume UUID under
        	// "WritePermissionPrefs". When none is stored, nothing is renamed and no exception is
        	// thrown.
        	String uriString = SharedPreferencesContentsProvider.getString(context, "WritePermissionPrefs",
        			ExternalStorageHelper.getVolumeUuid(context, entry.getPath()), null);
            if(uriString != null && !uriString.equals("")) {
            	ExternalStorageHelper.findDocumentFile(context, Uri.parse(uriString), entry.getPath()).renameTo(name);
        	}
        	// External renames return here, so the media DB, favorites and recent list are not
        	// updated for them.
        	return;
        }
        /* End external storage method */
        
        boolean isDir = entry.isDirectory();
        // The new file stays in the same parent folder; only the last name part changes.
        File source = (File) entry;
        File destination = new File(source.getParent(), name);
        
        if (!source.renameTo(destination)) {
            throw new FileException(0);
        }
        
        // Unknown types become "" so the comparison below never meets null; two unknown extensions
        // count as the same type.
        String oldMimeType = MimeTypes.getMimeType(StoragePaths2.getExtension(source.getName()));
        if (oldMimeType == null) oldMimeType = "";
        String newMimeType = MimeTypes.getMimeType(StoragePaths2.getExtension(destination.getName()));
        if (newMimeType == null) newMimeType = "";
        if (oldMimeType.equalsIgnoreCase(newMimeType)) {
            // updates the paths in media DB.
            MediaScanHelper.renameMediaPaths(context, source.getPath(), destination.getPath());
            
            // Thumbnail paths are derived from the file URI, so the cached thumbnail is renamed
            // along with the file to stay reachable under the new path.
            Uri origin = Uri.fromFile(source);
            final String thumbPathOld = StoragePaths2.getThumbnailPath(context, origin);
            File thumbFile = new File(thumbPathOld);
            if (thumbFile.exists()) {
                Uri renamedImage = Uri.fromFile(destination);
                String thumbPathNew = StoragePaths2.getThumbnailPath(context, renamedImage);
                thumbFile.renameTo(new File(thumbPathNew));
            }
        }
        else {
            // removes the image from media DB.
            MediaScanHelper.deleteFromMediaStore(context, source);
            
            // registers the image to media DB.
            MediaScanHelper.scanFile(context, destination);

            // deletes a thumbnail picture associated the image, directly 
            // when the image is removed from media DB.
            Uri origin = Uri.fromFile(source);
            // When the type changes, the media row is dropped and the new file rescanned, so the
            // old thumbnail no longer belongs to anything and is removed.
            final String thumbPathOld = StoragePaths2.getThumbnailPath(context, origin);
            File f = new File(thumbPathOld);
            if (f.exists()) {
                // Deletion runs on its own thread so rename does not wait for it.
                DeleteTask deleteTask = new DeleteTask(thumbPathOld);
                deleteTask.start();
            }
        }
        
        // updates file entry for the favorites.
        FavoritesUtil.updateFavorite(context, entry, new LocalFile(destination.getPath()), isDir);
        
        // removes the old path from the list of recent.
        LocalFileActions.removeRecentFile(context, entry.getPath());
    }
    
    // moveTo -------------------------------------------------------------------------------------------
    
    @Override
    public final void moveTo(FileNode entry, String path) throws FileException {
        // Moves entry into the folder path under a free name: getUniquePath for directories,
        // getAvailableFile for files. A plain rename is tried first. If it fails, the entry is
        // copied through copyTo and the source deleted. When either side is an external path, that
        // deletion goes through ExternalStorageHelper.
        LocalFile localEntry = (LocalFile) entry;
        // Example: moving "a.txt" into "/sdcard/Docs" gives "/sdcard/Docs/a.txt", which is then
        // replaced by a free name when that path is taken.
        String newPath = path + "/" + localEntry.getName();
        
        String tempPath;
        if (localEntry.isDirectory()) {
            tempPath = StoragePaths2.getUniquePath(newPath);
        }
        else {
            File file = new File(newPath);
            File result = FileNameHelper.getAvailableFile(file.getParentFile(), file.getName(),true);
            tempPath = result.getPath();
        }
        
        LocalFile temp = new LocalFile(tempPath);
        // Read before renaming for the same reason as in rename: the old path stops existing
        // afterwards.
        boolean isDir = localEntry.isDirectory();
        // File.renameTo fails across file systems, so a move between volumes takes the
        // copy-and-delete branch below.
        if (localEntry.renameTo(temp)) {
            // A successful rename keeps the same content, so media rows, favorites and the recent
            // list are moved rather than rescanned.
            MediaScanHelper.renameMediaPaths(context, localEntry.getPath(), temp.getPath());
            FavoritesUtil.updateFavorite(context, localEntry, temp, isDir);
            LocalFileActions.removeRecentFile(context, localEntry.getPath());
        }
        else {
            // copyTo gets only the destination folder and picks the copy's name again from the
            // original name, so the copy may land under a name other than tempPath.
            copyTo(localEntry, temp.getParent(),null);
            // If copyTo throws, the FileException leaves moveTo before this point and the source
            // is not deleted.
            if(!ExternalStorageHelper.isExternalPath(context, localEntry.getPath()) &&
            		!ExternalStorageHelper.isExternalPath(context, temp.getPath())) {
            	EntryNames.deleteRecursively(localEntry);
            } else {
            	ExternalStorageHelper.deletePath(context, localEntry.getAbsolutePath());
            }
        }
    }
    
    // ------------------------------------------------------------------------------------------------
    
    @Override
    public final void reset() {
        // Only raises the flag; a running copy stops at its next check. copyTo clears the flag
        // again when it returns normally.
        cancelled = true;
    }
    
    @Override
    public final int countCopySteps(FileNode entry) {
        // The count equals the number of onComplete calls copyRecursive makes: one per folder and
        // one per file. Example: a folder with two files and a subfolder holding one file gives 1
        // + 1 + 1 + (1 + 1) = 5.
        return entry.isDirectory() ? countRecursive((File)entry) : 1;
    }
    
    @Override
    public final void copyTo(FileNode entry, String target, Callback2 progressListener) throws FileException {
        // Kept in a field so copyRecursive can report progress; cleared again when copyTo ends.
        this.progressListener = progressListener;

        File sourceFile = (File)entry;
        File targetFile = new File(target);
        try {
        	// On KitKat and later every copy goes through this branch, whether or not the target
        	// is external; older versions use copyRecursive alone.
        	boolean isKitkatLayOut = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? true : false);
        	if (isKitkatLayOut){
        		if (sourceFile.isDirectory()){
        			if(ExternalStorageHelper.isExternalPath(context, target)) {
        				// For an external target only the top-level children are copied one by one
        				// with copyPath, and progress is reported once for the whole folder.
        				ExternalStorageHelper.renamePath(context, target, sourceFile.getName());
        				String children[] = sourceFile.list();
        				if (children == null) {
                            return;
                        }
        				if (this.progressListener != null) {
        					this.progressListener.onComplete();
        				}
                        // The loop stops at the first check after reset raises the flag; children
                        // already copied stay in place.
                        for (int i = 0; i < children.length && !cancelled; i++) {
                        	File source = new File(sourceFile, children[i]);
                            ExternalStorageHelper.copyPath(context, source.getAbsolutePath(), target + "/" + sourceFile.getName() + "/" + children[i]);
                        }
        			}else {
        			    if (!targetFile.exists()) {
                            targetFile.mkdir();
                            MediaScanHelper.scanFile(context, targetFile);
                        }
                        String name = sourceFile.getName();
                        // The target is treated as the parent folder; getUniqueFile picks a free
                        // folder name there so an existing folder is not merged into.
                        File outputDir = StoragePaths2.getUniqueFile(targetFile, name);
                        if (!outputDir.exists()) {
                            outputDir.mkdir();
                            MediaScanHelper.scanFile(context, outputDir);
                        }
                        if (this.progressListener != null) {
                            this.progressListener.onComplete();
                        }
                        String children[] = sourceFile.list();
                        if (children == null) {
                            return;
                        }
                        for (int i = 0; i < children.length && !cancelled; i++) {
                            // Children go through copyRecursive, which picks its own free names
                            // with FileNameHelper.
                            copyRecursive(new File(sourceFile, children[i]), outputDir);
                        }
        			}
        		} else {
        			if (this.progressListener != null) {
        				// For a single file the step is reported before the data is copied.
        				this.progressListener.onComplete();
        			}
        			// The file name is normalized before a free name is chosen inside the target
        			// folder.
        			File tempFilePath = StoragePaths2.getUniqueFile(targetFile, StoragePaths2.normalizeFileName(sourceFile.getName()));
        			ExternalStorageHelper.copyPath(context, sourceFile.getAbsolutePath(), tempFilePath.getAbsolutePath());
        			MediaScanHelper.scanFile(context, tempFilePath);
        		}
        	}else {
        		// Before KitKat, target is the parent folder and copyRecursive does all naming and
        		// progress.
        		copyRecursive(sourceFile, targetFile);
        	}
        }
        catch (IOException e) {
            // Only the listener is cleared on failure; the cancelled flag keeps its value.
            this.progressListener = null;
            throw new FileException(e.getCause(), 0);
        }
        this.progressListener = null;
        // Clearing the flag lets the next copy run after a cancelled one.
        cancelled = false;
    }

    /**
     * Gives 0 for null and 1 for a file or an unreadable folder, since listFiles then returns
     * null.
     */
    private int countRecursive(File f) {
        if (f == null) return 0;
        int count = 1;
        File[] children = f.listFiles();
        if (children == null) return 1;
        
        for (File child : children) {
            if (child.isDirectory()) {
                count += countRecursive(child);
            }
            else {
                count++;
            }
        }
        return count;
    }
    
    /**
     * output is the parent folder. A folder input gets a free name under it, is created and
     * scanned, reports one step and then recurses into each child; a file input gets a free name,
     * is copied, and reports one step.
     */
    private void copyRecursive(File input, File output) throws IOException {
        if (cancelled) return;
        
        if (input.isDirectory()) {
            // The parent may not exist yet, so it is created and scanned first.
            if (!output.exists()) {
                output.mkdir();
                MediaScanHelper.scanFile(context, output);
            }
            String name = input.getName();
            File outputDir = FileNameHelper.getAvailableFile(output, name,false);
            if (!outputDir.exists()) {
                outputDir.mkdir();
                MediaScanHelper.scanFile(context, outputDir);
            }
            if (progressListener != null) progressListener.onComplete();
            String children[] = input.list();
            if (children == null) return;
            
            for (int i = 0; i < children.length && !cancelled; i++) {
                copyRecursive(new File(input, children[i]), outputDir);
            }
        }
        else {
            File outputFile = FileNameHelper.getAvailableFile(output, input.getName(),true);
            // Only a fully copied file is scanned; copyContent returns false when the copy was
            // cancelled.
            if (copyContent(input, outputFile)) {
                // registers the image to media DB.
                MediaScanHelper.scanFile(context, outputFile);
            }
            if (progressListener != null) progressListener.onComplete();
        }
    }
    
    private boolean copyContent(File src, File dst) throws IOException {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);

            // 5 * 8 * 1024 = 40960 bytes are read per step, and the cancel flag is checked between
            // steps.
            byte[] buffer = new byte[5 * 8 * 1024];
            while (!cancelled) {
                int bytesRead = in.read(buffer);
                // read returns -1 at end of file, which ends the loop.
                if (bytesRead < 0) break;
                out.write(buffer, 0, bytesRead);
            }
            if (cancelled) {
                return false;
            }
            return true;
        }
        catch (FileNotFoundException e) {
            if (DebugFlags.isEnabled()) e.printStackTrace();
            throw new IOException(e);
        }
        catch (IOException e) {
            if (DebugFlags.isEnabled()) e.printStackTrace();
            throw e;
        }
        finally {
            // Both streams are closed in finally, so they are released on success, cancel and
            // error alike.
            EntryNames.closeQuietly(in);
            EntryNames.closeQuietly(out);
        }
    }

    /**
     * Sends the given FileNodes (the send action of the recent list, as in OnlineFileService)
     * @param sendList : {@link ArrayList<FileNode>} Send List
     * @throws FileException
     */
    @Override
    public final void sendAll(ArrayList<FileNode> sendList) throws FileException {
        // A false result from LocalFileActions.shareFiles is turned into a FileException.
        if (!LocalFileActions.shareFiles(context, sendList)) {
            throw new FileException(0);
        }
    }
    
    /**
     * Deletes a path on its own thread using the outer service's context for the MediaStore
     * update; any exception ends the thread without notice.
     */
    final class DeleteTask extends Thread {
        private String path;
        
        DeleteTask(String path) {
            this.path = path;
        }

        @Override
        public final void run() {
            try {
                LocalFileService.deleteRecursive(new File(path), context);
            } catch (Exception e) {
                // failures are ignored
            }
        }
        
    }
}
