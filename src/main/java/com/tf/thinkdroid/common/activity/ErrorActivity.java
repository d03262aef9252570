/*
 * Displays an error message passed in the intent's "message" extra. The title comes from the
 * "title" extra, or from the app name when that extra is absent. The OK button, and on newer
 * releases the action bar home button, simply finish the activity.
 */
package com.tf.thinkdroid.common.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.tf.thinkdroid.common.R;
import com.tf.thinkdroid.common.app.LordedorActivity;
import com.tf.thinkdroid.common.util.RtlUtils;

/**
 * Error activity.
 */
public class ErrorActivity extends LordedorActivity {

    /**
     * Called when the activity is first created.
     * 
     * @param savedInstanceState If the activity is being re-initialized after previously being shut 
     * down then this Bundle contains the data it most recently supplied in
     * onSaveInstanceState(Bundle). Note: Otherwise it is null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.error_activity);

        Intent i = getIntent();

        String title = i.getStringExtra("title");
        if (title == null) {
            title = getString(R.string.app_name);
        }
        setTitle(title);

        final String message = i.getStringExtra("message");
        // With no message, the label keeps whatever text the layout gives it.
        if (message != null) {
            TextView label = (TextView) findViewById(R.id.label_err_msg);
            // Right-to-left locales get the text aligned to the right, still vertically centred.
            if (RtlUtils.isRtl(this)) {
                label.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }
            label.setText(message);
        }

        final Button okButton = (Button) findViewById(R.id.err_ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        
        // The strict comparison enables the up affordance only from API level 12 on.
        if (11 < Build.VERSION.SDK_INT) {
            ActionBar ab = getActionBar();
            if (null != ab) {
                ab.setDisplayHomeAsUpEnabled(true);   
            }
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
