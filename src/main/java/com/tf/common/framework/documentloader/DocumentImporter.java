/*
 * Runs one document load from start to end. The loader makes an empty document, its
 * DocumentContext is filled from the request, and each action's beforeLoad runs. The file is then
 * skipped (new document), reported missing, or opened as a BinarySource, typed by the loader and
 * read. Anything thrown becomes a failed LoadResult, and the context records either success or the
 * error. Listeners hear only of success, and every action's afterLoad gets the result.
 */
package com.tf.common.framework.documentloader;

import android.content.Context;
import android.net.Uri;

import com.seltatec.io.BinarySource;
import com.seltatec.io.RoBinary;
import com.tf.common.api.ContextProvider;
import com.tf.common.api.DocumentHandle;
import com.tf.common.framework.context.DocumentContext;
import com.tf.thinkdroid.common.app.AndroidDocumentSession;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Drives one load: the loader makes the document, its context is filled from the request, the
 * document's source is opened and its format found, the loader reads it, and the load actions and
 * the loader's listeners are told.
 */
public class DocumentImporter {

    protected final ContextProvider provider;

    public DocumentImporter(ContextProvider provider) {
        this.provider = provider;
    }

    /**
     * Loads the document at path (a local file path or a content Uri; null makes a new document) and returns
     * how it went.
     *
     * @param name the name to show, or null for the file's own
     * @param template whether the document is a template (saved under a new name)
     * @param password the password to open it with, or an empty one
     */
    public LoadResult importDocument(DocumentLoader loader, String path, List<LoaderAction> actions,
            String name, boolean template, String password) {
        DocumentHandle handle = loader.createDocument();
        DocumentContext context = DocumentContext.create(handle);
        // All later steps, the actions included, see the path returned by transformPath, not the
        // caller's.
        String filePath = path == null ? null : loader.transformPath(path);
        context.setNewDocument(filePath == null);
        context.setTemplate(template);
        // A path containing "://" is treated as a Uri and is always read-only. A local file is
        // read-only when canWrite is false, which includes a file that does not exist.
        boolean local = filePath != null && filePath.indexOf("://") < 0;
        if (filePath != null) {
            context.setFilePath(filePath);
            context.setReadOnly(!local || !new File(filePath).canWrite());
        }
        if (name != null) {
            context.setFileName(name);
        }
        // An empty password counts as none, so no password is set.
        if (password != null && password.length() > 0) {
            context.setPassword(password);
        }

        // beforeLoad runs outside the try, so an exception from an action leaves importDocument
        // before any reading starts.
        if (actions != null) {
            for (LoaderAction action : actions) {
                action.beforeLoad(handle, filePath);
            }
        }

        LoadResult result;
        // type stays -1 in a failed result raised before getFilterType returns.
        int type = -1;
        try {
            if (filePath == null) {
                result = loader.createLoadResult(handle, loader.getResultCode());
            } else if (local && !new File(filePath).isFile()) {
                result = new LoadResult(false, handle, type, 1006, new FileNotFoundException(filePath));
            } else {
                BinarySource source = createSource(filePath);
                source.start();
                // The source is in the context before the format is found and before loadDocument
                // reads.
                context.setSource(source);
                RoBinary data = source.getRoBinary();
                type = loader.getFilterType(filePath, data, source);
                context.setDocumentType(type);
                // text formats (211, 212) ask for their import settings first
                if (type == 211 || type == 212) {
                    DocumentInfo info = loader.prepareTextImport(data, type);
                    // A null info means the settings dialog was cancelled. The flag is put in the
                    // context, the null info is stored too, and loadDocument is still called.
                    if (info == null) {
                        context.put("dialogCancelEvent", Boolean.TRUE);
                    }
                    context.setDocumentInfo(info);
                }
                result = loader.loadDocument(handle, filePath, type);
            }
        } catch (OutOfMemoryError e) {
            result = new LoadResult(false, handle, type, 1004, e);
        } catch (Throwable t) {
            result = new LoadResult(false, handle, type, 1006, t);
        }

        if (result.success) {
            context.setLoadError(null);
            List<OnDocumentLoadListener> listeners = loader.getLoaders();
            if (listeners != null) {
                for (OnDocumentLoadListener l : listeners) {
                    // Listeners get the document that the result names, or the handle made at the
                    // start when the result carries none.
                    l.onDocumentLoaded(result.document != null ? result.document : handle);
                }
            }
        } else {
            // A failed result with no cause still leaves a non-null load error, so the load error
            // is null only after success.
            context.setLoadError(result.error != null ? result.error
                    : new IllegalStateException("load failed with error " + result.errorCode));
        }

        // afterLoad runs in list order after success or failure; an exception thrown here is not
        // caught and reaches the caller.
        if (actions != null) {
            for (LoaderAction action : actions) {
                action.afterLoad(result, filePath);
            }
        }
        return result;
    }

    /**
     * The source that reads the document at filePath (a local path, or a content Uri), its
     * temporary files kept in a session.
     */
    protected BinarySource createSource(String filePath) {
        String uri = filePath.indexOf("://") < 0 ? Uri.fromFile(new File(filePath)).toString() : filePath;
        // The provider is cast to an Android Context, so a provider that is not one throws
        // ClassCastException here, which importDocument turns into error 1006.
        return new AndroidDocumentSession((Context) provider, uri);
    }
}
