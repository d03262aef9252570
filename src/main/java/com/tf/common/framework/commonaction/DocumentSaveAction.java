/*
 * Saves an open document either to its current location (saveDocument) or to a chosen location
 * (saveAsDocument), while subclasses supply the path prompt, file locks, splash screens, window
 * title and result notification. Both public methods write through processSaveDocument, which
 * either copies an unchanged source file or hands the write to an ActionDelegator that is created
 * by reflection and cached in a field. For targets that are not written in place, the output goes
 * to a temporary name and is then swapped in: the old file is moved to a backup name, the new
 * output is moved onto the target, and the old file is moved back if that move fails. Locks on the
 * affected paths are dropped around the write and taken again afterwards. After a successful and
 * accepted save-as, updateContext points the DocumentContext at the new path. DRM handling may
 * encrypt or strip the output before the swap.
 */
package com.tf.common.framework.commonaction;

import com.tf.base.TFLog;
import com.tf.common.api.ContextProvider;
import com.tf.common.api.DocumentHandle;
import com.tf.common.drm.DRMException;
import com.tf.common.drm.DrmManager;
import com.tf.common.drm.DrmSettings;
import com.tf.common.framework.context.ContextRegistry;
import com.tf.common.framework.context.DocumentContext;
import com.tf.common.framework.context.ExtendedDocumentContext;
import com.tf.common.util.DeviceUtil;
import com.tf.common.util.PathUtils;
import com.tf.common.util.ResourceManager;
import com.tf.io.FileLocker;
import com.tf.io.FilePath;
import com.tf.io.FileSystemPaths;
import com.tf.io.custom.CustomIOException;
import com.seltatec.io.EntryNames;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>The template for save & saveAs action.</p>
 */
public abstract class DocumentSaveAction {

    /**
     * Prefix added by createBackupFileName. Running that method again over its own output adds the
     * prefix once more, and this is how the collision loops get distinct candidate names.
     */
    private static final String BackupFilePreFix = "Backup of ";

    /**
     * Created on the first successful getActionDelegator call and returned by every later call,
     * whatever context type that later call passes.
     */
    private ActionDelegator delegator;
    /**
     * Set by processSaveDocument on each call whose save type is neither 51 nor 52, and left
     * unchanged otherwise; saveAsDocument reads it right after its own write so that a file that
     * was only copied is not DRM-processed again.
     */
    private boolean isDocCopy = false;
    
    /**
     * Creates new <code>DocumentSaveAction</code> instance.
     */
    DocumentSaveAction() {
    }

    /// Template Methods
    /**
     * creates an object for handling a performSave(...) with delegation.
     * @param <i>int</i> type a type of context.
     * @return <i>ActionDelegator</i>
     */
    protected final ActionDelegator getActionDelegator(int type) {

        // Creation happens only while the field is null, so the type argument matters only until
        // an instance is cached; a failed creation leaves the field null and the next call tries
        // again.
        if (delegator == null) {
            // The class name comes from the CommonActionType entry for the context type, and the
            // class needs an accessible no-argument constructor for newInstance to succeed.
            String className = CommonActionType.fromType(type).saveAction;

            try {
                Object action = Class.forName(className).newInstance();
                // An instance of any other class is discarded silently and the field stays null.
                if (action instanceof ActionDelegator) {
                    delegator = (ActionDelegator) action;
                }
            } catch (Exception e) {
                // A reflective failure is only printed, and the method then returns null.
                e.printStackTrace();
            }
        }
        return delegator;
    }

    protected final boolean onBeforeSaveAction(ContextProvider provider) {
        // Called only for its side effect of creating and caching the delegator before a save; the
        // result is always true.
        getActionDelegator(provider.getType());

        return true;
    }

    /**
     * creates a filename for a temporary filename.
     * @param <i>String</i> fileName
     * @param <i>boolean</i> isForReal if this is 'true' then returns a temporary name without the last tilde(~)
     * @return <i>String</i>
     */
    private String createTempName(String fileName, boolean isForReal) {
        // Example: for "a.doc", the form with isForReal true is "~a.doc" and holds the new output,
        // while the other form is "a.doc~" and holds the old file while the new one is moved in.
        return isForReal ? "~" + fileName : fileName + "~";
    }

    /**
     * creates a filename for a backup filename.
     * @param <i>String</i> currentName
     * @param <i>int</i> newType
     * @return <i>String</i>
     */
    private String createBackupFileName(String currentName, int newType) {
        String backupFileName = null;
        String tempName = null;

        // Only the text after the last dot is dropped, so "v1.2.doc" keeps "v1.2", and a name
        // without a dot is kept whole.
        if (currentName.contains(".")) {
            tempName = currentName.substring(0, currentName.lastIndexOf("."));
        } else {
            tempName = currentName;
        }

        // Callers pass provider.getType(), so the backup takes the suffix PathUtils gives for the
        // context type rather than the original extension.
        backupFileName = tempName + PathUtils.getSuffix(newType);
        backupFileName = BackupFilePreFix + backupFileName;
        return backupFileName;
    }

