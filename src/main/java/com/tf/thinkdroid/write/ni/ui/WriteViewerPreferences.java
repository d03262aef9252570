/*
 * Builds a settings screen in code for a document viewer and lets the user pick a dictionary
 * language. The screen holds a View category with one checkbox for showing comments, and both
 * addPreference overloads attach each entry to a group. addDictionaryPreference and
 * addShowEditMark add further categories to a given screen when they are called. The language
 * dialog from createSelectLanguageDialog writes the choice under DICTIONARY_LANGUAGE in the
 * default shared preferences and then rebuilds the screen through initialize. The public key
 * strings name the entries that the preference widgets read and write in those default shared
 * preferences.
 */
package com.tf.thinkdroid.write.ni.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.MenuItem;
import android.view.WindowManager;

import com.tf.common.i18n.LocaleProvider;
import com.tf.thinkdroid.common.widget.wiktionary.IDicContentHelper.Languages;
import com.tf.thinkdroid.write.ni.R;

/**
 * Every key constant below names one entry in the application's default shared preferences, which
 * each preference created here is bound to through setKey.
 */
public class WriteViewerPreferences extends PreferenceActivity {

    /** Show detect shapes */
    public static final String SHOW_DETECT_SHAPES            = "write_pref_show_detect_shapes";

    /** Display Mode.*/
    public static final String DISPLAY_MODE                 = "write_pref_key_display_mode";

    /** Flow View */
    public static final String FLOW_VIEW                    = "write_pref_key_flow_view";

    /** Show Smart Zoom.*/
    public static final String SHOW_SMART_ZOOM              = "write_pref_key_show_smart_zoom";

    /** Show Scrolling Tools.*/
    public static final String SHOW_SCROLLING_TOOLS         = "write_pref_key_show_scrolling_tools";

    /** Show Bookmarks.*/
    public static final String SHOW_BOOK_MARKS              = "write_pref_key_show_book_marks";

    /** Show Picture Placeholders.*/
    public static final String SHOW_PICTURE_PLACEHOLDERS    = "write_pref_key_show_picture_placeholders";

    /** Full Screen.*/
    public static final String FULLSCREEN                   = "write_pref_key_fullscreen";

    public static final String AUTO_SAVE                    = "write_pref_key_auto_save";

    public static final String ALWAYS_AUTO_SAVE             = "write_pref_key_always_auto_save";
    
    public static final String CREATE_BACKUP                = "write_pref_key_create_backup";

    /** Show Application Version */
    public static final String BUILD_NUMBER                 = "write_pref_key_build_number";

    /** Dictionary Language */
    public static final String DICTIONARY_LANGUAGE			= "write_pref_key_dictionary_language";
    
    public static final String SHOW_COMMENT                 = "write_pref_key_show_comment";
    
    public static final String SHOW_ALL_MARKS							= "write_pref_key_show_all_marks";
    public static final String IDLETIME_AUTO_SAVE				= "write_pref_key_idle_time_auto_save";

    /**
     * A plain Preference with no built-in editor; its click opens the language dialog instead. It
     * is a non-static inner class so it can reach the outer activity's createSelectLanguageDialog.
     */
    private final class DictionaryPreference extends Preference {

        public DictionaryPreference(Context context) {
            super(context);
        }

        @Override
        protected final void onClick() {
            // A new dialog is built on every click, so its labels are read from resources each
            // time it opens.
            createSelectLanguageDialog().show();
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so that getPreferenceManager is ready when initialize creates
        // the screen.
        initialize();

        // The comparison is strict, so up-navigation is enabled only above API 11 and only when an
        // action bar exists. Taps on the home button are then handled by onOptionsItemSelected.
        if (this.getActionBar() != null && Build.VERSION_CODES.HONEYCOMB < Build.VERSION.SDK_INT) {
        	this.getActionBar().setDisplayHomeAsUpEnabled(true);
        	this.getActionBar().setDisplayShowTitleEnabled(true);
        }

        getListView().setSelector(R.drawable.actionbar_item_bg);
        // Adds the fullscreen window flag and clears FLAG_LAYOUT_IN_SCREEN from the window.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

    }

