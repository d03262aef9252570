package com.tf.thinkdroid.show;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.MenuItem;
import android.view.WindowManager;

import com.tf.thinkdroid.common.preference.TFCheckBoxPreference;
import com.tf.thinkdroid.show.common.R;

/**
 * The preference window for the show application.
 */
public class ShowPreferences extends PreferenceActivity {

    /**
     * These keys are literal strings, while other settings use keys from string resources. All of
     * them live in the default SharedPreferences, so the checkboxes and the static getters read
     * the same values.
     */
    private static final String SHOW_SHOW_HIDDEN_SLIDES = "show.showHiddenSlides";
    private static final String SHOW_SHOW_INK_ANNOTATIONS = "show.showInkAnnotations";
    private static final String SHOW_SHOW_ALL_COMMENTS = "show.showAllComments";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // SDK mode
        boolean isEvaluationMode = getIntent().getBooleanExtra("SDKMode", false);
        // Remainder days for Evaluation
        int remDays = getIntent().getIntExtra("remaindDays", 1);

        Resources res = getResources();

        // The screen is built in code; each preference persists under its key in the default
        // shared preferences.
        PreferenceScreen rootScreen = this.getPreferenceManager().createPreferenceScreen(this);

        PreferenceCategory viewCategory = new PreferenceCategory(this);
        viewCategory.setTitle(res.getString(R.string.show_label_category_view));
        rootScreen.addPreference(viewCategory);
        
        // No default value is set, so the box starts unchecked, matching the false default in
        // getShowHiddenSlides.
        Preference hiddenPreference = new TFCheckBoxPreference(this);
        hiddenPreference = configurePreference(
                hiddenPreference,
                SHOW_SHOW_HIDDEN_SLIDES,
                res.getString(R.string.show_label_show_hidden_slides),
                res.getString(R.string.show_desc_show_hidden_slides));
        rootScreen.addPreference(hiddenPreference);

        // The variable is reused, but each preference is a new instance.
        hiddenPreference = new TFCheckBoxPreference(this);
        hiddenPreference = configurePreference(
                hiddenPreference,
                SHOW_SHOW_INK_ANNOTATIONS,
                res.getString(R.string.show_label_show_ink_annotations),
                res.getString(R.string.show_desc_show_ink_annotations));
        // The default of true matches getShowInkAnnotations, so the screen and the getter agree
        // before anything is saved.
        hiddenPreference.setDefaultValue(true);
        rootScreen.addPreference(hiddenPreference);

        hiddenPreference = new TFCheckBoxPreference(this);
        hiddenPreference = configurePreference(
                hiddenPreference,
                SHOW_SHOW_ALL_COMMENTS,
                res.getString(R.string.show_label_show_all_comments),
                res.getString(R.string.show_desc_show_all_comments));
        // The default of true matches getShowAllComments.
        hiddenPreference.setDefaultValue(true);
        rootScreen.addPreference(hiddenPreference);

        setPreferenceScreen(rootScreen);

        // Action bar calls are made only above Honeycomb, and only when the activity actually has
        // an action bar.
        if (Build.VERSION_CODES.HONEYCOMB < Build.VERSION.SDK_INT && getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setDisplayShowTitleEnabled(true);
        }

        getListView().setSelector(R.drawable.actionbar_item_bg);

        // Hides the status bar while the preferences are open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
    }

    /**
     * Returns the same instance it was given so the caller can keep using it.
     */
    private static Preference configurePreference(Preference p,
                                                  String key,
                                                  String title,
                                                  String summary) {
        p.setKey(key);
        p.setTitle(title);
        p.setSummary(summary);

        return p;
    }

    // -------------------------------------------------------------------------
    /**
     * Gets the transition type.
     * 
     * @return the transition type
     */
    public static int getTransitionType(Context context) {
        // The transition type is stored as a string. A missing value reads as "1", and a
        // non-numeric value falls back to 1.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String useTransitionPreference = context.getString(R.string.show_pref_transition_type);

        int type = 1; // Default

        // Transition type.
        try {
            type = Integer.parseInt(prefs.getString(useTransitionPreference, "1"));
        }
        catch (NumberFormatException ignored) {
        }

        return type;
    }

    // -------------------------------------------------------------------------
    /**
     * Tells a user wants to create a backup copy.
     * 
     * @return true if a user wants to create a backup copy, otherwise not. The default is false.
     */
    public static Boolean getCreateBackupCopy(Context context) {
        return getBooleanPreference(context, R.string.show_pref_create_backup_copy, false);
    }

    /**
     * Should hidden slides be shown?
     * 
     * @param context the context
     * @return the showHiddenSlidesPref
     */
    public static Boolean getShowHiddenSlides(Context context) {
        return getBooleanPreferenceByKey(context, SHOW_SHOW_HIDDEN_SLIDES, false);
    }

    /**
     * Should ink annotations be shown?
     * 
     * @param context the context
     * @return the showInkAnnotationsPref
     */
    public static Boolean getShowInkAnnotations(Context context) {
        return getBooleanPreferenceByKey(context, SHOW_SHOW_INK_ANNOTATIONS, true);
    }

    /**
     * @param context the context
     * @param value the showInkAnnotations value to set
     */
    public static void setShowInkAnnotations(Context context, boolean value) {
        putBooleanPreference(context, SHOW_SHOW_INK_ANNOTATIONS, value);
    }

    /**
     * Should all comments be shown?
     * 
     * @param context the context
     * @return showAllCommentsPref
     */
    public static Boolean getShowAllComments(Context context) {
        return getBooleanPreferenceByKey(context, SHOW_SHOW_ALL_COMMENTS, true);
    }

    /**
     * @param context the context
     * @param value the showAllComments value to set
     */
    public static void setShowAllComments(Context context, boolean value) {
        putBooleanPreference(context, SHOW_SHOW_ALL_COMMENTS, value);
    }

    /**
     * Should the application try to replace freeform shapes with autoshapes?
     * 
     * @param context the context
     * @return detectShapesPref
     */
    public static Boolean getDetectShapes(Context context) {
        return getBooleanPreference(context, R.string.show_pref_show_detect_shapes, false);
    }

    /**
     * @param context the context
     * @param value the detectShapes value to set
     */
    public static void setDetectShapes(Context context, boolean value) {
        // The key is resolved from the same resource as getDetectShapes, so both read and write
        // the same entry.
        putBooleanPreference(context,
                             context.getString(R.string.show_pref_show_detect_shapes),
                             value);
    }

    // -------------------------------------------------------------------------
    /**
     * Gets the Boolean preference of which id is given as <code>resStrId</code> parameter.
     * If no key is set on the preferences, false is returned.
     * 
     * @param context The context
     * @param resStrId the resStrId id in string resource
     * @param def the default value
     * 
     * @return boolean preference for the given resStrId
     */
    private static Boolean getBooleanPreference(Context context, int resStrId, boolean def) {
        return getBooleanPreferenceByKey(context, context.getString(resStrId), false);
    }

    /**
     * Gets the Boolean preference.
     * 
     * @param key the preference key string
     * @param def the default value
     * 
     * @return return the boolean
     */
    private static Boolean getBooleanPreferenceByKey(Context context, String key, boolean def) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(key, def);
    }

    /**
     * commit writes synchronously and blocks the calling thread; its success result is not
     * checked.
     */
    private static void putBooleanPreference(Context context, String key, boolean def) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean(key, def);
        e.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home button closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
