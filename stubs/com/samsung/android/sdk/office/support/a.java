package com.samsung.android.sdk.office.support;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;

import com.tf.thinkdroid.common.service.PageExtract;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the Samsung Office SDK's task (the SDK can't be had): does one call of the document
 * service through its converter and tells the status listener the result.
 */
public class a extends AsyncTask<c, Void, Void> {
    private static final String TAG = "SofficeTask";

    @Override
    protected Void doInBackground(c... infos) {
        c info = infos[0];
        try {
            run(info);
        } catch (RemoteException e) {
            Log.w(TAG, "the client is gone", e);
        } finally {
            info.manager.a.remove(this);
        }
        return null;
    }

    private void run(c info) throws RemoteException {
        com.samsung.android.sdk.office.aidl.c listener = info.listener;
        switch (info.kind) {
        case 0: {
            int result = info.converter.openDocument(info.f, info.l, info.j, info.k, info.g, info.n);
            if (listener != null) {
                listener.a(result);
            }
            break;
        }
        case 1: {
            PageExtract extract = isCancelled() ? null
                    : info.converter.getPageExtract(info.i, info.j, info.k, info.f, 0, info.p);
            Bitmap bitmap = extract == null ? null : extract.bitmap;
            if (bitmap == null || !write(bitmap, info.f, info.m, info.o)) {
                if (listener != null) {
                    listener.a(-1, info.i, null, null, null, -1, -1);
                }
            } else if (listener != null) {
                listener.a(0, info.i, info.f, extract.hyperlinks, null, bitmap.getWidth(), bitmap.getHeight());
            }
            break;
        }
        case 2: {
            boolean made = info.converter.newDocument(info.j, info.k);
            for (int page = 1; made && page < info.h; page++) {
                made = info.converter.insertPageAfter(page - 1) >= 0;
            }
            if (listener != null) {
                listener.c(made ? 0 : -1);
            }
            break;
        }
        case 3: {
            int result = info.converter.insertImage(info.i, info.f, info.q);
            if (listener != null) {
                listener.a(result, info.i);
            }
            break;
        }
        case 4: {
            int result = info.converter.saveDocument(info.f);
            if (listener != null) {
                listener.d(result);
            }
            break;
        }
        case 5:
            info.converter.closeDocument();
            if (listener != null) {
                listener.b(0);
            }
            break;
        default:
            break;
        }
    }

    private static boolean write(Bitmap bitmap, String path, int format, int quality) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format == 1 ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG,
                    quality <= 0 ? 100 : quality, out);
        } catch (IOException e) {
            Log.w(TAG, "can't write " + path, e);
            return false;
        }
    }
}
