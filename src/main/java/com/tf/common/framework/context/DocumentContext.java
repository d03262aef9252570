/*
 * Attaches a mutable state object to each open document through a static IdentityHashMap keyed by
 * the document object itself, so two equal but distinct documents get separate contexts. create
 * returns the existing context or makes an ExtendedDocumentContext, get only looks one up, and
 * remove drops it. Until remove is called, the map keeps both the document and its context
 * reachable. The typed fields are plain, with no locking; the free-form properties map is read and
 * written under its own lock through put and getAttribute.
 */
package com.tf.common.framework.context;

import com.seltatec.io.BinarySource;
import com.tf.common.framework.documentloader.DocumentInfo;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * What the application knows of one open document beside its model: where it came from and goes
 * to, its state (modified, read-only, saving ...), its source and its import results. There is
 * one context for each document handle, made by create and dropped by remove.
 */
public class DocumentContext {

    /**
     * Identity keys with strong references; an entry stays until remove is called.
     */
    private static final Map<Object, DocumentContext> contexts = new IdentityHashMap<Object, DocumentContext>();

    /**
     * getProperty and getBooleanProperty return their default when a key is missing or holds
     * another type.
     */
    private final Map<String, Object> properties = new HashMap<String, Object>();

    /**
     * filePath and fileName are linked: setFilePath fills in the name only when none is set, while
     * setSavePath rewrites both.
     */
    private String filePath;
    private String fileName;
    private String realPath;
    private String savePath;
    private String tempPath;
    private String exportPath;
    private String pendingPath;
    private String password;
    /**
     * When set, DocumentCopyDelegator copies the bytes from here rather than from filePath.
     */
    private BinarySource source;
    private DocumentInfo documentInfo;
    private ImportErrorInfoList importErrors;
    private Throwable loadError;
    /**
     * -1 means not set yet.
     */
    private int documentType = -1;
    /**
     * -1 means not set yet.
     */
    private int saveType = -1;
    private boolean modified;
    private boolean readOnly;
    private boolean newDocument;
    private boolean template;
    private boolean remote;
    private boolean fromArchive;
    private boolean temporary;
    private boolean thumbnailDisabled;
    private boolean drmProtected;
    private boolean dirty;
    private boolean locked;
    private boolean saved;
    private boolean saving;
    private boolean backupRequired;
    private boolean autoRecovery;
    private boolean recoveryFlag;
    private boolean sesameMode;
    private boolean saveAsRequired;
    private boolean sendFile;
    private boolean keepOpen;
    private boolean saveToBoard;
    private boolean savePathHidden;
    private boolean approvedName;

    /**
     * Protected because create always makes the ExtendedDocumentContext subclass.
     */
    protected DocumentContext() {
    }

    /** Makes (or returns) the context of the document. */
    public static DocumentContext create(Object document) {
        // Lookup and insert happen under one lock, so two threads creating a context for one
        // document get the same object.
        synchronized (contexts) {
            DocumentContext c = contexts.get(document);
            if (c == null) {
                // The concrete class is always ExtendedDocumentContext.
                c = new ExtendedDocumentContext();
                contexts.put(document, c);
            }
            return c;
        }
    }

    /** The context of the document, or null if it has none. */
    public static DocumentContext get(Object document) {
        // A null document has no context.
        if (document == null) {
            return null;
        }
        synchronized (contexts) {
            return contexts.get(document);
        }
    }

    /** Drops the context of the document. */
    public static void remove(Object document) {
        synchronized (contexts) {
            // After removal get returns null, and a later create starts again from default values.
            contexts.remove(document);
        }
    }

    // ---- where the document is

    public String getFilePath() {
        return filePath;
    }

