/*
 * Background thread that opens the document at path, recording newPath as the saved path first,
 * and turns the outcome into progress reports. Each failure type maps to its own message code. A
 * successful open reports nothing. An encrypted document reports only the passwordMessage code,
 * or, when saving is allowed, a report whose code depends on whether newPath is null. The
 * open-thread reference is cleared before any message is reported.
 */
package com.tf.thinkdroid.pdf.app;

import com.tf.thinkdroid.pdf.pdf.BadCatalogException;
import com.tf.thinkdroid.pdf.pdf.DamagedException;
import com.tf.thinkdroid.pdf.pdf.EncryptedException;
import com.tf.thinkdroid.pdf.pdf.OpenFileException;
import com.tf.thinkdroid.pdf.pdf.PdfOpenState;

final class RenderView$5 extends Thread {

    RenderView$5(RenderView renderView, String s, String s1) {
        view = renderView;
        path = s;
        newPath = s1;
    }

    @Override
    public final void run() {
        // Stays set when path is null, so that case still reports this message.
        int message = 2131165932;
        view.state.opening = false;
        // set only while handling an encrypted document; reported together with releasing the open thread
        int passwordMessage = -1;
        try {
            try {
                view.state.progress.report(2, 0);
                if (path != null) {
                    view.state.savedPath = newPath;
                    view.state.document.open(path, newPath, view.state.progress);
                    message = -1;
                }
            } catch (BadCatalogException e) {
                message = 2131165928;
            } catch (DamagedException e) {
                message = 2131165548;
            } catch (EncryptedException e) {
                message = -1;
                // retryOpen is a static one-shot flag that is reset here the first time an
                // encrypted failure sees it set.
                if (PdfOpenState.retryOpen) {
                    passwordMessage = 2131165933;
                    PdfOpenState.retryOpen = false;
                } else if (view.state.allowsSave) {
                    if (newPath == null) {
                        view.state.progress.report(4, 0);
                    } else {
                        view.state.progress.report(20, 0);
                    }
                } else {
                    passwordMessage = 2131165933;
                }
            } catch (OpenFileException e) {
                message = 2131165930;
            } catch (Exception e) {
                // If the file is reachable and no document object exists, message becomes -1 and
                // nothing is reported.
                if (RenderView.isFileUnavailable(view, path)) {
                    message = 2131165633;
                } else if (view.state.document != null) {
                    message = 2131165931;
                } else {
                    message = -1;
                }
            } catch (OutOfMemoryError e) {
                message = 2131165932;
            }
        } finally {
            // The finally block runs for any outcome, so the thread reference is cleared before
            // either report below is sent.
            RenderView.setOpenThread(view, null);
            if (passwordMessage != -1) {
                view.state.progress.report(1, passwordMessage);
            }
        }
        if (message != -1) {
            view.state.progress.report(1, message);
        }
    }

    final RenderView view;
    final String path;
    final String newPath;

}