    /**
     * Builds the preference screen.
     */
    protected void initialize() {

        // A fresh screen is created on every call and replaces the old one at the end, so calling
        // this again rebuilds the list from stored values.
        PreferenceScreen preferenceScreen = getPreferenceManager().createPreferenceScreen(this);
        Resources res = getResources();

        // View
        PreferenceCategory viewTab = new PreferenceCategory(this);
        viewTab.setTitle(res.getString(R.string.view));
        // The category is attached to the screen before anything is added to it, because a group
        // must already be in a preference hierarchy before it can take children.
        preferenceScreen.addPreference(viewTab);
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        
        // Reads the stored flag, using true when it is absent. The result is passed on as the
        // checkbox default, so a first run shows the box checked.
        boolean showAllComment = prefs.getBoolean(SHOW_COMMENT, true);
        addPreference(viewTab, SHOW_COMMENT, res.getString(R.string.show_all_comments),
        				res.getString(R.string.show_or_hide_all_comments), true, true, showAllComment);
                
        setPreferenceScreen(preferenceScreen);
    }

    /**
     * Add preference
     *
     * @param group
     * @param key
     * @param title
     * @param summary
     * @param isCheckBox
     * @param value
     */
    protected void addPreference(PreferenceGroup group, String key, String title,
            String summary, boolean isCheckBox, boolean enable, Object value) {

        Preference pref;
        // isCheckBox picks the widget: a CheckBoxPreference stores a boolean under the key, while
        // a plain Preference only shows its title and summary.
        if (isCheckBox) {
            pref = new CheckBoxPreference(this);
        } else {
            pref = new Preference(this);
        }

        pref.setKey(key);
        pref.setTitle(title);
        pref.setSummary(summary);
        pref.setEnabled(enable);
        // A null value leaves no default, so an absent key keeps the widget's own initial state.
        if (null != value) {
            pref.setDefaultValue(value);
        }
        group.addPreference(pref);
    }

    /**
     * Add preference
     *
     * @param group
     * @param pref
     * @param key
     * @param title
     * @param summary
     */
    protected void addPreference(
            PreferenceGroup group,
            Preference pref,
            String key,
            String title,
            String summary,
            boolean isCheckBox,
            boolean enable,
            Object value) {

        // The caller supplies an already built preference, such as a DictionaryPreference, so its
        // type is fixed before this call.
        pref.setKey(key);
        pref.setTitle(title);
        pref.setSummary(summary);
        pref.setEnabled(enable);
        if (null != value) {
            pref.setDefaultValue(value);
        }
        group.addPreference(pref);
    }

    /**
     * Add dictionary preference
     * @param preferenceScreen
     * @param res
     */
    protected void addDictionaryPreference( PreferenceScreen preferenceScreen, Resources res) {


    	Languages lang = null;
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    	// With no stored choice, the language comes from the current locale through
    	// Languages.fromLocale. Otherwise the stored constant name is parsed with valueOf, which
    	// throws IllegalArgumentException if the text names no constant.
    	if( prefs.contains(DICTIONARY_LANGUAGE) == false) {
            
    		lang = Languages.fromLocale(LocaleProvider.getLocale());
		}
    	else {
    		
    		lang = Languages.valueOf(prefs.getString(DICTIONARY_LANGUAGE, Languages.ENGLISH.toString()));
    	}
    	
        PreferenceCategory languageTab = new PreferenceCategory(this);
        languageTab.setTitle(res.getString(R.string.dictionary));
        preferenceScreen.addPreference(languageTab);

        DictionaryPreference listPreference = new DictionaryPreference(this);

        // The summary shows the current language's label, for example the English label when
        // nothing is stored and the locale maps to ENGLISH.
        String currentLanguageName = res.getString(convertLangEnumToStringId(lang));
        
        // The default value is the ENGLISH constant name, in the same form that the dialog writes
        // with toString.
        addPreference(languageTab,
                listPreference,
                DICTIONARY_LANGUAGE,
                res.getString(R.string.write_dictionary_select_language),
                currentLanguageName,
                false,
                true,
                Languages.ENGLISH.toString());
    }

