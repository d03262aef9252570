/*
 * The single DocumentSaveAction of the Android screens, supplying the platform steps that the base
 * class calls. The target path comes from the ActionDelegator of the provider's type. File locks
 * go through FileLocker, keyed by path and provider. Window title changes are posted to the UI
 * thread. The splash and applet hooks do nothing.
 */
package com.tf.common.framework.commonaction;

import android.app.Activity;

import com.seltatec.document.DocumentResult;
import com.tf.common.api.ContextProvider;
import com.tf.common.framework.context.DocumentContext;
import com.tf.io.FileLocker;
import com.tf.io.FilePath;

/**
 * The save action of the Android screens: the one DocumentSaveAction that SaveAction runs.
 */
public final class InputStreamReader2 extends DocumentSaveAction {

    /**
     * Made when the class loads; getInstance always returns this one object.
     */
    private static final InputStreamReader2 INSTANCE = new InputStreamReader2();

    private InputStreamReader2() {
    }

    public static InputStreamReader2 getInstance() {
        return INSTANCE;
    }

    /** The delegate's default folder and name; null (no path) when there is no folder. */
    @Override
    protected String[] requestFilePath(ContextProvider provider, DocumentContext context, String fileName,
            boolean isCancelable) {
        // The delegate is chosen by the provider's document type, through the base class.
        ActionDelegator delegator = getActionDelegator(provider.getType());
        String dir = delegator.getDefaultSaveDirectory();
        if (dir == null) {
            return null;
        }
        // A name passed in wins over the delegate's default name.
        String name = fileName != null ? fileName : delegator.getDefaultSaveFileName(provider, context);
        // Returns the folder, ending in '/', and the name. With DocumentCopyDelegator, a null name
        // and a context named a.docx give the Documents folder path followed by "a.docx".
        return new String[] { dir.endsWith("/") ? dir : dir + "/", name };
    }

    @Override
    protected boolean lock(ContextProvider provider, FilePath filePath) {
        // Each lock has to be undone by releaseLock with the same path and provider.
        return FileLocker.lock(filePath.getPath(), provider);
    }

    @Override
    protected void releaseLock(ContextProvider provider, FilePath path) {
        FileLocker.unlock(path.getPath(), provider);
    }

    /** The screens hear of the result through SaveAction; there is no applet to tell. */
    @Override
    protected void notifyToApplet(ContextProvider provider, DocumentResult result) {
    }

    /** The screens show their own progress (the activity delegate's loading view). */
    @Override
    protected void showSplash(ContextProvider provider, String path, String fileName, int targetSaveType,
            boolean isAutoRecoverySaving, boolean silently) {
    }

    @Override
    protected void hideSplash(ContextProvider provider, String path, String fileName, int targetSaveType,
            boolean isAutoRecoverySaving, boolean silently) {
    }

    @Override
    protected void updateWindowTitle(ContextProvider provider, final String title) {
        // Only an Activity has a title to set; other providers and null titles are ignored.
        if (provider instanceof Activity && title != null) {
            final Activity activity = (Activity) provider;
            // setTitle has to run on the UI thread, while a save may run elsewhere; runOnUiThread
            // runs the task at once if it is already called on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.setTitle(title);
                }
            });
        }
    }
}