    /**
     * actually saves a document.
     * @param <i>ContextProvider</i> provider
     * @param <i>String[]</i> separatedPath path[0] = filePath, path[1] = fileName
     * @param <i>String</i> originalFileName
     * @param <i>int</i> targetType specifies the savingType
     * @param <i>boolean</i> isBackupRequired flag for creating the backup file or not
     * @param <i>boolean</i> silently not used by this implementation.
     * @param <i>boolean</i> isCancelable set cancelbutton.
     * @return <i>Result</i> the result state of a save.
     */
    public final com.seltatec.document.DocumentResult saveAsDocument(ContextProvider provider, String[] separatedPath, String originalFileName, int targetType, boolean isBackupRequired, boolean silently, boolean isCancelable) {
        com.seltatec.document.DocumentResult result = null;
        // The context supplies the previous path, the DRM state and the flags that later steps
        // read and update; the delegator resolved here also decides the save type, the backup
        // policy and whether the result is accepted.
        DocumentContext context = DocumentContext.get(provider.getDocument());
        ActionDelegator delegator = getActionDelegator(provider.getType());

        // A null path asks the subclass to supply one as {directory, fileName}; if that also
        // yields null, the save ends at once with code 1007 and no lock has been taken.
        if (separatedPath == null) {
            separatedPath = requestFilePath(provider, context, originalFileName, isCancelable);
        }

        if (separatedPath == null) {
            return new com.seltatec.document.DocumentResult(false, provider.getDocument(), 0, 1007, null, null, false, new NullPointerException("filepath is null."));
        }

        int id = checkPreSaveProcess(provider, separatedPath, true);

        if (id == 6) {
            return new com.seltatec.document.DocumentResult(false, provider.getDocument(), 0, 1006, separatedPath[0], separatedPath[1], false, new Throwable("invalid pre contidion"));
        }

        FilePath filePath = null;
        FilePath targetPath = null;

        // Index 0 is the directory and index 1 is the file name; other steps in this method join
        // the two strings directly, which relies on the directory ending with a separator.
        filePath = new FilePath(separatedPath[0]);
        targetPath = new FilePath(filePath, separatedPath[1]);

        boolean exists = false;

        // An existing target is locked for the whole save. The exists flag also decides whether
        // early failures release that lock, how the new lock is taken, and whether a failed
        // in-place write may delete the file.
        if (targetPath.exists()) {
            exists = true;
            lock(provider, targetPath);
        }

        int targetSaveType = targetType;
        
        //if saveType is not defined, set the saveType from the given extension.
        if (targetType == -1) {

            // With type -1 the delegator derives the type from a file name, and originalFileName
            // takes precedence over the target name when it is given.
            if (originalFileName != null) {
                targetSaveType = delegator.getSaveType(separatedPath[0], originalFileName);
            } else {
                targetSaveType = delegator.getSaveType(separatedPath[0], separatedPath[1]);
            }
        }

        // The target is written in place under its own name, with no temporary file and no backup
        // swap, when a file already exists at the joined path or the save type is 52.
        boolean homeExists = FileSystemPaths.exists(separatedPath[0] + separatedPath[1]);
        boolean internalFileType = homeExists || targetSaveType == 52;
        boolean isHTML = internalFileType;
        
        if (!internalFileType) {
            // Otherwise, any name that contains "htm" anywhere, such as "page.html" or
            // "htmnotes.doc", is written in place too.
            isHTML = (separatedPath[1].lastIndexOf("htm") != -1);
            if (!isHTML) isHTML = (separatedPath[1].lastIndexOf("html") != -1);
        } 

        // Captured before the save because updateContext will point the context at the new path;
        // this value is used to relock, release or compare the previous location.
        String oldFilePath = context.getFilePath();
        boolean updateLocked = false;
        boolean replaced = false;
        // When usesBackupCopy returns true, the old file stays under its "Backup of" name after
        // the swap and is recorded as the export path; when it returns false, the old file waits
        // under "name~" and is deleted once the swap succeeds.
        boolean backupNotAvailable = delegator.usesBackupCopy(provider);

        String backupFileName = isHTML == false ? createBackupFileName(separatedPath[1], provider.getType()) : null;
        
        if (backupFileName != null) {
            FilePath backup = new FilePath(filePath, backupFileName);
            
            if (backup.exists() && !backup.isDirectory()) {
                // For context type 2 with kept backups, an existing backup file makes the save
                // fail with code 1008 and the localized SAVE_ERROR_BACKUP_FILE text, instead of
                // leading to a search for another name.
                if (backupNotAvailable && provider.getType() == 2) {
                    String errMessage = ResourceManager.getInstance().getString("SAVE_ERROR_BACKUP_FILE");
                    result = new com.seltatec.document.DocumentResult(false, provider.getDocument(), 0, 1008, separatedPath[0], separatedPath[1], false, new Throwable("message"), errMessage);
                    releaseTargetLock(provider, exists, targetPath, oldFilePath);
                    return result;
                }
                // Each further candidate carries one more prefix. Up to six candidates are checked
                // after the first; if the first and all six exist, the save fails with 1006 before
                // anything is written.
                backupFileName = createBackupFileName(backupFileName, provider.getType());            
                int loop = 0;
                
                while ((backup = new FilePath(filePath, backupFileName)).exists()&&!backup.isDirectory()) {
                    // to prevent an endless loop
                    if (loop == 5) {
                        // Early exits release the target lock taken above and relock the previous
                        // document path.
                        releaseTargetLock(provider, exists, targetPath, oldFilePath);
                        return new com.seltatec.document.DocumentResult(false, provider.getDocument(), 0, 1006, separatedPath[0], separatedPath[1], false, new Throwable("cann't create backup file"));
                    }
    
                    loop++;
                    backupFileName = createBackupFileName(backupFileName, provider.getType());
                }
            }
        }

        // Targets written in place go straight to the final name; all others go to "~name" and are
        // swapped in afterwards.
        String tempFileName = isHTML ? separatedPath[1] : createTempName(separatedPath[1], true);
        String tempFileNameForBackup = createTempName(separatedPath[1], false);
        
        // The JVM-wide property is set only around this write and cleared right after it;
        // saveDocument never sets it.
        System.setProperty("tfo.document.export.saveas", "true");
        result = processSaveDocument(provider, separatedPath[0], tempFileName, targetSaveType, true, false);
        System.clearProperty("tfo.document.export.saveas");

        boolean success = result.success;
        int resultType = result.saveType;
        // Separately from success, accepted decides whether the context and the locks are updated
        // below; when the delegator rejects the result type, both are left as they were.
        boolean accepted = delegator.checkResult(resultType);

        // copying file
        if (success && isHTML == false) {
            // For target "a.doc": oldPath is a.doc, newPath is ~a.doc, backupTempPath is a.doc~,
            // and backupPath is the chosen "Backup of" name, all in the target directory.
            FilePath oldPath = new FilePath(filePath, separatedPath[1]);
            FilePath backupPath = new FilePath(filePath, backupFileName);
            FilePath newPath = new FilePath(filePath, tempFileName);
            FilePath backupTempPath = new FilePath(filePath, tempFileNameForBackup);
            
	        // The lock on the document's current path is dropped while applyDrmFile encrypts the
	        // output into that path, then taken again. A DRM failure is logged; the output was
	        // moved aside already, so the swap below fails and so does the save.
	        if (context.isDrmProtected() && !isDocCopy) {
	        	try {
		        	FilePath oldDrmPath = new FilePath(context.getFilePath());
		        	releaseLock(provider, oldDrmPath);
		        	newPath = applyDrmFile(provider, context, newPath, oldDrmPath);
		        	lock(provider, oldDrmPath);
	        	} catch (DRMException e) {
	        		TFLog.error(TFLog.Category.COMMON, "apply drm failed.", e);
	        	}
	        } else if (!context.isDrmProtected() && DrmSettings.isDrmEnabled()) { // DRM 파일 분기
            	newPath = applyDrmFile(provider, context, newPath);
            }

	        File plainFile = new File(oldPath.getPath());
	        File backupFile = new File(backupPath.getPath());
	        File newFile = new File(newPath.getPath());
	        File backupTempFile = new File(backupTempPath.getPath());

	        // When the document already had a path, the previous location and the target are
	        // compared by canonical path; if they are the same file, its lock is updated in place,
	        // and updateLocked then stops that lock from being released later.
	        if (context.getFilePath() != null) {
                String[] path = FileLocker.splitPath(oldFilePath);
                String remotePath = new FilePath(new FilePath(path[0]), path[1]).getPath();
                String remoteCanon = FileLocker.canonicalPath(remotePath);
                String localCanon = FileLocker.canonicalPath(plainFile.getAbsolutePath());
	        	
                if (remoteCanon.equals(localCanon)) {
		    	    try {
                        FileLocker.updateLock(null, plainFile.getAbsolutePath());
                        updateLocked = true;
                    } catch (IOException e) {
                        TFLog.debug(TFLog.Category.COMMON, "exception on saveAsDocument", e);
                    }
                }
	            FilePath oldPath1 = new FilePath(oldFilePath);
	            File oldFile = new File(oldPath1.getPath());
	            // The second argument false applies the setting to every user, not just the owner,
	            // so the new file is readable by all when the old file was readable, and writable
	            // by all.
	            newFile.setReadable(oldFile.canRead(), false);
	            newFile.setWritable(true, false);
	        }

	        // The current file is moved aside first so the target name is free; this moved copy is
	        // what gets restored if the next move fails.
	        if (backupNotAvailable) {
	            FileLocker.moveFile(plainFile, backupFile);
	        } else {
	            FileLocker.moveFile(plainFile, backupTempFile);
	        }

	        // On success, the temporary copy of the old file is dropped or the kept backup is
	        // recorded as the export path. On failure, the old file is moved back, the save is
	        // marked as failed with 1006, and the new output is removed, deferred to JVM exit if
	        // deletion fails.
	        if (FileLocker.moveFile(newFile, plainFile)) {
	            if (!backupNotAvailable) {
	                if (backupTempFile.exists()) {
	                    backupTempFile.delete();
	                }
	            } else {
                    context.setExportPath(backupFile.getAbsolutePath());
	            }
	            replaced = true;
	        } else {
	            if (backupNotAvailable) {
	                FileLocker.moveFile(backupFile, plainFile);
	            } else {
	                FileLocker.moveFile(backupTempFile, plainFile);
	            }
	            success = false;
	            result = new com.seltatec.document.DocumentResult(false, provider.getDocument(), 0, 1006, separatedPath[0], separatedPath[1], false, new Throwable("cann't replace file"));
	            
	            if (!newFile.delete()) {
	                newFile.deleteOnExit();
	            }
	        }
        }
        
		// 저장 대기중인 문서가 있다면 수행한다.
		if (result.success && context.isPendingSave()) {
			PathUtils.onDocumentSaved(context);
		}

        // The directory and name are joined as plain strings to form the path that is locked after
        // the save.
        String diffLockName = separatedPath[0] + separatedPath[1];
        FilePath newTargetPath = new FilePath(diffLockName);

        if (accepted)
        {
            // Saves written in place count as done without a swap, because they were written under
            // the final name directly.
            if (success && (replaced || isHTML)) {
                // update all settings in the context                
                updateContext(provider, context, separatedPath[0], separatedPath[1], originalFileName, resultType, isBackupRequired);
            }

            boolean locked;
            if (success && (replaced || isHTML))
            {
                // An existing target was locked before the save, so it is locked again and assumed
                // to be held; for a new file, the outcome comes from lock().
                if (exists) {
                    lock(provider, newTargetPath);
                    locked = true;
                } else {
                    locked = lock(provider, new FilePath(separatedPath[0] + separatedPath[1]));
                }
                
                // The previous document's lock is released only once the new one is held, and not
                // when both paths were the same file and its lock was updated in place.
                if (locked && oldFilePath != null && updateLocked == false) {
                    releaseLock(provider,new FilePath(oldFilePath));
                }
            } else if (oldFilePath != null) {
                locked = lock(provider, new FilePath(oldFilePath));
            } else {
                locked = true;
            }
            
            // A save that ends without a held lock leaves the document marked dirty.
            if (!locked) {
                context.setDirty(true);
            }
        }

        // For saves written in place, tempFileName is the target name itself, so the !exists check
        // keeps a file that was there before from being deleted after a failed write.
        if (!success && (!isHTML || !exists)) {
            File fn = new File(separatedPath[0] + tempFileName);
            
            //delete Temp file           
            if (fn.exists() && !fn.delete()) {
                fn.deleteOnExit();
            }
        }

        notifyToApplet(provider, result);
        return result;
    }

