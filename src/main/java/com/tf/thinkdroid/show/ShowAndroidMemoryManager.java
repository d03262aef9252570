package com.tf.thinkdroid.show;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Debug;
import android.os.Process;

import com.tf.show.util.ShowMemoryManager;
import com.tf.thinkdroid.common.util.StoragePaths;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;

/**
 * Show Memory Manager.
 * 
 */
public class ShowAndroidMemoryManager extends ShowMemoryManager {
    private static final int KB = 1024;
    private static final boolean IS_DEBUG = false;

    private static final int INVALID_PID = -1;
    private static double bitmapTotalSize = 0d;

    private final Context context;
    private ActivityManager am;
    private static ThreadLocal<byte[]> TEMP_buf1 = new ThreadLocal<byte[]>();
    
    /**
     * Limit for general allocation is 95% of MAXIMUM_HEAP_SPACE; with a 100 MB maximum it is 95
     * MB.
     */
    protected final static double MAXIMUM_HEAP_ALLOC_SPACE =
                    ShowMemoryManager.MAXIMUM_HEAP_SPACE * 0.95d;
    
    /**
     * The parser limit is lower at 90%, so isDangerParsableMemory turns true before isDangerMemory
     * does.
     */
    protected final static double PARSER_MAXIMUM_HEAP_ALLOC_SPACE =
        ShowMemoryManager.MAXIMUM_HEAP_SPACE * 0.90d;

    @Override
    protected boolean isDangerMemory() {
        // Managed usage plus native heap is compared against the limit. A sum exactly at the limit
        // still counts as safe.
        return !((getUsedMemory() + StoragePaths.getNativeHeapSize()) <= MAXIMUM_HEAP_ALLOC_SPACE);
    }
    
    @Override
    protected boolean isDangerParsableMemory() {
        return !((getUsedMemory() + StoragePaths.getNativeHeapSize()) <= PARSER_MAXIMUM_HEAP_ALLOC_SPACE);
    }
    
    /**
     * Memory manager
     */
    public ShowAndroidMemoryManager(final Context context) {
        this.context = context;
    }

    /**
     * Looked up on first use and cached afterwards.
     */
    private ActivityManager getActivityManager() {
        if (am == null) {
            am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }

        return am;
    }

    private int getProcessId() {
        return Process.myPid();
    }

