/*
 * Static helpers for the PDF viewer's Android screens: sp-to-pixel conversion, splitting a path
 * into folder, name and extension, resource strings with a token replaced, alert dialogs,
 * screen-size classes, a right-to-left language check and a centred page-loading toast.
 * getResourceWithReplacement uses replaceAllLiteral, and MaxLengthFilter uses it to build its
 * message. The two nested InputFilters trim or strip typed text and show a centred short toast
 * when they refuse input.
 */
package com.tf.thinkdroid.pdf.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Toast;

import com.tf.thinkdroid.pdf.lib.R;

import java.io.File;
import java.util.Locale;

public final class AppUtils {
    
    /**
     * The context is cast to Activity to read its display's metrics, so it must be an Activity;
     * with the SP unit the value is scaled by scaledDensity, e.g. 14 sp at 2.0 rounds to 28 px.
     */
    public static int spToPixels(Context context, int sp) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return Math.round (TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_SP,
                                                      sp,
                                                      metrics));
    }
    
    /**
     * Returns {folder, base name, extension}, each non-null; "/a/b/file.pdf" gives {"/a/b",
     * "file", "pdf"} and "/a.b/file" gives {"/a.b", "file", ""}.
     */
    public static String[] splitPath(String path) {
        String[] s = new String[3];
        int index = path.lastIndexOf(File.separatorChar);
        if (index != -1) {
            s[0] = path.substring(0, index);
        } else {
            s[0] = "";
        }
        // Without a separator index goes from -1 to 0, so the name starts at the first character;
        // otherwise this skips the separator itself.
        index++;
        int lpi = path.lastIndexOf('.');
        // A dot counts only if it lies after the name's first character, so a dot in the folder
        // part or a leading dot (".hidden") gives no extension.
        if (lpi > index) {
            s[1] = path.substring(index, lpi);
            s[2] = path.substring(lpi+1);
        } else {
            s[1] = path.substring(index);
            s[2] = "";
        }
        return s;
    }
    
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // "?" stands in for the version name when the package lookup fails.
            return "?";
        }
    }
    
    public static String getResourceWithReplacement(Context context,
                                                    int resId,
                                                    String target,
                                                    String replacement) {
        Resources res = context.getResources();
        String source = res.getString(resId);
        // Every literal occurrence of target is replaced, not just the first, and no regex is
        // involved.
        source = replaceAllLiteral(source, target, replacement);
        
        return source;
    }
    
    // Replaces every literal occurrence of key with value; a null input gives an empty string.
    public static String replaceAllLiteral(String in, String key, String value) {
        if(in != null) {
            int i = 0;
            int keyLen = key.length();
            StringBuffer out = new StringBuffer();
            while (true) {
                int index = in.indexOf(key, i);
                if(index == -1) {
                    break;
                } else {
                    out.append(in.substring(i, index));
                    out.append(value);
                    // Scanning resumes after the match, so matches never overlap and inserted
                    // values are not rescanned: "aaa" with key "aa" and value "b" gives "ba".
                    i = index + keyLen;
                }
            }
            out.append(in.substring(i));
            return out.toString();
        } else {
            return "";
        }
    }
    
    /**
     * Given a file name, replaces all characters that cannot be used within
     * the name with the character _ (underscore).
     * The characters that cannot be used in names are as follows:
     * :\/*?|<>
     * 
     * @param s unsanitized file name
     * @return sanitized file name
     */
    public static String sanitizeFileName(String s) {
        // The backslash is escaped twice, once for the Java literal and once for the regex
        // character class.
        return s.replaceAll("[:\\\\/*?|<>]", "_");
    }
    
    public static void showMessageRes(final Context context, int resourceId, boolean cancelable, boolean isError) {
        showMessage(context, context.getResources().getString(resourceId), cancelable, isError);
    }
    
    /**
     * Error dialogs get no title. OK calls cancel rather than dismiss, so when cacelable is true
     * both OK and the back key run the cancel listener and finish the context, which must then be
     * an Activity.
     */
    public static void showMessage(final Context context, String message, boolean cacelable, boolean isError) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        if (!isError) {
            alert.setTitle(R.string.app_name);
        }
        alert.setMessage(message);
        alert.setPositiveButton(R.string.tfp_misc_ok, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        if (cacelable) {
            alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface dialog) {
                    ((Activity)context).finish();
                }
            });
        }
        alert.show();
    }
    
    /**
     * Refers to the dialog from the most recent showZoomDialog call; each call replaces it.
     */
    public static PasswordDialog2 currentDialog;
    public static void showZoomDialog(RenderView view) {
        currentDialog = new PasswordDialog2(view.getContext(), view);
        currentDialog.show();
    }
    
    /**
     * The class of the screen size
     */
    public static final int SCREEN_SIZE_CLASS_PHONE_STANDARD = 1;
    public static final int SCREEN_SIZE_CLASS_PHONE_HIGH     = 2;
    public static final int SCREEN_SIZE_CLASS_SMALL_TABLET   = 3;
    public static final int SCREEN_SIZE_CLASS_LARGE_TABLET   = 4;
    
    /**
     * Estimates the diagonal in inches as pixel diagonal over density*160; 1080x1920 at density 3
     * gives about 2203/480 = 4.59, a phone, and standard because density is not 2. 6.5 falls in
     * the phone range and 7.5 is already large.
     */
    public static int getScreenSizeClass(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float dpi = dm.density * 160f;
        int widthPixels  = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        double diagonalPixels = Math.sqrt((widthPixels * widthPixels) + (heightPixels * heightPixels));
        double diagonal = diagonalPixels / dpi;

        if (diagonal <= 6.5) {
            if (dm.density != 2) {
                return SCREEN_SIZE_CLASS_PHONE_STANDARD;
            } else {
                return SCREEN_SIZE_CLASS_PHONE_HIGH;
            }
        } else if (diagonal < 7.5) {
            return SCREEN_SIZE_CLASS_SMALL_TABLET;
        } else {
            return SCREEN_SIZE_CLASS_LARGE_TABLET;
        }
    }
    
    /**
     * True for both phone classes, false for either tablet class.
     */
    public static boolean isSmallScreen(Context context) {
        int t = getScreenSizeClass(context);
        if (t == SCREEN_SIZE_CLASS_PHONE_STANDARD || t == SCREEN_SIZE_CLASS_PHONE_HIGH) {
            return true;
        } else {
            return false;
        }
    }


    public static boolean isRtlLanguage() {
        // Only the language code is compared, so any region of these languages counts.
        String systemLanguage = Locale.getDefault().getLanguage();
        return systemLanguage.equals("ar") || systemLanguage.equals("fa") ||	// Arabic, Persian
                systemLanguage.equals("iw") || systemLanguage.equals("ur");	    // Hebrew, Urdu
    }


    public static void showPageLoadingToast(Context context) {
    	Toast toast = Toast.makeText(context, R.string.tfp_wait_page_load, Toast.LENGTH_SHORT);
    	toast.setGravity(Gravity.CENTER, 0, 0);
    	toast.show();
    }

    /**
     * InputFilter that limits the number of characters.
     */
    public final static class MaxLengthFilter implements InputFilter {

        /** Maximum number of characters that can be input. */
        private int maxLength;

        /** Toast message to be shown if the number of characters exceeds. */
        private Toast toast;


        /**
         * The toast text is the resource string with "%1" replaced by maxLength.
         */
        public MaxLengthFilter(
            Context context,
            int maxLength) {
            super();
            this.maxLength = maxLength;
            if (toast == null) {
                toast = Toast.makeText(context, AppUtils.getResourceWithReplacement(context,
                    R.string.tfp_err_text_max_length, "%1", Integer.toString(maxLength)), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
            }
        }


        @Override
        public final CharSequence filter(
            CharSequence source,
            int start,
            int end,
            Spanned dest,
            int dstart,
            int dend) {
            // keep is how many characters still fit once the replaced range is removed: max 10,
            // dest length 8, replacing 2 gives 10 - 6 = 4.
            int keep = maxLength - (dest.length() - (dend - dstart));

            // No room left: the whole insertion is refused.
            if (keep <= 0) {
                if (toast != null) {
                    toast.show();
                }
                return "";
            }
            else if (keep >= end - start) {
                return null; // keep original
            }
            else {
                // If the cut would end on a high surrogate, that half is dropped too so no
                // unpaired lead surrogate is inserted.
                int filteredEnd = start + keep;
                if (Character.isHighSurrogate(source.charAt(filteredEnd - 1))) {
                    filteredEnd -= 1;
                    if (filteredEnd == start) { // lead surrogate should have pair
                        if (toast != null) {
                            toast.show();
                        }
                        return "";
                    }
                }
                // Truncated input still shows the toast.
                if (toast != null) {
                    toast.show();
                }
                return source.subSequence(start, filteredEnd);
            }
        }
    }

    /**
     * InputFilter that prohibit emoticon.
     */
    public final static class EmoticonFilter implements InputFilter {

        /** Toast message to be shown when an emoticon is refused. */
        private Toast toast;


        /**
         * With no context the toast stays null, so refusals are silent.
         */
        public EmoticonFilter() {
            super();
        }


        public EmoticonFilter(
            Context context) {
            super();
            if (toast == null) {
                toast =
                    Toast.makeText(context, context.getResources().getString(R.string.tfp_err_cant_insert_emoticon_comment),
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
            }
        }


        @Override
        public final CharSequence filter(
            CharSequence source,
            int start,
            int end,
            Spanned dest,
            int dstart,
            int dend) {

            boolean isRefuseEmoji = false;

            // The whole source is copied and scanned one char at a time, so both halves of a
            // surrogate pair are dropped separately.
            StringBuffer str = new StringBuffer(source);
            StringBuffer retStr = new StringBuffer();
            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);

                // surrogate halves and listed emoticon code points are dropped
                if (Character.isHighSurrogate(c) || Character.isLowSurrogate(c)
                        || isEmoticonCodePoint(str.codePointAt(i))) {
                    if (toast != null) {
                        toast.show();
                    }
                    isRefuseEmoji = true;
                }
                else {
                    retStr.append(str.charAt(i));
                }
            }

            // Null keeps the input as is when nothing was refused; otherwise only the surviving
            // chars are returned.
            if (isRefuseEmoji) {
                return retStr;
            }
            else {
                return null;
            }
        }
    }

    /**
     * Determines whether the code point is listed in the emoticon table.
     * 
     * @param codePoint Code point to be checked.
     * @return true if the code point is an emoticon.
     */
    public static boolean isEmoticonCodePoint(int codePoint) {
        // Linear scan of EmoticonTable.codePoints; the cost grows with the table size on every
        // checked char.
        for (int i = 0; i < EmoticonTable.codePoints.length; i++) {
            if (EmoticonTable.codePoints[i] == (codePoint)) {
                return true;
            }
        }
        return false;
    }
}