    /**
     * Undoes the target lock taken when the target already existed, then relocks the previous
     * document path; when the target was new, it does nothing.
     */
    private void releaseTargetLock(ContextProvider provider, boolean exists, FilePath targetPath, String oldFilePath) {
        if (exists) {
            releaseLock(provider, targetPath);
            if (oldFilePath != null) {
                lock(provider, new FilePath(oldFilePath));
            }
        }
    }

    /**
     * Points the context at the new path after a successful save-as and resets its editing flags.
     * It then pushes the active path to the ContextRegistry entry for the provider's type,
     * refreshes that entry, and retitles the window with the context's file name.
     */
    private void updateContext(ContextProvider provider,
    		DocumentContext context, String aPath, String aFileName, 
    		String aOriginalFileName, int aResultType, boolean aIsBackupRequired)
    {
        context.setSavePath(aPath + aFileName);
        context.setActivePath(aPath + aFileName);

        // The temp path keeps the original name when one was passed, and the saved name otherwise.
        if (aOriginalFileName == null) {
            context.setTempPath(aFileName);
        } else {
            context.setTempPath(aOriginalFileName);
        }

        context.setSaving(false);
        context.setDirty(false);
        context.setLocked(false);
        context.setSaved(false);
        context.setModified(false);
        // The isBackupRequired value from the save-as caller becomes the recovery flag.
        context.setRecoveryFlag(aIsBackupRequired);
        context.setSaveType(aResultType);

        // The DRM flag is reset and then, when a DrmManager instance exists, recomputed from the
        // context's file path as it reads after the setters above.
        context.setDrmProtected(false);
        DrmManager drmManager = DrmManager.getInstance();
        if (drmManager != null) {
            context.setDrmProtected(drmManager.isDrmFile(context.getFilePath()));
        }

        // Only context type 1 keeps its pending path.
        if(provider.getType() != 1) {
            context.setPendingPath(null);
        }

        // Auto-recovery mode ends once the document's new path is a regular file.
        if (context.isAutoRecovery() && PathUtils.isRegularFile(aPath + aFileName))  {
            context.setAutoRecovery(false);
        }

        context.setBackupRequired(false);
        // The registry entry for this context type is updated as well, so it reports the new
        // active path.
        ContextRegistry.getInstance().forType(provider.getType()).setActivePath(aPath + aFileName);
        ContextRegistry.getInstance().refresh(provider.getType());

        updateWindowTitle(provider, context.getFileName());
    }