    @SuppressWarnings("unused")
    private ActivityManager.MemoryInfo getMemoryInfo() {
        ActivityManager.MemoryInfo meminfo = null;

        try {
            meminfo = new ActivityManager.MemoryInfo();
            getActivityManager().getMemoryInfo(meminfo);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return meminfo;
    }

    /**
     * Returns null when the lookup throws; the exception is only printed.
     */
    private Debug.MemoryInfo getCurrentProcessMemoryInfo() {
        Debug.MemoryInfo currMem = null;

        try {
            int pid = getProcessId();

            currMem = getActivityManager().getProcessMemoryInfo(new int[] {pid})[0];
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return currMem;
    }

    @SuppressWarnings("unused")
    private int getLargeMemoryClass(final ActivityManager am) {
        int memClass = 0;

        try {
            Class<?> argClass = am.getClass();

            Method getLargeMemClass = argClass.getMethod("getLargeMemoryClass");

            if (getLargeMemClass != null) {
                memClass = (Integer) getLargeMemClass.invoke(am);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return memClass;
    }

    /**
     * Returns the used amount of memory.
     * 
     * @param buf an array to store. If null or shorter than 4, a new array is created.
     * @return the used amount of memory (KB). check the size of buf
     *             (total PSS, Dalvik PSS, Native PSS, Other PSS)
     */
    public int[] getPssKB(int[] buf) {
        // The caller's array is reused when it holds at least four entries; otherwise a new one is
        // returned, so callers must use the return value.
        if ((buf == null) || (buf.length < 4)) buf = new int[4];

        Debug.MemoryInfo currMem = getCurrentProcessMemoryInfo();

        buf[0] = currMem.getTotalPss();
        buf[1] = currMem.dalvikPss;
        buf[2] = currMem.nativePss;
        buf[3] = currMem.otherPss;

        return buf;
    }

    public void printCurrentProcessMemoryInfo() {
        try {
            Debug.MemoryInfo currMem = getCurrentProcessMemoryInfo();

            // PSS values are in KB, and integer division truncates to whole MB: 1536 KB prints as
            // 1MB.
            System.out.println("Total-Pss: " + (currMem.getTotalPss() / KB) + "MB"
                            + ", Dalvik-Pss: " + (currMem.dalvikPss / KB) + "MB"
                            + ", Native-Pss: " + (currMem.nativePss / KB) + "MB"
                            + ", Other-Pss: " + (currMem.otherPss / KB) + "MB");
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void printMemoryInfo() {
    }

    /**
     * Creates a new bitmap by decoding the given source Bitmap.
     * 
     * @param src the source bitmap is used to decoding
     * @param quality the quality for jpeg(0 to 100)
     * @param inSampleSize Bitmap Option inSampleSize
     *  
     * @return new bitmap or null
     */
    public static Bitmap createBitmap(final Bitmap src, int quality, int inSampleSize) {
        Bitmap bmp = null;

        // Returns null before compressing anything when memory is short.
        if (!getInstance().isEnoughMemory()) {
            return bmp;
        }

        // Bitmap allocation and drawable recycling in this class serialise on the shared
        // ShowUtils.LOCK.
        synchronized (ShowUtils.LOCK) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // Round-trips the source through JPEG at the given quality. With inSampleSize 2, each
            // dimension is halved, leaving a quarter of the pixels.
            src.compress(Bitmap.CompressFormat.JPEG, quality, os);
            byte[] bs = os.toByteArray();

            // create new Bitmap
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = inSampleSize;
            
            // Each thread keeps one 16 KB scratch buffer and reuses it as decoder temp storage
            // instead of allocating one per decode.
            byte[] temp = TEMP_buf1.get();
            if (temp == null) {
                TEMP_buf1.set(new byte[16 * KB]);
                temp = TEMP_buf1.get();
            }
            temp[0] = 0;
            options.inTempStorage = temp;

            bmp = BitmapFactory.decodeByteArray(bs, 0, bs.length, options);
        }

        return bmp;
    }

    
    
    /**
     * Creates a bitmap. If memory is not enough, just return <code>null</code>.
     * 
     * @param width The width of bitmap 
     * @param height The height of bitmap
     * @param config The Bitmap configuration
     * 
     * @return new bitmap or null
     */
    public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        Bitmap bmp = null;

        if (!getInstance().isEnoughMemory()) {
            return bmp;
        }

        synchronized (ShowUtils.LOCK) {
            bmp = Bitmap.createBitmap(width, height, config);
        }

        return bmp;
    }

    /**
     * Recycles the bitmap from drawable.
     * 
     * @param resourceId the resource Id
     * @param drawable the target drawable
     */
    public static void recycleBitmapFromDrawable(int resourceId, Drawable drawable) {
        if ((drawable != null) && (drawable instanceof BitmapDrawable)) {
            synchronized (ShowUtils.LOCK) {
                final BitmapDrawable bd = (BitmapDrawable) drawable;
                final Bitmap bmp = bd.getBitmap();

                // Recycles the bitmap shared with the drawable, so the drawable must not be drawn
                // afterwards.
                bmp.recycle();
            }
        }
    }

    /**
     * Recycles the bitmap.
     * 
     * @param resourceId the resource Id
     * @param bmp the target bitmap
     */
    public static void recycleBitmap(int resourceId, Bitmap bmp) {
        if (bmp != null) {
            bmp.recycle();
        }
    }

    /**
     * Outputs the memory status using the message.
     * 
     * @param msg Messages to be displayed
     */
    public static void printDalvikMemoryStatus(String msg) {
        // Used heap is total minus free, reported in KB.
        long heapSize = RUNTIME.totalMemory() - RUNTIME.freeMemory();
        System.out.println(msg + ", Used Heap Size: " + (heapSize / KB) + "KB");
    }

    /**
     * Outputs the memory status using the message.
     * 
     * @param msg Messages to be displayed
     */
    public static void printNativeMemoryStatus(String msg) {
        System.out.println(msg
                        + ", Native Heap Size: " + (StoragePaths.getNativeHeapSize() / KB)
                        + "KB, Native Alloc Size: " + (StoragePaths.getNativeHeapSize() / KB)
                        + "KB, Native Free Size: " + (Debug.getNativeHeapFreeSize() / KB)
                        + "KB");
    }
}
