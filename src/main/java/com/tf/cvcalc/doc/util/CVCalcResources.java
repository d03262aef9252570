/*
 * Looks up localized strings in a configuration bundle that is loaded once, when the class is
 * initialized, for the current locale; keys it cannot resolve fall back to the shared spreadsheet
 * resource strings.
 */
package com.tf.cvcalc.doc.util;

import com.tf.common.i18n.LocaleProvider;
import com.tf.common.util.ConfigHolder;
import com.tf.spreadsheet.doc.ResourceStrings;

public class CVCalcResources {

    private static ConfigHolder bundle;

    static {
        ClassLoader cl = CVCalcResources.class.getClassLoader();
        if (bundle == null) {
            synchronized (CVCalcResources.class) {
                bundle = ConfigHolder.load("com.tf.cvcalc.doc.resources.CVCalcResource", LocaleProvider.getLocale(), cl);
            }
        }
    }

    public static String getString(String key) {

        String result = null;
        
        try {
            result = bundle.getValue(key);
        } catch (Exception e) {
            // Only a thrown exception triggers this fallback; a null returned by the bundle is
            // passed through unchanged.
            result = ResourceStrings.getString(key);
        }
        
        return result;
    }
}
