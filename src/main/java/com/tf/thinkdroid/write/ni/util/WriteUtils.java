/*
 * Static helpers for the Write viewer. Temp files go into a "transient" folder under a session
 * directory, which is looked up from the activity's launching intent data. Toasts get small
 * offsets chosen from their gravity. A zero-length Annotation span tags text so that it can be
 * recognised later. Mouse, pointer and meta-key state are read from input events. Zoom changes
 * keep the view centre in place by working out the centre in twips before the zoom and scrolling
 * back to it after. The remaining methods are standalone conversions for angles, trimming and link
 * strings.
 */
package com.tf.thinkdroid.write.ni.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.text.Annotation;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.MetaKeyKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tf.base.DebugFlags;
import com.tf.common.util.UnitConverter;
import com.tf.drawing.util.ShapeKeyUtils;
import com.tf.ni.Position;
import com.tf.thinkdroid.common.util.DisplayUtils;
import com.tf.thinkdroid.common.util.StoragePaths2;
import com.tf.thinkdroid.write.ni.R;
import com.tf.thinkdroid.write.ni.WriteConstants;
import com.tf.thinkdroid.write.ni.ui.ShapeInfo;
import com.tf.thinkdroid.write.ni.viewer.AbstractWriteActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

public class WriteUtils {

    /**
     * Annotation key used by setInternalAnnotation; hasInternalAnnotation requires both this key
     * and the given value to match.
     */
    private static final String SPAN_KEY_INTERNAL = "write.native.internal.key";

    public static File createTempFile(final Activity activity) {
        return createTempFile(activity, null);
    }

    /**
     * Uses a fixed prefix; a null extension is passed on to the three-argument overload, which
     * substitutes bin.
     */
    public static File createTempFile(final Activity activity,
            final String extension) {
        return createTempFile(activity, "seltatec", extension);
    }

