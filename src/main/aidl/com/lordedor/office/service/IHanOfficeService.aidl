package com.lordedor.office.service;

import android.graphics.Bitmap;
import android.graphics.Rect;
import com.lordedor.office.service.IServiceCallback;
import com.lordedor.office.service.IEncryptInterface;

/** The document service's binder: opens a document and renders its pages for a client app. */
interface IHanOfficeService {
    void registerCallback(IServiceCallback callback, IEncryptInterface encryptInterface);
    void unregisterCallback();
    boolean initialize();
    boolean initializeE(boolean isLimited);
    void unInitialize();
    int openDocument(String path, float scale, int width, int height);
    int openEncryptDocument(String path, float scale, int width, int height, String password);
    void closeDocument();
    int getTotalPageNum();
    Bitmap getPageBitmap(int width, int height, int page);
    String getPathPageBitmap(int width, int height, int page, String path);
    String getPathPageBitmapIncOleLink(int width, int height, int page, String path);
    String getPathPageBitmapWithColor(int width, int height, int page, String path, int color);
    String getPathPageBitmapImgType(int width, int height, int page, String path, int color, int imageType);
    boolean newDocument(int width, int height);
    int insertImage(int page, String path, in Bitmap bitmap);
    int insertPageAfter(int page);
    boolean saveDocument(String path);
    Map getHyperLinkInfo(int page);
    String getSlideNoteString(int slideNo);
    String getSheetName(int sheetNo);
    int getSheetCount();
    int getSheetNumOfPage(int page);
    int getSheetPageOfPage(int globalSheetPageNo);
    int insertHyperLinkInfo(int page, int linkId, int positionY, String tagStream, in Rect bounds);
    int cancel();
}
