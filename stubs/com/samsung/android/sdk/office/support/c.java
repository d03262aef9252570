package com.samsung.android.sdk.office.support;

import android.graphics.Bitmap;

import com.samsung.android.sdk.office.aidl.a;
import com.tf.thinkdroid.common.service.CoreConverter;

/**
 * Stand-in for the Samsung Office SDK's request record (the SDK can't be had): one request of the
 * 2.1 binder for its task ({@link com.samsung.android.sdk.office.support.a}), with the converter
 * that does it and the listener that hears of it.
 */
public class c {
    public static final int OPEN = 0;
    public static final int EXTRACT_PAGE = 1;
    public static final int CREATE = 2;
    public static final int INSERT_IMAGE = 3;
    public static final int SAVE = 4;
    public static final int CLOSE = 5;

    public final int a;
    public final CoreConverter b;
    public final b c;
    public final com.samsung.android.sdk.office.aidl.c d;
    public final a e;

    /** the file path */
    public String f;
    /** the password */
    public String g;
    /** the page count */
    public int h;
    /** the page */
    public int i;
    /** the width */
    public int j;
    /** the height */
    public int k;
    /** the density */
    public float l;
    /** the image format (1 JPEG, else PNG) */
    public int m;
    /** the size limit */
    public long n;
    /** the image quality */
    public int o;
    /** whether linked (OLE) objects are written beside the page */
    public boolean p;
    /** the image to insert */
    public Bitmap q;

    public c(int type, CoreConverter converter, b manager, com.samsung.android.sdk.office.aidl.c listener,
            a fileCallback) {
        this.a = type;
        this.b = converter;
        this.c = manager;
        this.d = listener;
        this.e = fileCallback;
    }
}
