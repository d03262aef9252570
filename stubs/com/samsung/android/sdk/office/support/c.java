package com.samsung.android.sdk.office.support;

import android.graphics.Bitmap;

import com.tf.thinkdroid.common.service.CoreConverter;

/**
 * Stand-in for the Samsung Office SDK's task record (the SDK can't be had): what one call of the
 * document service's SDK binder asks for. The kind is 0 open, 1 extract a page, 2 create, 3 insert
 * a picture, 4 save, 5 close.
 */
public final class c {
    final int kind;
    final CoreConverter converter;
    final b manager;
    final com.samsung.android.sdk.office.aidl.c listener;

    /** The document or image path, or where to write. */
    public String f;
    /** The password to open with. */
    public String g;
    /** The page count of a new document. */
    public int h;
    /** The page. */
    public int i;
    /** The page width. */
    public int j;
    /** The page height. */
    public int k;
    /** The display density. */
    public float l;
    /** The image format of an extracted page: 1 JPEG, else PNG. */
    public int m;
    /** The largest document size to open, 0 for any. */
    public long n;
    /** The image quality of an extracted page. */
    public int o;
    /** Whether an extracted page writes its OLE links too. */
    public boolean p;
    /** The picture to insert. */
    public Bitmap q;

    public c(int kind, CoreConverter converter, b manager, com.samsung.android.sdk.office.aidl.c listener,
            com.samsung.android.sdk.office.aidl.a fileCallback) {
        this.kind = kind;
        this.converter = converter;
        this.manager = manager;
        this.listener = listener;
    }
}
