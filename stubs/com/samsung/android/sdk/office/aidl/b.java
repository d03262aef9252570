package com.samsung.android.sdk.office.aidl;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the Samsung Office SDK's document service interface (the SDK can't be had): the
 * calls that the document service's SDK binder answers (open, extract a page, create, insert an
 * image, save, close, cancel, sheet and page queries, the status listener).
 */
public interface b extends IInterface {

    /** Opens the document at path for pages of the given size; the status listener hears how. */
    void a(String path, int width, int height, float density, String password, long limitedSize)
            throws RemoteException;

    /** Writes page index as an image of the given size, format and quality at path. */
    void a(int index, int width, int height, String path, int format, int quality, boolean useOleLink)
            throws RemoteException;

    /** Starts a new document of pageCount pages of the given size. */
    void a(int width, int height, int pageCount) throws RemoteException;

    /** Inserts a picture (a bitmap, or the image file at path) on a page of a new document. */
    void a(int page, Bitmap bitmap, String path) throws RemoteException;

    /** Saves the new document at path. */
    void a(String path) throws RemoteException;

    /** Closes the document. */
    void a() throws RemoteException;

    /** Cancels the queued work. */
    boolean b();

    int c();

    String a(int page);

    String b(int page);

    int d();

    void a(c listener);

    /** The service side: a local binder that hands itself to clients in the same process. */
    abstract class a extends Binder implements b {
        private static final String DESCRIPTOR = "com.samsung.android.sdk.office.aidl.b";

        public a() {
            // Unlike a generated AIDL stub, this binder has no onTransact of its own, so calls
            // that arrive from another process aren't dispatched to the interface.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Only a same-process interface is looked up, so a remote binder gives null here, where
         * generated AIDL code would wrap it in a proxy.
         */
        public static b asInterface(IBinder binder) {
            return binder == null ? null : (b) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
