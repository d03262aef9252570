/*
 * Static helpers for the file manager screens. They build the size-and-date line shown under a
 * list entry, pass file paths to a cache service by intent, and read display metrics and the
 * window's visible frame to size icons and detect an on-screen keyboard or shifted window. They
 * also throttle repeated taps: isPreventingMultiTap reads and updates two static fields,
 * enableLongTapDelay raises the threshold for the next check, and resetTapState clears both.
 */
package com.tf.thinkdroid.manager.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;

import com.tf.base.DebugFlags;
import com.tf.thinkdroid.bridge.wrapper.BridgeHelper;
import com.tf.thinkdroid.common.util.DisplayUtils;
import com.tf.thinkdroid.manager.R;
import com.tf.thinkdroid.manager.file.FileEntry;
import com.tf.thinkdroid.manager.file.FileNode;
import com.tf.thinkdroid.manager.file.UpEntry;
import com.tf.thinkdroid.manager.file.VirtualLocalRootFile;

import java.util.ArrayList;
import java.util.Date;

/**
 * Manager 모듈 전반적으로 필요한 기능을 모아놓은 static method들의 집합
 * 
 */
public final class ManagerUtils {
    
    private static String TAG = "ManagerUtils";
    
    /**
     * A null node or a folder yields the directory label. A file yields its formatted size
     * followed by the last-modified date, or only the date when getLength reports -1.
     */
    public static String getFileDescription(Context c, FileNode file) {
        if (file==null) {
            return c.getString(R.string.directory);
        }
        
        String s;
        if (file.isDirectory()) {
            s = c.getString(R.string.directory);
        } else {
            if (file.getLength()==-1) {
                s = "";
            } else {
                s = Formatter.formatFileSize(c, file.getLength());
            }
        }
        
        if (TextUtils.isEmpty(s)) {
            return DisplayUtils.formatDate(c, 
                    new Date(file.getLastModified()));
        }
        
        return s+", " +DisplayUtils.formatDate(c,
                new Date(file.getLastModified()));
    }
    
    /**
     * Follows getFileDescription for the wrapped entry, with two earlier exits: a virtual local
     * root gets an empty string, and an up-entry that is a directory gets the up-directory text
     * with no date.
     */
    public static String getItemDescription(Context c, FileEntry item) {
        if (item==null) {
            return c.getString(R.string.directory);
        }
        
        if(item.entry instanceof VirtualLocalRootFile) {
        	return "";
        }
        
        String s;
        if (item.entry.isDirectory()) {
            if (item instanceof UpEntry) {
                return c.getString(R.string.up_directory_des);
            } else {
                s = c.getString(R.string.directory);
            }
        } else {
            if (item.entry.getLength()==-1) {
                s = "";
            } else {
                s = Formatter.formatFileSize(c, item.entry.getLength());
            }
        }
        
        if (TextUtils.isEmpty(s)) {
            return DisplayUtils.formatDate(c, 
                    new Date(item.entry.getLastModified()));
        }
        
        return s+", " +DisplayUtils.formatDate(c,
                new Date(item.entry.getLastModified()));
    }

