package com.samsung.android.sdk.office.aidl;

import android.os.RemoteException;

/**
 * Stand-in for the Samsung Office SDK's status listener (the SDK can't be had): the document
 * service tells its client the result of each call, 0 or more for success, a negative code for a
 * failure.
 */
public interface c {

    /** The result of opening a document. */
    void a(int result) throws RemoteException;

    /** The result of extracting a page: the image written, the page's links, its size. */
    void a(int result, int page, String imagePath, SofficeHyperlink[] hyperlinks, String oleLinkPath,
            int width, int height) throws RemoteException;

    /** The result of inserting a picture on a page. */
    void a(int result, int page) throws RemoteException;

    /** The result of closing the document. */
    void b(int result) throws RemoteException;

    /** The result of creating a new document. */
    void c(int result) throws RemoteException;

    /** The result of saving the new document. */
    void d(int result) throws RemoteException;
}
