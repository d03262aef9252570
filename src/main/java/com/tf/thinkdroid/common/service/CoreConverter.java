/*
 * Declares the document engine that each service binder forwards to: initialize, open or create a
 * document, render pages or thumbnails, query pages, sheets and slide notes, insert pages or
 * images, save, cancel, close and unInitialize. Most calls return an int status or count, and
 * HanOfficeBinder treats a negative saveDocument result as failure.
 */
package com.tf.thinkdroid.common.service;

import android.graphics.Bitmap;

public interface CoreConverter {
    public void closeDocument();

    public int cancel();

    public int saveDocument(String path);

    public int getTotalPageNum();

    public int getDocumentType();

    public int getSheetCount();

    public int getSheetNumOfPage(int page);

    public int getSheetPageOfPage(int page);

    public String getSheetName(int index);

    public String getSheetNameWithIndex(int index);

    public String getSlideNoteString(int page);

    public int openDocument(String path, float density, int width, int height,
        String pwd, long limitedSize);

    public boolean initialize(boolean maxSizeEnabled);

    public PageExtract getPageExtract(int page, int width, int height, String fileName, int color, boolean outputOle);

    public int insertPageAfter(int page);

    public boolean newDocument(int width, int height);

    public int insertImage(int page, String path, Bitmap bitmap);

    public void unInitialize();

    public Bitmap getThumbnail(String path);
}
