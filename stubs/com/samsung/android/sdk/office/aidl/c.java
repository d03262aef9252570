package com.samsung.android.sdk.office.aidl;

import android.os.RemoteException;

/**
 * Stand-in for the Samsung Office SDK's status listener (the SDK can't be had): what the
 * service's 2.1 binder tells its client about each request, with the request's result code
 * (0 done, negative an error).
 */
public interface c {
    /** A document was opened. */
    void a(int result) throws RemoteException;

    /** A page was extracted to the image file path, with its hyperlinks and size. */
    void a(int result, int page, String path, String format, SofficeHyperlink[] hyperlinks, int width,
            int height) throws RemoteException;

    /** An image was inserted as the page. */
    void a(int result, int page) throws RemoteException;

    /** The document was closed. */
    void b(int result) throws RemoteException;

    /** A new document was created. */
    void c(int result) throws RemoteException;

    /** The document was saved. */
    void d(int result) throws RemoteException;
}