    /**
     * 파일 목록을 cache service에 전달한다. 먼저 전체 경로 목록을 보내고, 이후 경로마다 하나씩 보낸다.
     */
    public static final void sendCacheService(Context context, ArrayList<FileNode> list) {
        if (context == null || list == null) {
            return;
        }

        // Only non-directory paths are collected; an empty or all-folder list still sends one TYPE
        // 1 intent with an empty array.
        ArrayList<String> paths = new ArrayList<String>();
        for (FileNode node : list) {
            if (!node.isDirectory()) {
                paths.add(node.getPath());
            }
        }
        String[] pathArray = paths.toArray(new String[paths.size()]);

        Intent intent = new Intent("com.tf.intent.action.TF_CACHE_SERVICE");
        intent.putExtra("PATH", pathArray);
        intent.putExtra("TYPE", (byte) 1);
        // Outside debug mode the intent is limited to this app's package, so only a service in the
        // same package receives it.
        if (!DebugFlags.isEnabled()) {
            intent.setPackage(context.getPackageName());
        }
        // A failure to start the service is ignored, so it does not stop the per-path intents that
        // follow.
        try {
            context.startService(intent);
        } catch (Exception e) {
        }

        for (String path : paths) {
            Intent pathIntent = new Intent("com.tf.intent.action.TF_CACHE_SERVICE");
            pathIntent.putExtra("PATH", path);
            pathIntent.putExtra("TYPE", (byte) 2);
            if (!DebugFlags.isEnabled()) {
                pathIntent.setPackage(context.getPackageName());
            }
            try {
                context.startService(pathIntent);
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Default항목 size를 pix단위로 계산가능한 메서드.
     * 
     * @param c
     * @param dimenId 사용되지 않음
     * @return 33dp를 pixel로 환산한 크기
     */
    public static int getIconSize(Context c, int dimenId) {
        Resources r = c.getResources();
        float density = r.getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: at density 1.5, 33 × 1.5 =
        // 49.5, plus 0.5 gives 50.
        return (int) (33 * density + 0.5);
    }
    
    public static Point getDisplaySize(Context c) {
        Resources r = c.getResources();
        int displayWidth = r.getDisplayMetrics().widthPixels;
        int displayHeight = r.getDisplayMetrics().heightPixels;
        return new Point(displayWidth, displayHeight);
    }
    
    public static int getStatusBarHeight(Context c) {
        Resources r = c.getResources();
        // getIdentifier returns 0 when the platform has no such dimension, and the height is then
        // taken as 0.
        int statusBarId = r.getIdentifier("status_bar_height", "dimen", "android");
        if(statusBarId > 0) { // Not available in SDK
            return r.getDimensionPixelSize(statusBarId); 
        }
        return 0;
    }
    
    public static boolean isKeyboardShown(Activity a) {
        try {
            Point displaySize = getDisplaySize(a);
            
            Rect drawRect = new Rect();
            a.getWindow().getDecorView().getWindowVisibleDisplayFrame(drawRect);
            int statusbarHeight = getStatusBarHeight(a);
            
            int width = drawRect.width();
            // The status bar height is added back because the visible frame excludes it. On a
            // 1080×1920 display with a 63-pixel bar, a frame 1000 pixels tall gives 1063, which is
            // less than 1920, so the keyboard counts as shown. Any exception yields false.
            int height = drawRect.height() + statusbarHeight;
            
            if(width < displaySize.x || height < displaySize.y){
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return false;
    }
    
    public static boolean isViewShifted(Activity a) {
        View v = a.getWindow().getDecorView();
        Rect drawRect = new Rect();
        v.getWindowVisibleDisplayFrame(drawRect);
        int statusbarHeight = getStatusBarHeight(a);
        
        if (drawRect.left!=0 || drawRect.top!=statusbarHeight) {
            return true;
        }
        
        return false;
    }
    
    /**
     * 멀티탭 방지를 위해 이전에 이벤트가 실행된 지 300ms(긴 delay 지정 시 1000ms)
     * 이내면 {@code true}를 리턴한다.
     * 
     * @return 멀티탭으로 판단할지여부
     */
    public static boolean isPreventingMultiTap() {
        // A tap is accepted only when more than the threshold has passed since the last accepted
        // tap. With lastTapTime 1000 and the 300 ms threshold, a tap at 1200 gives 900, not above
        // 1000, so it is blocked. A tap at 1400 gives 1100 and is accepted, becoming the new
        // lastTapTime and clearing the long delay.
        int threshold = useLongTapDelay?
                1000: 
                    300;
        long currTapTime = SystemClock.elapsedRealtime();
        
        if ((currTapTime-threshold) > lastTapTime) {
            lastTapTime = currTapTime;
            useLongTapDelay = false;
            
            return false;
        }

        // In long-delay mode a blocked tap also moves lastTapTime, so repeated taps keep extending
        // the 1000 ms window.
        if (useLongTapDelay) {
            lastTapTime = currTapTime;
        }
        
        if(DebugFlags.isEnabled()) {
            Log.d(TAG, "checkPreventingMultiTap...");
        }
        
        return true;
    }
    
    /**
     * 다음 {@link #isPreventingMultiTap()}호출까지, 더 긴 delay 값을 지정한다.
     */
    public static void enableLongTapDelay() {
        useLongTapDelay = true;
    }
    
    public static void resetTapState() {
        lastTapTime = 0L;
        useLongTapDelay = false;
    }
    
    /**
     * Process-wide state shared by every caller: the elapsedRealtime of the last accepted tap, or
     * 0 after a reset.
     */
    private static long lastTapTime = 0;
    private static boolean useLongTapDelay = false;
};
/* vim: set expandtab ts=4 sw=4 sts=4 tw=100: */
