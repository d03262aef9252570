package com.samsung.android.sdk.office.aidl;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the Samsung Office SDK's document service interface, version 2.1 (the SDK can't be
 * had): open, extract a page, create, insert an image, save, close, cancel, and the sheet and
 * slide queries. {@link a} is the binder that a service implements (in-process calls only).
 */
public interface b extends IInterface {
    void a(String path, int width, int height, float density, String password, long limitedSize)
            throws RemoteException;

    void a(int page, int width, int height, String path, int format, int quality, boolean useOleLink)
            throws RemoteException;

    void a(int width, int height, int pageCount) throws RemoteException;

    void a(int page, Bitmap bitmap, String path) throws RemoteException;

    void a(String path) throws RemoteException;

    void a() throws RemoteException;

    boolean b() throws RemoteException;

    int c() throws RemoteException;

    String a(int page) throws RemoteException;

    String b(int page) throws RemoteException;

    int d() throws RemoteException;

    void a(c listener) throws RemoteException;

    abstract class a extends Binder implements b {
        private static final String DESCRIPTOR = "com.samsung.android.sdk.office.aidl.b";

        public a() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
    }
}