    /**
     * saves a document to its current path through a temporary file and a backup file.
     * @param <i>ContextProvider</i> provider
     * @param <i>DocumentContext</i> context
     * @param <i>boolean</i> isRecoverySaving
     * @return <i>Result</i> the result state of a save.
     */
    public final com.seltatec.document.DocumentResult saveDocument(ContextProvider provider, DocumentContext context, boolean isRecoverySaving) {
        com.seltatec.document.DocumentResult result = null;

        ActionDelegator delegator = getActionDelegator(provider.getType());

        String path = null;
        String fileName = null;
        boolean isAutoRecoverySave = false;

        // get path and filename
        // isAutoRecoverySave == true -> 백그라운드
        if (isRecoverySaving && DeviceUtil.isDesktop() == false) {
            // On non-desktop devices, recovery saves use the path and name stored as recovery
            // properties, and the cast requires the context to be an ExtendedDocumentContext.
            path = ((ExtendedDocumentContext)context).getRecoveryProperty("AutoRecoveryFilePath");
            fileName = ((ExtendedDocumentContext)context).getRecoveryProperty("AutoRecoveryFileName");
            isAutoRecoverySave = true;
        } else {
            isAutoRecoverySave = false;
            path = context.getFilePath();
            fileName = context.getFileName();
        }

        // The directory is everything before the last occurrence of the name: "/user2/1.ppt" with
        // "1.ppt" gives index 7 and directory "/user2/".
        int index = path.lastIndexOf(fileName);
        boolean loop = false;

        // If the name does not occur in the path, the last segment of the context's file path is
        // tried instead, and loop records this so the save type is later derived from the
        // context's file name. If the name is still absent, the substring call below throws
        // StringIndexOutOfBoundsException.
        if (index == -1) {
            //check as a relative-like path
            fileName = context.getFilePath();
            //                          /user2/1.ppt
            if (fileName.contains("/")) {
                int lastIndex = fileName.lastIndexOf('/');
                fileName = fileName.substring(lastIndex + 1, fileName.length());
                index = path.lastIndexOf(fileName);
            }
            loop = true;
        }

        String directory = path.substring(0, index);
        
        int id = checkPreSaveProcess(provider, new String[] { directory, fileName }, false);
        
        FilePath currentFilePath = new FilePath( directory + fileName);

        if (id == 6) {
            return new com.seltatec.document.DocumentResult(false, provider.getDocument(), 0, 1006, directory, fileName, isRecoverySaving, new Throwable("CONDITION_DISSATISFACTION"));
        } else if (id == 4) {
            return saveAsDocument(provider, null, null, -1, false, isRecoverySaving, false);
        }

        // The current file's lock is dropped while the file is rewritten or swapped, and it is
        // taken again after the swap below.
        releaseLock(provider, currentFilePath);

        boolean isHTML = false;
        boolean exists = FileSystemPaths.exists(currentFilePath.getPath());

        // Only a file that does not exist yet is judged by its name. An existing file, or any
        // auto-recovery save, is written in place under its own name with no temporary file and no
        // backup swap.
        if (!exists && isAutoRecoverySave == false) {
            isHTML = fileName.lastIndexOf("htm") != -1;
            
            if (!isHTML) {
                isHTML = fileName.lastIndexOf("html") != -1; 
            }
        } else {
            isHTML = true;
        }

        // When the name came from the fallback above, the type is derived from the context's own
        // file name.
        int targetSaveType = delegator.getSaveType(directory, loop ? context.getFileName() : fileName);
        // 백업파일로 이름바꾸기
        String backupFileName = null; 
        
        boolean backupNotAvailable = delegator.usesBackupCopy(provider);

        if (isHTML == false) {
            backupFileName = createBackupFileName(fileName, provider.getType());        
            FilePath backup = new FilePath(directory + backupFileName);
        
            if (backup.exists() && !backup.isDirectory()) {
                // Same type-2 rule as in saveAsDocument, except that the lock dropped above is
                // taken again before returning.
                if (backupNotAvailable && provider.getType() == 2) {

                    lock(provider, currentFilePath);
                    String errMessage = ResourceManager.getInstance().getString("SAVE_ERROR_BACKUP_FILE");
                    return new com.seltatec.document.DocumentResult(false, provider.getDocument(), 0, 1008, directory, fileName, isRecoverySaving, new Throwable("message"), errMessage);
                }

                // Same collision search as in saveAsDocument: up to six more prefixed names after
                // the first.
                backupFileName = createBackupFileName(backupFileName, provider.getType());                
                int counter = 0;
                
                while ((backup = new FilePath(directory + backupFileName)).exists() && !backup.isDirectory()) {
                    // to prevent an endless loop
                    if (counter == 5) {
                        return new com.seltatec.document.DocumentResult(false, provider.getDocument(), 0, 1006, directory, fileName, isRecoverySaving, new Throwable("cann't create backup file"));
                    }
    
                    ++counter;
                    backupFileName = createBackupFileName(backupFileName, provider.getType());
                }
            }
        }

        String tempFileName = createTempName(fileName, true);
        String tempFileNameForBackup = createTempName(fileName, false);

        if (isHTML || isAutoRecoverySave) {
            result = processSaveDocument(provider, directory, fileName, targetSaveType, false, isRecoverySaving);
        } else {
            result = processSaveDocument(provider, directory, tempFileName, targetSaveType, false, isRecoverySaving);
        }

        // if the initial task has been finished properly, perform a post-processing
        if (result.success && (DeviceUtil.isDesktop() || !isRecoverySaving)) {
            checkPostSaveProcess(context);
        }

        boolean success = result.success;

        if (success) {
            try {
                // finish() runs right after the write and finish(provider) runs again after
                // relocking; a failure in either is only logged at debug level and leaves the
                // result unchanged.
                delegator.finish();
            } catch (Exception e) {
                TFLog.debug(TFLog.Category.COMMON,  "delegator.finish failed." + e.getMessage());
            }          
        }

        if (success&&isHTML == false) {
	        FilePath filePath = new FilePath(directory);
	        FilePath oldPath = new FilePath(filePath, fileName);
	        FilePath backupPath = new FilePath(filePath, backupFileName);
	        FilePath newPath = new FilePath(filePath, tempFileName);
	        FilePath backupTempPath = new FilePath(filePath, tempFileNameForBackup);
	
            // A protected document has its output encrypted into its current file before the swap,
            // and a DRMException is only logged; an unprotected document with DRM enabled goes
            // through releaseDrm instead.
            if (context.isDrmProtected()) {
		    	try {
                    newPath = applyDrmFile(provider, context, newPath, oldPath);
		    	} catch (DRMException e) {
		    		TFLog.error(TFLog.Category.COMMON, "apply drm failed.", e);
		    	}
            } else if (DrmSettings.isDrmEnabled()) {
                newPath = applyDrmFile(provider, context, newPath);
            }

	        File lastFile = new File(oldPath.getPath());
	        File backupFile = new File(backupPath.getPath());
	        File newFile = new File(newPath.getPath());
	        File backupTempFile = new File(backupTempPath.getPath());

	        // Same swap as in saveAsDocument; if the final move fails, the context is also marked
	        // as modified, so it still reports unsaved changes.
	        if (backupNotAvailable) {
	            FileLocker.moveFile(lastFile, backupFile);
	        } else {
	            FileLocker.moveFile(lastFile, backupTempFile);
	        }

	        if (FileLocker.moveFile(newFile, lastFile)) {
	            if (!backupNotAvailable) {
	                if (backupTempFile.exists()) {
	                    backupTempFile.delete();
	                }
	            } else {
	                context.setExportPath(backupFile.getAbsolutePath());
	            }
	        } else {
	            if (backupNotAvailable) {
	                FileLocker.moveFile(backupFile, lastFile);
	            } else {
	                FileLocker.moveFile(backupTempFile, lastFile);
	            }
	            success = false;
	            context.setModified(true);
	            result = new com.seltatec.document.DocumentResult(false, provider.getDocument(), 0, 1006, directory, fileName, isRecoverySaving, new Throwable("cann't replace file"));
	            
	            if (!newFile.delete()) {
	                newFile.deleteOnExit();
	            }
	        }
        }

        // The current file is relocked whether or not the save succeeded.
        lock(provider, currentFilePath);

        if (success) {
            try {
                delegator.finish(provider);
            } catch (Exception e) {
                TFLog.debug(TFLog.Category.COMMON,  "delegator.finish failed." + e.getMessage());
            }
        } else {
            // deletes the temp file
            File noSpacedFile = new File(directory + tempFileName);
            if (noSpacedFile.exists()) {
                if (!noSpacedFile.delete()) {
                    noSpacedFile.deleteOnExit();
                }
            }
        }
        notifyToApplet(provider, result);
        return result;
    }

