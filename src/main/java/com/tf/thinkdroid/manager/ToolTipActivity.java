/*
 * Shows a tooltip screen and closes on any tap: the OK button returns RESULT_OK, and a tap on the
 * surrounding layout returns RESULT_CANCELED.
 */
package com.tf.thinkdroid.manager;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.tf.thinkdroid.common.app.LordedorActivity;
import com.tf.thinkdroid.manager.viewer.R;

public class ToolTipActivity extends LordedorActivity implements View.OnClickListener {
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		setContentView(R.layout.tooltip);

		final View tooltipLayout = findViewById(R.id.tooltip_layout);
		final View okBtn = findViewById(R.id.tooltip_ok_btn);
		TextView infoTextView = (TextView) findViewById(R.id.tooltip_info);
		// Lets long info text scroll inside the TextView instead of being cut off.
		infoTextView.setMovementMethod(ScrollingMovementMethod.getInstance());

		tooltipLayout.setOnClickListener(this);
		okBtn.setOnClickListener(this);

	}

	public void onClick(View v) {
		if (v.getId() == R.id.tooltip_ok_btn) {
			setResult(Activity.RESULT_OK);
		} else if (v.getId() == R.id.tooltip_layout) {
			setResult(Activity.RESULT_CANCELED);
		}
		finish();
	}

}
