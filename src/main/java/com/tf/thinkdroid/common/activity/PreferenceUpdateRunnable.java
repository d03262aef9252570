/*
 * Copies the loaded properties from FilePropertiesActivity into its preference screen. When custom
 * properties are loaded, the screen is cleared and rebuilt from them. When they are only ready,
 * they are appended. Otherwise the fixed preferences (pref_title, pref_location, pref_size,
 * pref_lastmodified, pref_author, pref_lastmodifiedby) get their summaries from summaryValues keys
 * 0 to 5. Extended properties are always appended at the end.
 */
package com.tf.thinkdroid.common.activity;

import android.preference.Preference;
import android.preference.PreferenceScreen;

final class PreferenceUpdateRunnable implements Runnable {
    
    private final FilePropertiesActivity activity;

    PreferenceUpdateRunnable(FilePropertiesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        
        PreferenceScreen preferenceScreen = activity.getPreferenceScreen();
        
        // A null propertyGroups means onDestroy has already run, so nothing is touched.
        if (activity.propertyGroups != null) {
            if (activity.customProperties != null && activity.customLoaded == true) {
                // removeAll drops the fixed file preferences, so only custom entries remain.
                preferenceScreen.removeAll();
                activity.propertyGroups.get(FilePropertiesActivity.GROUP_KEY_BASIC);
                for (int i = 0; i < activity.customProperties.size(); i++) {
                    PropertyItem propertyItem = activity.customProperties.get(i);
                    Preference pref = new Preference(activity.hostActivity);
                    pref.setTitle(propertyItem.label);
                    Object value = propertyItem.value;
                    pref.setSummary((String) value);
                    preferenceScreen.addPreference(pref);
                }
                
            } else if (activity.customProperties != null && activity.customReady == true) {
                activity.propertyGroups.get(FilePropertiesActivity.GROUP_KEY_BASIC);
                for (int i = 0; i < activity.customProperties.size(); i++) {
                    PropertyItem propertyItem = activity.customProperties.get(i);
                    Preference pref = new Preference(activity.hostActivity);
                    pref.setTitle(propertyItem.label);
                    Object value = propertyItem.value;
                    pref.setSummary((String) value);
                    preferenceScreen.addPreference(pref);
                }
            } else {
                // Each key is applied only when present, so keys the loader did not set keep the
                // summaries from the XML layout.
                if (activity.summaryValues.get(0) != null) {
                    Preference title = activity.findPreference("pref_title");
                    title.setSummary(activity.summaryValues.get(0));
                }
                if (activity.summaryValues.get(1) != null) {
                    Preference location = activity.findPreference("pref_location");
                    location.setSummary(activity.summaryValues.get(1));
                }
                if (activity.summaryValues.get(2) != null) {
                    Preference size = activity.findPreference("pref_size");
                    size.setSummary(activity.summaryValues.get(2));
                }
                if (activity.summaryValues.get(3) != null) {
                    Preference lastmodified = activity.findPreference("pref_lastmodified");
                    lastmodified.setSummary(activity.summaryValues.get(3));
                }
                if (activity.summaryValues.get(4) != null) {
                    Preference author = activity.findPreference("pref_author");
                    author.setSummary(activity.summaryValues.get(4));
                }
                if (activity.summaryValues.get(5) != null) {
                    Preference lastModifiedBy = activity.findPreference("pref_lastmodifiedby");
                    lastModifiedBy.setSummary(activity.summaryValues.get(5));
                }
            }
        }
        // Appended after whichever branch ran, so extended entries always follow the basic or
        // custom ones.
        if (activity.extendedProperties != null && activity.propertyGroups != null) {
            activity.propertyGroups.get(FilePropertiesActivity.GROUP_KEY_EXTENDED);
            for (int i = 0; i < activity.extendedProperties.size(); i++) {
                PropertyItem pI = activity.extendedProperties.get(i);
                Preference preference = new Preference(activity.hostActivity);
                preference.setTitle(pI.label);
                Object value = pI.value;
                preference.setSummary((String) value);
                preferenceScreen.addPreference(preference);
            }
        }
    }
}