    /**
     * Runs only with an initialized DrmManager. It moves the plain output to "<base>.nonDrmFile"
     * in the same directory, encrypts that file into drmPath, and returns the ".nonDrmFile" path.
     * If the manager is missing or not initialized, or the move fails, the original path comes
     * back and nothing is encrypted; an exception from encryptFile reaches the caller.
     */
    protected FilePath applyDrmFile(ContextProvider provider, DocumentContext context, FilePath orgPath, FilePath drmPath) {
        // DRM 파일 분기 - 임시 파일 생성하는 작업
        DrmManager manager = DrmManager.getInstance();
        if(manager != null && manager.isInitialized()) {
            File drmFile = new File(drmPath.getPath());
            File orgFile = new File(orgPath.getPath());
            File parent = new File(orgPath.getParent());
            File newFile = new File(parent, orgPath.getBaseName() + ".nonDrmFile");

            if(FileLocker.moveFile(orgFile, newFile)) {
                manager.encryptFile(newFile, drmFile);
                orgPath = new FilePath(newFile.getAbsolutePath());
            }
        }
        return orgPath; 
    }
    
    /**
     * Needs only a non-null DrmManager. It moves the output to "<base>.nonDrmFile", calls
     * releaseDrm on that file and returns its path; if there is no manager, or the move fails, the
     * input path comes back unchanged.
     */
    protected FilePath applyDrmFile(ContextProvider provider, DocumentContext context, FilePath path) {
        // DRM 파일 분기 - 임시 파일 생성하는 작업
        DrmManager manager = DrmManager.getInstance();
        if(manager != null) {
            File orgFile = new File(path.getPath());
            File parent = new File(path.getParent());
            File newFile = new File(parent, path.getBaseName() + ".nonDrmFile");

            if(FileLocker.moveFile(orgFile, newFile)) {
                manager.releaseDrm(newFile);
                path = new FilePath(newFile.getAbsolutePath());
            }
        }
        return path; 
    }    