    /** Sets the path; the file name follows it unless one was set. */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
        // Only the first path fills in the name. After setFilePath("/a/b.docx") the name is
        // b.docx, and a later setFilePath("/c/d.xlsx") keeps b.docx. A path without '/' becomes
        // the whole name, because lastIndexOf gives -1 and substring(0) takes everything.
        if (fileName == null && filePath != null) {
            fileName = filePath.substring(filePath.lastIndexOf('/') + 1);
        }
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        // Calling this before setFilePath keeps the given name, since setFilePath then leaves the
        // name alone.
        this.fileName = fileName;
    }

    /** The name shown to the user: the file name (the name given to the load, else the path's). */
    public String getDisplayName() {
        // Returns the same value as getFileName.
        return fileName;
    }

    /** The path of the file the document was copied from (a content Uri's file), if any. */
    public String getRealPath() {
        // Falls back to filePath when no real path was set.
        return realPath != null ? realPath : filePath;
    }

    public void setRealPath(String realPath) {
        this.realPath = realPath;
    }

    /** Sets where the document was saved; it is its path from then on. */
    public void setSavePath(String savePath) {
        this.savePath = savePath;
        // Unlike setFilePath, this overwrites the name too, so the display name follows a save-as.
        // A null savePath clears the path and keeps the old name.
        this.filePath = savePath;
        if (savePath != null) {
            this.fileName = savePath.substring(savePath.lastIndexOf('/') + 1);
        }
    }

    public void setActivePath(String activePath) {
        // Stored among the properties, so it can be read through getProperty("activePath",
        // default).
        properties.put("activePath", activePath);
    }

    public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }

    public String getExportPath() {
        return exportPath;
    }

    public void setExportPath(String exportPath) {
        this.exportPath = exportPath;
    }

    /** Whether a save waits for this document (a pending path is set). */
    public boolean isPendingSave() {
        // Derived from the pending path, with no flag of its own; setPendingPath(null) clears it.
        return pendingPath != null;
    }

    public String getPendingPath() {
        return pendingPath;
    }

    public void setPendingPath(String pendingPath) {
        this.pendingPath = pendingPath;
    }

    public BinarySource getSource() {
        return source;
    }

    public void setSource(BinarySource source) {
        this.source = source;
    }

    // ---- what the document is

    public int getDocumentType() {
        return documentType;
    }

    public void setDocumentType(int documentType) {
        this.documentType = documentType;
    }

    public int getSaveType() {
        return saveType;
    }

    public void setSaveType(int saveType) {
        this.saveType = saveType;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /** Whether the document was opened with a password. */
    public boolean isProtected() {
        // Setting any non-null password makes the document count as protected; setPassword(null)
        // undoes it.
        return password != null;
    }

    public DocumentInfo getDocumentInfo() {
        return documentInfo;
    }

    public void setDocumentInfo(DocumentInfo documentInfo) {
        this.documentInfo = documentInfo;
    }

    public ImportErrorInfoList getImportErrors() {
        return importErrors;
    }

    public void setImportErrors(ImportErrorInfoList importErrors) {
        this.importErrors = importErrors;
    }

    /** The failure of the last load, or null. */
    public Throwable getLoadError() {
        return loadError;
    }

    public void setLoadError(Throwable loadError) {
        this.loadError = loadError;
    }

    // ---- state

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /** Whether the document was made new (it has no file yet). */
    public boolean isNewDocument() {
        return newDocument;
    }

    public void setNewDocument(boolean newDocument) {
        this.newDocument = newDocument;
    }

    public boolean isTemplate() {
        return template;
    }

    public void setTemplate(boolean template) {
        this.template = template;
    }

    public boolean isRemote() {
        return remote;
    }

    /** Whether the document was opened from inside an archive. */
    public boolean isFromArchive() {
        return fromArchive;
    }

    /** Whether the document's file is a temporary copy. */
    public boolean isTemporary() {
        return temporary;
    }

    public boolean isThumbnailDisabled() {
        return thumbnailDisabled;
    }

    public boolean isDrmProtected() {
        return drmProtected;
    }

    /**
     * @return whether the document was read as an older version of its format keeps it (its
     *         filter puts "backwardCompatible" then), which the viewers search as one page
     */
    public boolean isBackwardCompatible() {
        // False when the key was never put or holds something other than a Boolean.
        return getBooleanProperty("backwardCompatible", false);
    }

    public void setDrmProtected(boolean drmProtected) {
        this.drmProtected = drmProtected;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public void setSaving(boolean saving) {
        this.saving = saving;
    }

    public void setBackupRequired(boolean backupRequired) {
        this.backupRequired = backupRequired;
    }

    public boolean isAutoRecovery() {
        return autoRecovery;
    }

    public void setAutoRecovery(boolean autoRecovery) {
        this.autoRecovery = autoRecovery;
    }

    public void setRecoveryFlag(boolean recoveryFlag) {
        this.recoveryFlag = recoveryFlag;
    }

    public boolean isSesameMode() {
        return sesameMode;
    }

    /** Whether a plain save must ask for a name (the file can't be written in place). */
    public boolean isSaveAsRequired() {
        return saveAsRequired;
    }

    /** Whether the document is sent once it is saved (it was opened to be sent). */
    public boolean isSendFile() {
        return sendFile;
    }

    /** Whether the screen stays open after the document is saved on exit. */
    public boolean isKeepOpen() {
        return keepOpen;
    }

    /** Whether the document is saved to the board (the shared board service) rather than a file. */
    public boolean isSaveToBoard() {
        return saveToBoard;
    }

    /** Whether the path the document is saved to is kept from the user (not shown). */
    public boolean isSavePathHidden() {
        return savePathHidden;
    }

    /** Whether messages name the saved file by its approved (display) name rather than its path. */
    public boolean usesApprovedName() {
        return approvedName;
    }

    // ---- other values, by key

    public void put(String key, Object value) {
        // Null values are allowed; getAttribute then returns null, the same as for a missing key.
        synchronized (properties) {
            properties.put(key, value);
        }
    }

    public Object getAttribute(String key) {
        synchronized (properties) {
            return properties.get(key);
        }
    }

    public String getProperty(String key, String defaultValue) {
        Object v = getAttribute(key);
        // A value of another type, such as a Boolean under the key, gives the default.
        return v instanceof String ? (String) v : defaultValue;
    }

    public boolean getBooleanProperty(String key, boolean defaultValue) {
        Object v = getAttribute(key);
        return v instanceof Boolean ? ((Boolean) v).booleanValue() : defaultValue;
    }

    @Override
    public String toString() {
        // Shows only the path, name, type and three state flags.
        return "DocumentContext[path=" + filePath + ", name=" + fileName + ", type=" + documentType
                + ", modified=" + modified + ", readOnly=" + readOnly + ", new=" + newDocument + "]";
    }
}