    /**
     * Adds the category with the preference to show all marks.
     *
     * @param preferenceScreen
     * @param securityTab
     * @param res
     */
    protected void addShowEditMark( PreferenceScreen preferenceScreen, PreferenceCategory securityTab, Resources res) {
        // The category is added to the screen first so that adding the checkbox to it does not
        // fail.
        preferenceScreen.addPreference(securityTab);
        // Defaults to false, so marks stay hidden until the user turns them on.
        addPreference(securityTab, SHOW_ALL_MARKS , res.getString(R.string.write_show_all_marks), res.getString(R.string.write_msg_show_all_marks), true, true, false);
    }

    /**
     * create Select Language Dialog
     */
    private final AlertDialog createSelectLanguageDialog() {

        final Resources res = getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.write_dictionary_select_language);

        // Labels follow the enum declaration order, and any constant without its own string gets
        // the English label from convertLangEnumToStringId.
        final Languages[] array = Languages.values();
        final String[] strArray = new String[array.length];
        for( int i = 0; i < array.length; i++) {

            strArray[i] = res.getString(convertLangEnumToStringId(array[i]));
        }
        builder.setItems(strArray, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Reads the tapped label back from the list and matches it against each language
                // string in turn. The first match wins, and a label that matches none leaves
                // selectedLang null, so nothing is saved.
                String selectedStr = ((AlertDialog)dialog).getListView().getItemAtPosition(which).toString();
                Languages selectedLang = null;
                if (selectedStr.equals(res.getString(R.string.write_dictionary_english)) == true) {
                    selectedLang = Languages.ENGLISH;
                } else if (selectedStr.equals(res.getString(R.string.write_dictionary_korean)) == true) {
                    selectedLang = Languages.KOREAN;
                } else if (selectedStr.equals(res.getString(R.string.write_dictionary_japanese)) == true) {
                    selectedLang = Languages.JAPANESE;
                } else if (selectedStr.equals(res.getString(R.string.write_dictionary_spanish)) == true) {
                    selectedLang = Languages.SPANISH;
                } else if (selectedStr.equals(res.getString(R.string.write_dictionary_french)) == true) {
                    selectedLang = Languages.FRENCH;
                } else if (selectedStr.equals(res.getString(R.string.write_dictionary_portuguese)) == true) {
                    selectedLang = Languages.PORTUGUESE;
                } else if (selectedStr.equals(res.getString(R.string.write_dictionary_chinese)) == true) {
                    selectedLang = Languages.CHINESE;
                }

                if (selectedLang != null) {
                	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                	SharedPreferences.Editor editor = prefs.edit();
                	editor.putString(DICTIONARY_LANGUAGE, selectedLang.toString());
                	// commit writes synchronously, so the initialize call that follows reads the
                	// new value.
                	editor.commit();
                	
                	initialize();
                }
                // The dialog is dismissed whether or not a language was recognised.
                dialog.dismiss();

            }
        });

        return builder.create();
    }
    /**
     * Converts a language to its string resource ID.
     * @param language
     * @return
     */
    private int convertLangEnumToStringId( Languages language ) {

        // Maps each supported constant to its label resource. Any other constant falls through to
        // the English label after the switch.
        switch (language) {
            case ENGLISH:
                return R.string.write_dictionary_english;

            case KOREAN:
                return R.string.write_dictionary_korean;

            case JAPANESE:
                return R.string.write_dictionary_japanese;

            case SPANISH:
                return R.string.write_dictionary_spanish;

            case FRENCH:
                return R.string.write_dictionary_french;

            case PORTUGUESE:
                return R.string.write_dictionary_portuguese;

            case CHINESE:
                return R.string.write_dictionary_chinese;

            default:
                break;
        }
        return R.string.write_dictionary_english;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Finishes the activity when the up arrow enabled in onCreate is tapped; all other items
		// go to the superclass.
		if(item.getItemId()==android.R.id.home) {
			this.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
