/*
 * Maps a file name to the drawable resource id of its icon by way of its extension's file type
 * code, with a generic icon for any other type.
 */
package com.tf.thinkdroid.manager.util;

import com.tf.thinkdroid.common.util.FileTypes;
import com.tf.thinkdroid.common.util.StoragePaths2;
import com.tf.thinkdroid.manager.R;

public final class FileIconResolver {

    public static int getFileIconResId(String fileName) {
        int resId;
        // The type is derived from the extension alone, so any extension that FileTypes does not
        // map to one of the five listed codes falls through to the default icon.
        int fileType = FileTypes.getFileType(StoragePaths2.getExtension(fileName));
        
        // 파일 타입 코드에 따라 아이콘을 고른다.
        switch (fileType) {
            case FileTypes.TYPE_WRITE:
                resId = R.drawable.ic_file_doc;
                break;
            case FileTypes.TYPE_SHOW:
                resId = R.drawable.ic_file_ppt;
                break;
            case FileTypes.TYPE_CALC:
                resId = R.drawable.ic_file_xls;
                break;
            case FileTypes.TYPE_PDF:
                resId = R.drawable.ic_file_pdf;
                break;
            case FileTypes.TYPE_HWP:
                resId = R.drawable.ic_file_hwp;
                break;
            default:
                resId = R.drawable.ic_file_etc;
                break;
        }
        
        return resId;
    }
}
