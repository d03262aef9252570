/*
 * Builds clipboard data for a Write activity from files cached in a clipData folder under the
 * activity's clipboard path. Clips are labelled with a fixed prefix followed by the process id and
 * document id, so a label can be checked either as any Write clip or as one from this process and
 * document. makeClipData looks at which cached files exist: HTML (with optional plain text) is
 * chosen first, then an image, which is copied to a timestamped file and offered as a URI. A
 * primary-clip listener built from the activity can also be registered on the system clipboard.
 */
package com.tf.thinkdroid.write.ni.util;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.tf.base.CapabilityFlags;
import com.tf.thinkdroid.common.provider.TFFileProvider;
import com.tf.thinkdroid.common.util.FileProviderUtils;
import com.tf.thinkdroid.common.util.StoragePaths2;
import com.tf.thinkdroid.write.ni.viewer.AbstractWriteActivity;
import com.seltatec.io.EntryNames;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class WriteClipboardUtils {

    private static String CLIP_IDENTIFIER = "**writeClipboard**";
    private static String CLIPDATA_FOLDER = "clipData";

    private static String CLIP_DOCX_NAME = "clip_docx.docx";
    private static String CLIP_HTML_NAME = "clip_html.html";
    private static String CLIP_IMAGE_NAME = "clip_image.png";
    private static String CLIP_TEXT_NAME = "clip_text.txt";


    /**
     * Creates the folder on demand; if mkdirs fails, only a warning is logged and the path is
     * still returned, so callers may get a folder that does not exist.
     */
    public static String getClipFolderPath(AbstractWriteActivity activity){
        File file = new File(activity.getClipboardPath(), CLIPDATA_FOLDER);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                Log.w(CLIP_IDENTIFIER, "Failed to make clipboard directory.");
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * Each of these path getters goes through getClipFolderPath, so asking for a path also creates
     * the folder if needed.
     */
    static String getClipDocxPath(AbstractWriteActivity activity){
        StringBuilder sb = new StringBuilder(getClipFolderPath(activity));
        sb.append(File.separator);
        sb.append(CLIP_DOCX_NAME);
        return sb.toString();
    }

    static String getClipHtmlPath(AbstractWriteActivity activity){
        StringBuilder sb = new StringBuilder(getClipFolderPath(activity));
        sb.append(File.separator);
        sb.append(CLIP_HTML_NAME);
        return sb.toString();
    }

    static String getClipImagePath(AbstractWriteActivity activity){
        StringBuilder sb = new StringBuilder(getClipFolderPath(activity));
        sb.append(File.separator);
        sb.append(CLIP_IMAGE_NAME);
        return sb.toString();
    }

    static String getClipTextPath(AbstractWriteActivity activity){
        StringBuilder sb = new StringBuilder(getClipFolderPath(activity));
        sb.append(File.separator);
        sb.append(CLIP_TEXT_NAME);
        return sb.toString();
    }

    public static void registerClipResourceRemover(AbstractWriteActivity activity) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.addPrimaryClipChangedListener(new WriteClipChangedListener(activity));
    }

    /**
     * Checks only the prefix, so clips from any process or document count as Write clips here.
     */
    static boolean isWriteClipboard(CharSequence label){
        if (label != null && label.toString().startsWith(CLIP_IDENTIFIER)){
            return true;
        }
        return false;
    }

    /**
     * Unlike isWriteClipboard, this needs the full key for this process and the given document, so
     * a clip from another document or process gives false.
     */
    public static boolean isInternalKey(CharSequence label, int docId) {
        if (label != null && makeInternalKey(docId).equals(label)){
            return true;
        }
        return false;
    }

    /**
     * The process id and document id are appended with no separator; for example pid 1234 and
     * docId 5 give "**writeClipboard**12345".
     */
    private static CharSequence makeInternalKey(int docId) {
        StringBuilder sb = new StringBuilder(CLIP_IDENTIFIER);
        sb.append(Integer.toString(android.os.Process.myPid()));
        sb.append(Integer.toString(docId));
        return sb.toString();
    }

    public static ClipData makeClipData(AbstractWriteActivity activity, String text) throws IOException {
        ClipData clipData = null;

        CharSequence label = makeInternalKey(activity.getDocId());

        File clipHtml = new File(getClipHtmlPath(activity));
        File clipImage = new File(getClipImagePath(activity));
        File clipText = new File(getClipTextPath(activity));

        // Whether these files exist decides the clip type: HTML wins over image, and with neither
        // file the method returns null.
        boolean isImageClip = clipImage.exists();
        boolean isHtmlClip = clipHtml.exists();
        boolean isTextClip = clipText.exists();

        String[] mimeType = new String[1];

        if (isHtmlClip){
            try {
                InputStream clipHtmlIS = new FileInputStream(clipHtml);
                String htmlText = EntryNames.readString(clipHtmlIS);
                // With no cached text file, the plain-text part of the HTML clip is an empty
                // string.
                String clipTextText = "";
                if(isTextClip){
                    InputStream clipTextIS = new FileInputStream(clipText);
                    clipTextText = EntryNames.readString(clipTextIS);
                }
                // ClipData.newHtmlText exists only from API 16, so on older devices clipData stays
                // null for HTML content.
                if (Build.VERSION.SDK_INT >= 16) {
                    clipData = ClipData.newHtmlText(label, clipTextText, htmlText);
                }
            } catch (FileNotFoundException e1){
                e1.printStackTrace();
            } catch (IOException e){
                e.printStackTrace();
            }
        } else if (isImageClip){
            long timeInMillis = System.currentTimeMillis();
            // The timestamp gives each image clip its own file name, so an earlier clip's URI
            // keeps pointing at its own copy.
            String imgCacheFileName = new String( WriteClipboardUtils.getClipFolderPath(activity) + "/clip_image" + timeInMillis  + ".png");
            File imgCacheFile = new File(imgCacheFileName);
            StoragePaths2.copyFile(clipImage, imgCacheFile);
            Uri cacheUri = Uri.fromFile(imgCacheFile);
            // When file providers are supported, the plain file URI is replaced by a content URI
            // from the app's provider authority.
            if(CapabilityFlags.isFileProviderSupported()) {
                cacheUri = TFFileProvider.getUriForFile(activity,
                        FileProviderUtils.getAuthority(activity), imgCacheFile);
            }
            ClipData.Item item = new ClipData.Item(cacheUri);
            mimeType[0] = ClipDescription.MIMETYPE_TEXT_URILIST;
            clipData = new ClipData(label, mimeType, item);
        }
        return clipData;
    }

    /**
     * Takes the text after the last dot; "a.tar.PNG" gives true, while "photo" (no dot) and
     * "photo." (empty extension) give false.
     */
    public static boolean isImageFile(String path) {

        if (path == null) {
            return false;
        }
        int startIndex = path.lastIndexOf(".");
        if (startIndex < 0) {
            return false;
        }

        String ext = path.substring(startIndex + 1, path.length());
        ext = ext.toUpperCase();
        return ext.equalsIgnoreCase("JPEG")
                || ext.equalsIgnoreCase("JPG")
                || ext.equalsIgnoreCase("GIF")
                || ext.equalsIgnoreCase("PNG")
                || ext.equalsIgnoreCase("BMP");

    }
}