    /**
     * Clears the saving, backup-required and modified flags after a plain save; unlike
     * updateContext, it leaves paths, locks and the registry untouched.
     */
    private void checkPostSaveProcess(DocumentContext context) {
        context.setSaving(false);
        context.setBackupRequired(false);
        context.setModified(false);
    }

    private com.seltatec.document.DocumentResult processSaveDocument(ContextProvider provider, String directoryPath, String fileName, int targetSaveType, boolean isBackupRequired, boolean silent) {
        // Performs one write between showSplash and hideSplash and turns any Exception into a
        // failed result with code 1006 and a null document, so callers always get a result to
        // inspect.
        final int type = provider.getType();
        final DocumentHandle handle = provider.getDocument();
        final DocumentContext context = DocumentContext.get(handle);
        final ActionDelegator delegator = getActionDelegator(type);

        com.seltatec.document.DocumentResult result = null;
        showSplash(provider, directoryPath, fileName, targetSaveType, isBackupRequired, silent);

        try {
            // Types 51 and 52 always go to the delegator. Other types are copied byte for byte
            // when the document is not modified, new, auto-recovered or read-only, keeps its save
            // type, and isBackupRequired is true, which only saveAsDocument passes.
            if (targetSaveType != 51 && targetSaveType != 52) {
                // an unchanged document is copied instead of being written again
                isDocCopy = !context.isModified() && !context.isNewDocument() && !context.isAutoRecovery() && !context.isReadOnly()
                        && (context.getSaveType() == targetSaveType && isBackupRequired);

                String filePath = context.getFilePath();

                if (isDocCopy) {
                    FilePath targetPath = new FilePath(new FilePath(directoryPath), fileName);
                    FilePath oldPath = null;

                    // The copy source is the context's file path, or the export path when that
                    // file no longer exists; if the export file is missing too, the result is a
                    // failure with 1006 and the target is not touched.
                    if (filePath != null) {
                        oldPath = new FilePath(filePath);
                        
                        if (!oldPath.exists()) {                            
                            String exportPath = context.getExportPath();
                            
                            if (exportPath != null) {
                                oldPath = new FilePath(exportPath);
                                
                                if (!oldPath.exists()) {
                                    result = new com.seltatec.document.DocumentResult(false, null, targetSaveType, 1006, directoryPath, fileName, silent, new Throwable("file not found"), null);
                                }
                            }
                        }
                    }

                    if (result == null) {
                        // Saving onto the same path only updates its modification time, so nothing
                        // is rewritten.
                        if (oldPath.equals(targetPath)) {
                            String nativePath = targetPath.getPath();
                            long time = System.currentTimeMillis();
                            if (PathUtils.isRegularFile(nativePath)) {
                                boolean res = new File(nativePath).setLastModified(time);
                                TFLog.debug(TFLog.Category.COMMON, "save as to same file when no modified. res=" + res  + " time = " + time);
                            }
                        } else {
                            // A remote source is synchronised before it is read, and again in
                            // finally after both streams are closed.
                            boolean isRemote = FileLocker.isRemote(oldPath.getPath());
                            if (isRemote) {
                                FileLocker.syncFile(provider, oldPath.getPath(), false, true);
                            }

                            InputStream in = null;
                            OutputStream out = null;
                            try {
                                in = FileLocker.openInput(oldPath);
                                out = FileLocker.openOutput(targetPath);
                                EntryNames.copy(in, out);
                            } catch (IOException e) {
                                TFLog.debug(TFLog.Category.COMMON, e.getMessage(), e);
                                // The IOException is rethrown after logging so that the outer
                                // catch turns it into a failed result.
                                throw e;
                            } finally {
                                EntryNames.closeQuietly(in);
                                EntryNames.closeQuietly(out);
                                if (isRemote) {
                                    FileLocker.syncFile(provider, oldPath);
                                }
                            }
                        }

                        // A copied or touched file counts as a successful save of the requested
                        // type, carrying the document handle.
                        result = new com.seltatec.document.DocumentResult(true, handle, targetSaveType, 0, directoryPath, fileName, false, null);
                    }
                }
            }

            if (result == null) {
                // Every case the copy branch did not settle is written by the delegator, including
                // types 51 and 52 and all modified documents.
                result = delegator.performSave(provider, targetSaveType, directoryPath, fileName, silent);
            }

            if (result.success) {
                TFLog.info(TFLog.Category.COMMON, "Finished save a file. (" + directoryPath + fileName + ")");
            }
        } catch (CustomIOException e0) {
            // For a CustomIOException, the failed result also carries the exception message as its
            // extra text, which other exceptions do not get; silent saves skip the error log.
            String msg = e0.getMessage();
            if (!silent) {
                TFLog.error(TFLog.Category.COMMON, msg, e0);
            }
            result = new com.seltatec.document.DocumentResult(false, null, targetSaveType, 1006, directoryPath, fileName, silent, e0, msg);
        } catch (Exception e) {
            if (!silent) {
                TFLog.error(TFLog.Category.COMMON, e.getMessage(), e);
            }
            result = new com.seltatec.document.DocumentResult(false, null, targetSaveType, 1006, directoryPath, fileName, silent, e);
        }

        // showSplash receives the silent flag and can act on it itself, while hideSplash is called
        // only when silent is false.
        if (!silent) {
            hideSplash(provider, directoryPath, fileName, targetSaveType, isBackupRequired, silent);
        }

        return result;
    }

