package com.samsung.android.sdk.office.support;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;

import com.tf.thinkdroid.common.service.CoreConverter;
import com.tf.thinkdroid.common.service.PageExtract;
import com.tf.thinkdroid.common.service.ServiceImageUtil;

/**
 * Stand-in for the Samsung Office SDK's request task (the SDK can't be had): does one request of
 * the 2.1 binder with its converter and tells the request's listener the result.
 */
public class a extends AsyncTask<c, Void, Void> {
    private static final String TAG = "SofficeTask";

    @Override
    protected Void doInBackground(c... infos) {
        c info = infos[0];
        CoreConverter converter = info.b;
        com.samsung.android.sdk.office.aidl.c listener = info.d;
        try {
            switch (info.a) {
                case c.OPEN: {
                    int result = converter.openDocument(info.f, info.l, info.j, info.k, info.g, info.n);
                    if (listener != null) {
                        listener.a(result);
                    }
                    break;
                }
                case c.EXTRACT_PAGE: {
                    PageExtract extract = converter.getPageExtract(info.i, info.j, info.k, info.f, 0, info.p);
                    String path = null;
                    Bitmap bitmap = extract != null ? extract.bitmap : null;
                    if (bitmap != null && !isCancelled()) {
                        path = ServiceImageUtil.generateBitmapToImgFile(bitmap, info.f, info.i, null, false,
                                info.m == 1 ? ServiceImageUtil.IMAGE_TYPE_JPEG : ServiceImageUtil.IMAGE_TYPE_PNG);
                    }
                    if (listener != null) {
                        listener.a(path != null ? 0 : -1, info.i, path, null,
                                extract != null ? extract.hyperlinks : null,
                                bitmap != null ? bitmap.getWidth() : -1, bitmap != null ? bitmap.getHeight() : -1);
                    }
                    break;
                }
                case c.CREATE: {
                    boolean created = converter.newDocument(info.j, info.k);
                    if (listener != null) {
                        listener.c(created ? 0 : -1);
                    }
                    break;
                }
                case c.INSERT_IMAGE: {
                    int result = converter.insertImage(info.i, info.f, info.q);
                    if (listener != null) {
                        listener.a(result, info.i);
                    }
                    break;
                }
                case c.SAVE: {
                    int result = converter.saveDocument(info.f);
                    if (listener != null) {
                        listener.d(result);
                    }
                    break;
                }
                case c.CLOSE: {
                    converter.closeDocument();
                    if (listener != null) {
                        listener.b(0);
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (RemoteException e) {
            Log.w(TAG, "the client is gone", e);
        } finally {
            info.c.b(this);
        }
        return null;
    }
}
