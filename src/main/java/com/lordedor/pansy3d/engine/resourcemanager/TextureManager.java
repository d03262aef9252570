/*
 * Uploads bitmaps into GL textures one at a time. enqueue adds a PendingUpload, and each
 * processQueue call, which must run where a GLES20 context is current, generates a texture name,
 * stores it in the item's TextureInfo and uploads the bitmap. processQueue returns true after an
 * upload and false when the queue is empty or an upload failed, so a loop that stops on false
 * leaves later items for the next call.
 */
package com.lordedor.pansy3d.engine.resourcemanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.util.ArrayList;

public final class TextureManager {
    public UploadQueue queue;
    private static ThreadLocal<byte[]> threadBuffer = new ThreadLocal<byte[]>();
    /**
     * One-element scratch array that glGenTextures fills; its value is copied out before the next
     * call reuses it.
     */
    public int[] textureIds;
    public Context context;

    public TextureManager() {
        this.queue = new UploadQueue();
        this.textureIds = new int[1];
    }

    public final boolean processQueue() {
        try {
            return this.queue.uploadNext();
        }
        catch(Exception ex) {
            return false;
        }
    }

    protected static boolean uploadBitmap(Bitmap bitmap, TextureInfo slot) throws Exception {
        // Requires a texture name other than -1. The texture is bound, level 0 is filled from the
        // bitmap with border 0, and the slot takes the bitmap's pixel size.
        if (slot.textureId == -1) {
            throw new Exception("TextureManager - mTextureID Required!");
        }

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, slot.textureId);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        slot.width = bitmap.getWidth();
        slot.height = bitmap.getHeight();
        return true;
    }

    public static void initialize() {}

    /** Queues a bitmap for upload on the GL thread into the texture that info then names. */
    public final void enqueue(Bitmap bitmap, TextureInfo info, boolean recycle) {
        PendingUpload upload = new PendingUpload();
        upload.bitmap = bitmap;
        upload.info = info;
        upload.recycle = recycle;
        this.queue.pending.add(upload);
    }

    public final class UploadQueue {
        public ArrayList<PendingUpload> pending;

        UploadQueue() {
            this.pending = new ArrayList<PendingUpload>();
        }

        public final boolean uploadNext() throws Exception {
            if (this.pending.isEmpty()) return false;

            GLES20.glGenTextures(1, TextureManager.this.textureIds, 0);
            int textureId = TextureManager.this.textureIds[0];
            PendingUpload upload = this.pending.get(0);
            // The name is stored before uploading so that uploadBitmap's -1 check passes.
            upload.info.textureId = textureId;
            try {
                TextureManager.uploadBitmap(upload.bitmap, upload.info);
            } catch (Exception ex) {
                // A failed item is dropped and its texture name released, so later items still upload.
                GLES20.glDeleteTextures(1, new int[] { textureId }, 0);
                upload.info.textureId = -1;
                this.pending.remove(0);
                throw ex;
            }
            // The bitmap is recycled only after a successful upload, and only when the caller
            // asked for it.
            if (upload.recycle) upload.bitmap.recycle();
            // The item leaves the queue once uploaded; a failed one was already dropped above.
            this.pending.remove(0);
            return true;
        }
    }

    final class PendingUpload {
        TextureInfo info = null;
        Bitmap bitmap = null;
        boolean recycle = false;
    }
}