    /**
     * File.createTempFile creates the file on disk at once and requires a prefix of at least three
     * characters. The suffix is a dot plus the extension, so extension pdf gives a name like
     * prefix, random digits, then .pdf. An IOException is rethrown as IllegalStateException, so
     * callers never get null.
     */
    public static File createTempFile(final Activity activity, final String prefix, String extension) {
        try {
            if (extension == null) {
                extension = "bin";
            }

            final File dir = getInternalTransientDir(activity);
            final File file = File.createTempFile(prefix, "." + extension, dir);

            if (DebugFlags.isEnabled()) {
                DebugFlags.log("[DocumentSession.createTempFile] create file: " + file); //$NON-NLS-1$
            }

            return file;
        } catch (final IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Resolves the transient folder under the session directory and creates any missing parents.
     * An existing directory is reused, and a failed mkdirs raises IllegalStateException.
     */
    private static File getInternalTransientDir(final Activity activity) {
        final File dir = new File(getSessionDir(activity)
                + File.separatorChar + "transient");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IllegalStateException("Failed to create directory "
                    + ": " + dir.getPath());
        }

        return dir;
    }

    /**
     * The directory depends on the launching intent's data Uri, so temp files for one opened
     * document share the same session folder.
     */
    public static String getSessionDir(final Activity activity) {
        final Intent intent = activity.getIntent();
        final Uri data = intent.getData();

        return StoragePaths2.getSessionDir(activity, data);
    }
    
    /**
     * Looks up MotionEvent.actionToString by reflection and logs the header, the raw action code
     * and its name. Any lookup or invoke failure only logs a fixed message.
     */
    public static void printActionName(String tag, String header, int action){
        Class<?> cls;
        Method toStr;
        try {
            cls = Class.forName("android.view.MotionEvent");
            toStr = cls.getMethod("actionToString", int.class);
            String result = (String)toStr.invoke(null, action);
            Log.d(tag, header + " - " + action + " - " + result);
            
        } catch (Exception e) {
            Log.d(tag, "oops..., method not found. - \"android.view.MotionEvent.actionToString\"");
        }
    }
    
    /**
     * Takes a zero-based page and shows it one-based. For example, currentPage 2 with pageCount 10
     * shows 3 / 10, while a pageCount of 0 shows only 3.
     */
    public static void showPageToastMessage(final int pageCount, final int currentPage, Toast toast) {
        if (pageCount == 0) {
            toast.setText((currentPage + 1) + "");
        } else {
            toast.setText((currentPage + 1) + " / " + pageCount);
        }
        toast.show();
    }
    
    /**
     * Offsets are dp converted to pixels. Top gravity gets a 10dp vertical offset, and left or
     * right gravity gets 2dp horizontally. These are bitmask tests, so TOP|LEFT gets both offsets
     * and centred gravities get none.
     */
    public static void showToastMessage(final Toast toast, String msg, int duration, int gravity) {
        int y_offset = 0;
        
        if ((gravity & Gravity.TOP) == Gravity.TOP){
            y_offset = (int) DisplayUtils.dpToPx(10);
        }
        
        int x_offset = 0;
        
        if (((gravity & Gravity.LEFT) == Gravity.LEFT) || 
            ((gravity & Gravity.RIGHT) == Gravity.RIGHT)){
            x_offset = (int) DisplayUtils.dpToPx(2);
        }
        
        showToastMessage(toast, msg, duration, gravity, x_offset, y_offset);
    }
    
    public static void showToastMessage(final Toast toast, String msg,int duration, int gravity, int x_offset, int y_offset) {
        showToast(toast, msg, duration, gravity, x_offset, y_offset);
    }
    
    /**
     * A LinearLayout toast view has its content centred. The same Toast object is then
     * reconfigured in place and shown, so a reused toast carries these settings until the next
     * call.
     */
    private static void showToast(final Toast toast, String msg,int duration, int gravity, int x_offset, int y_offset) {
        final View view = toast.getView();
        if (view instanceof LinearLayout) {
            ((LinearLayout)view).setGravity(Gravity.CENTER);
        }

        toast.setDuration(duration);
        toast.setGravity(gravity, x_offset, y_offset);
        toast.setText(msg);
        toast.show();
    }

    /**
     * The span has zero length at offset 0, so it marks the text without covering any characters.
     */
    public static void setInternalAnnotation(final Spannable target, final String value) {
        target.setSpan(new Annotation(SPAN_KEY_INTERNAL, value), 0, 0, 
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    /**
     * Only the first Annotation returned at offset 0 is compared. Text that is not Spanned, or has
     * no annotation there, yields false.
     */
    public static boolean hasInternalAnnotation(final CharSequence src, final String value) {
        if (src instanceof Spanned) {
            final Spanned s = (Spanned) src;
            final Annotation[] annotations = s.getSpans(0, 0, Annotation.class);
            if (annotations != null && annotations.length > 0) {
                return SPAN_KEY_INTERNAL.equals(annotations[0].getKey())
                        && value.equals(annotations[0].getValue());
            }
        }

        return false;
    }

    public static Rect getVisibleBounds(final AbstractWriteActivity activity) {
        return getVisibleBounds(activity.getWriteView(), null);
    }

    public static Rect getVisibleBounds(final View target) {
        return getVisibleBounds(target, null);
    }

    /**
     * Builds the rectangle from getLocationOnScreen plus the view's width and height. A passed
     * outRect is overwritten and returned; otherwise a new Rect is allocated.
     */
    public static Rect getVisibleBounds(final View target, Rect outRect) {
        if (outRect == null) {
            outRect = new Rect();
        }
        int[] location = new int[2];
        target.getLocationOnScreen(location);

        outRect.set(location[0], location[1], 
                    location[0] + target.getWidth(), location[1] + target.getHeight());
        return outRect;
    }
    
    /**
     * True only for a shape that is not embedded and not a group, already has a textbox, and has a
     * type that supports text.
     */
    public static boolean hasTextbox(final ShapeInfo target){
        
        return !target.mIsEmbeddedObject && 
                target.mHasTextbox && 
                !target.mIsGrpSp &&
                ShapeKeyUtils.supportsText(target.mType);
    }

    /**
     * Same exclusions as hasTextbox, but it requires that no textbox exists yet, and it also
     * rejects special shape types and type 201.
     */
    public static boolean canHasTextbox(final ShapeInfo target){
        
        return !target.mIsEmbeddedObject && 
                !target.mHasTextbox && 
                !target.mIsGrpSp &&
                ShapeKeyUtils.supportsText(target.mType) &&
                !ShapeKeyUtils.isSpecialType(target.mType) &&
                target.mType != 201;
    }
    
    
    /**
     * Decides by the event's input source; a null event counts as not a mouse event.
     */
    public static boolean checkMouseEvent(MotionEvent e) {
        return e != null && e.isFromSource(InputDevice.SOURCE_MOUSE);
    }
    
    public static boolean checkMouseEvent(KeyEvent e) {
        return e != null && e.isFromSource(InputDevice.SOURCE_MOUSE);
    }
    
    /**
     * Compares the whole button state, so the primary button held together with another button
     * does not match.
     */
    public static boolean checkMouseLeftButton(MotionEvent e) {
        return checkMouseEvent(e) && e.getButtonState() == MotionEvent.BUTTON_PRIMARY;
    }
    
    /**
     * Accepts either the secondary button state or an action code equal to the right-down or
     * right-up constant in WriteConstants.
     */
    public static boolean checkMouseRightButton(MotionEvent e) {
        return checkMouseEvent(e) && (e.getButtonState() == MotionEvent.BUTTON_SECONDARY
                || e.getAction() == WriteConstants.MouseEvent.RIGHT_DOWN
                || e.getAction() == WriteConstants.MouseEvent.RIGHT_UP);
    }
    
    /**
     * Calls setShowSoftInputOnFocus reflectively. If the method is missing or fails, the exception
     * is only logged and soft-input behaviour stays as it was.
     */
    public static void setShowSoftInputOnFocus(TextView textView, boolean show) {
        try {
            Method method = TextView.class.getMethod("setShowSoftInputOnFocus", boolean.class);
            method.invoke(textView, show);
        } catch (Exception e) {
            Log.d("", "", e);
        }
    }
    
    /**
     * Extracts the pointer index packed into the action. For example, ACTION_POINTER_DOWN for the
     * second pointer is 0x0105; masking gives 0x0100, and shifting by 8 yields 1.
     */
    public static int getPointerIndex(MotionEvent event) {
        return (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }
    
    /**
     * Shift uses MetaKeyKeyListener's flag, whereas ctrlPressed below uses KeyEvent's flag; both
     * are tested against the event's meta state.
     */
    public static boolean shiftPressed(MotionEvent event) {
        return (event.getMetaState() & MetaKeyKeyListener.META_SHIFT_ON) != 0;
    }
    
    public static boolean ctrlPressed(MotionEvent event) {
        return (event.getMetaState() & KeyEvent.META_CTRL_ON) != 0;
    }
    
    /**
     * Clamps newZoom to the resource range, which is stored in percent and divided by 100. Values
     * at or below zero skip the lower clamp. The document point at the view centre is captured at
     * the old zoom, the zoom is changed, and the scroll position is recomputed so that this point
     * is centred again.
     */
    public static void changeZoomOnCenter(AbstractWriteActivity activity, float newZoom) {
        if (newZoom > 0 && newZoom < (activity.getResources().getInteger(R.integer.write_zoom_min) / 100.0f)) {
            newZoom = activity.getResources().getInteger(R.integer.write_zoom_min) / 100.0f;
        } else if (newZoom > (activity.getResources().getInteger(R.integer.write_zoom_max) / 100.0f)) {
            newZoom = activity.getResources().getInteger(R.integer.write_zoom_max) / 100.0f;
        }
        
        float beforeZoom = activity.getWriteInterface().getZoom(activity);
        Rect visibleBounds = new Rect();
        Position curPos = new Position();
        activity.getWriteInterface().getPosition(activity, curPos);
        visibleBounds = getVisibleBounds(activity.getWriteView(), visibleBounds);
        // The scroll offset plus half the view size gives the centre in pixels. Converting to
        // twips and dividing by the zoom makes that centre independent of zoom.
        float centerX = UnitConverter.pixelToTwip(curPos.x + (activity.getWriteView().getWidth() / 2)) / beforeZoom;
        float centerY = UnitConverter.pixelToTwip(curPos.y + (activity.getWriteView().getHeight() / 2)) / beforeZoom;

        activity.getWriteInterface().changeZoom(activity, newZoom);
        
        // The zoom is read back instead of reusing newZoom, so the repositioning uses the value
        // the interface actually holds.
        float afterZoom = activity.getWriteInterface().getZoom(activity);
        float viewWidth = UnitConverter.pixelToTwip((activity.getWriteView().getWidth() / 2)) / afterZoom;
        float viewHeight = UnitConverter.pixelToTwip((activity.getWriteView().getHeight() / 2)) / afterZoom;

        // The new top-left is the centre minus half the view, scaled by the new zoom. For example,
        // a centre of 1000 twips and a half-width of 300 twips at zoom 1 gives x =
        // twipToPixel(700). A newZoom of -1 pins x to 0.
        curPos.x = newZoom != -1.0f ? UnitConverter.twipToPixel(centerX - viewWidth) * afterZoom : 0.0f;
        curPos.y = UnitConverter.twipToPixel(centerY - viewHeight) * afterZoom;
        
        activity.getWriteInterface().moveTo(activity, curPos);
    }
    
    /**
     * Removes whole turns using integer division on the truncated angle. For example, 725 gives 5
     * and -30 gives 330 (only the nCount 0 branch adds 360), while -390 gives -30.
     */
    public static double normalizeAngle(double ang)
    {
      int nCount = (int)ang / 360;
      if (nCount == 0)
      {
        if (ang < 0)
          ang += 360;
        return ang;
      }
      return ang - (360 * nCount);
    }
    
    /**
     * Strips leading and trailing characters whose code is at or below trimChar, not only trimChar
     * itself, so with a space it acts like String.trim. The same instance is returned when nothing
     * is removed.
     */
    public static String trim(String str, char trimChar) {
        int len = str.length();
        int st = 0;
     
        while ((st < len) && (str.charAt(st) <= trimChar)) {
            st++;
        }
     
        while ((st < len) && (str.charAt(len - 1) <= trimChar)) {
            len--;
        }
     
        return ((st > 0) || (len < str.length())) ? str.substring(st, len) : str;
    }
    
    public static String convertToURLString(String urlStr) {
        
        if (urlStr == null) {
            return null;
        }
        
        // for Local Path
        if (urlStr.indexOf("\\\\") >= 0) {
            urlStr = urlStr.replaceAll("\\\\", "/");
        }
        
        if (urlStr.indexOf("://") == -1 && 
            !(urlStr.startsWith("mailto:") && (urlStr.indexOf("@", 6) >= 0))) {
            urlStr = "http://" + urlStr;
        }
        
        return urlStr;
    }
}
