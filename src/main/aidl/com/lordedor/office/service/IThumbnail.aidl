package com.lordedor.office.service;

/** The document service's thumbnail binder (extra "version" = "thumbnail-only"). */
interface IThumbnail {
    boolean initialize();
    String getThumbnail(String path, String fileName, int width);
    void unInitialize();
}
