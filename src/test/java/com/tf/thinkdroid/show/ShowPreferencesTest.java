/*
 * Opens ShowPreferences through an intent, checks each checkbox's title and default state, then
 * changes two and reads them back through the class's static getters. Hidden slides start off, ink
 * and comments on; after ticking hidden slides and clearing ink, the getters must report the new
 * values, while comments, untouched, stay on.
 */
package com.tf.thinkdroid.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The show viewer's preferences: the screen its preferences action opens, and what it stores. */
@RunWith(RobolectricTestRunner.class)
public class ShowPreferencesTest {

    @Test
    public void checkBoxesStoreWhatTheViewerReads() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowPreferences.class);
        ShowPreferences screen = Robolectric.buildActivity(ShowPreferences.class, intent).setup().get();

        PreferenceScreen root = screen.getPreferenceScreen();
        CheckBoxPreference hidden = (CheckBoxPreference) root.findPreference("show.showHiddenSlides");
        CheckBoxPreference ink = (CheckBoxPreference) root.findPreference("show.showInkAnnotations");
        CheckBoxPreference comments = (CheckBoxPreference) root.findPreference("show.showAllComments");
        assertEquals("Hidden slides", hidden.getTitle().toString());
        assertFalse(hidden.isChecked());
        assertTrue(ink.isChecked());
        assertTrue(comments.isChecked());

        // setChecked stores the new state where the static getters read it, so the getters see it
        // at once without reopening the screen.
        hidden.setChecked(true);
        ink.setChecked(false);
        assertTrue(ShowPreferences.getShowHiddenSlides(screen));
        assertFalse(ShowPreferences.getShowInkAnnotations(screen));
        assertTrue(ShowPreferences.getShowAllComments(screen));
    }
}
