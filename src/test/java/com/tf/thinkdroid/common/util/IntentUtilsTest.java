/*
 * Checks under Robolectric that the about screen opened through IntentUtils.createAboutIntent
 * leads to the licence notices. A plain host activity supplies the context for the intent. The
 * test starts AboutActivity and fires the click listener of the "pref_opensource_license"
 * preference. It then builds the ErrorActivity that the click asked for and reads what it shows.
 * The steps must run in this order, because each activity is built from the intent captured in the
 * step before.
 */
package com.tf.thinkdroid.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.widget.TextView;

import com.tf.thinkdroid.common.R;
import com.tf.thinkdroid.common.activity.AboutActivity;
import com.tf.thinkdroid.common.activity.ErrorActivity;

/** The about screen's open source entry shows the licence notices. */
@RunWith(RobolectricTestRunner.class)
public class IntentUtilsTest {

	@Test
	public void aboutOpensTheLicenceNotices() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Intent about = IntentUtils.createAboutIntent(host);
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		Preference license = a.findPreference("pref_opensource_license");
		// The listener is called directly, not through a tap, so the preference must carry one;
		// without a listener this line throws a NullPointerException.
		license.getOnPreferenceClickListener().onPreferenceClick(license);

		// Robolectric records the started intent instead of launching it; null here would mean the
		// click started nothing.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ErrorActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(a.getString(R.string.opensource_license), next.getStringExtra("title"));
		ErrorActivity notices = Robolectric.buildActivity(ErrorActivity.class, next).setup().get();
		assertEquals(a.getString(R.string.opensource_license), notices.getTitle().toString());
		String shown = ((TextView) notices.findViewById(R.id.label_err_msg)).getText().toString();
		// Passing the shown text as the message puts it into the failure report.
		assertTrue(shown, shown.contains("Apache License"));
	}
}