    /**
     * checks the premises before a save.
     * @param <i>String[]</i> path
     * @return <i>int</i> the check result; always 1 in this implementation.
     */
    private int checkPreSaveProcess(ContextProvider provider, String[] path, boolean saveAsProcess) {
        // Only makes sure the delegator exists; the check result is always 1.
        getActionDelegator(provider.getType());       
        
        return 1;
    }

    /// Overridable Methods
    /**
     * request a saving path, since a document doesn't have one for being saved.
     * @param <i>ContextProvider</i> provider
     * @param <i>DocumentContext</i> context which has as possible a filename of a document.
     * @param <i>String</i> the name of a requested document.
     * @return <i>String(2)</i> a parsed path which consists of an absolute path and a filename.
     */
    protected abstract String[] requestFilePath(ContextProvider provider, DocumentContext context, String fileName, boolean isCancelable);

    /**
     * locks the given file path in order to avoid doc-saving conflicts.
     * @param <i>ContextProvider</i> provider
     * @param <i>FilePath</i> filePath
     * @return <i>boolean</i> whether the lock has been acquired.
     */
    protected abstract boolean lock(ContextProvider provider, FilePath filePath);

    /**
     * releases a lock for a given file path.
     * @param <i>ContextProvider</i> provider
     * @param <i>FilePath</i> path
     */
    protected abstract void releaseLock(ContextProvider provider, FilePath path);

