// Stand-in for the HWP viewer's DRM vendor (its native DRM library and its agent, the vendor's log-in
// app, which can't be had), as the DRMHandler that the viewer loads by the string drm_handler. As the
// common DRM's stand-in (com.tf.common.drm.DrmLibraryStandIn) does, it takes a file as protected when it
// starts with the marker line "<## NASCA DRM FILE", and its content as what follows that line. The agent
// is taken as installed and logged in: running it answers the viewer at once with RESULT_OK under the
// request code, as the agent's activity would; it lives in the viewer's package to hand that answer on.
package com.lordedor.office;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lordedor.drm.DRMException;
import com.lordedor.drm.DRMFile;
import com.lordedor.drm.DRMHandler;
import com.tf.common.drm.DrmLibraryStandIn;

public class DRMHandlerStandIn extends DRMHandler {
    private final DrmLibraryStandIn mLibrary = new DrmLibraryStandIn();

    @Override
    public boolean isAgentInstalled(Context context) {
        return true;
    }

    @Override
    public void runAgent(final Activity activity, final int requestCode) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ((LordedorOfficeViewerActivity) activity).onActivityResult(requestCode, Activity.RESULT_OK, null);
            }
        });
    }

    @Override
    public boolean isLoggedIn() {
        return true;
    }

    @Override
    public boolean isDRMFile(String path) {
        return mLibrary.isDrmFile(path);
    }

    @Override
    public DRMFile createDRMFile(final String path) throws DRMException {
        return new DRMFile() {
            @Override
            public void decryptTo(String target) throws DRMException {
                try {
                    mLibrary.createFile(path).decryptTo(target);
                } catch (RuntimeException e) {
                    throw new DRMException("could not decrypt " + path, e);
                }
            }

            /** The stand-in keeps no licence, so no opening is counted. */
            @Override
            public void decreaseOpenCount() {
            }
        };
    }
}