    /**
     * sends a result event to the applet.
     * @param <i>ContextProvider</i> provider
     * @param <i>DocumentResult</i> result
     */
    protected abstract void notifyToApplet(ContextProvider provider, com.seltatec.document.DocumentResult result);

    /**
     * shows a splash UI while saving.
     * @param <i>ContextProvider</i> provider
     * @param <i>String</i> path
     * @param <i>String</i> fileName
     * @param <i>int</i> targetSaveType
     * @param <i>boolean</i> isAutoRecoverySaving
     * @param <i>boolean</i> silently
     */
    protected abstract void showSplash(ContextProvider provider, String path, String fileName, int targetSaveType, boolean isAutoRecoverySaving, boolean silently);

    /**
     * hides the splash UI shown while saving.
     * @param <i>ContextProvider</i> provider
     * @param <i>String</i> path
     * @param <i>String</i> fileName
     * @param <i>int</i> targetSaveType
     * @param <i>boolean</i> isAutoRecoverySaving
     * @param <i>boolean</i> silently
     */
    protected abstract void hideSplash(ContextProvider provider, String path, String fileName, int targetSaveType, boolean isAutoRecoverySaving, boolean silently);

    /**
     * changes a title of a frame that it indicates.
     * @param <i>ContextProvider</i> provider
     * @param <i>String</i> title
     */
    protected abstract void updateWindowTitle(ContextProvider provider, String title);
}
