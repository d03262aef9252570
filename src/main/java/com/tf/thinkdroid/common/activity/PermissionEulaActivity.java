/*
 * Shows a permission agreement whose title includes the app name, and adjusts which permission
 * sections appear to fit the store build. Tapping confirm stores the user's consent in shared
 * preferences and closes the screen.
 */
package com.tf.thinkdroid.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tf.thinkdroid.common.R;
import com.tf.thinkdroid.common.util.FileTypes;

/**
 * Shows the permission agreement and stores the user's consent.
 */
public class PermissionEulaActivity extends Activity {
    private TextView agreeDescriptionView;
    private TextView titleView;
    private Button confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.permission_eula);
        
        agreeDescriptionView = (TextView) findViewById(R.id.txtv_permission_eula_agree_description);
        titleView = (TextView) findViewById(R.id.txtv_permission_eula_title);
        String title = String.format(getString(R.string.permission_eula_title), getString(R.string.app_name));
        titleView.setText(title);
        // The store type decides which permission sections and which description text appear.
        String storeType = FileTypes.getStoreType(this);
        
        // These viewer builds show only the storage section and use the description meant for
        // versions below Marshmallow.
        if (storeType.equals("playstore_viewer") || storeType.equals("playstore_viewer_global")
                || storeType.equals("onestore_viewer") || storeType.equals("lge_viewplus")) {
            agreeDescriptionView.setText(getResources().getString(R.string.permission_eula_agree_description_under_marshmallow));
            findViewById(R.id.ll_permission_eula_storage).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_permission_eula_contacts).setVisibility(View.GONE);
        } else if (storeType.equals("branonia")) {
            findViewById(R.id.ll_permission_eula_storage).setVisibility(View.VISIBLE);

            findViewById(R.id.ll_permission_eula_contacts).setVisibility(View.VISIBLE);

            String description = String.format(getString(R.string.permission_eula_agree_description_over_marshmallow), getString(R.string.app_name));
            agreeDescriptionView.setText(description);
        }
        
        confirmButton = (Button) findViewById(R.id.btn_permission_eula_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	// Consent is stored as "permissionEula" = true in the private "permission2.pref"
            	// file. commit() writes it synchronously before finish(), and leaving the screen
            	// any other way stores nothing.
            	SharedPreferences configPref = getSharedPreferences("permission2.pref", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = configPref.edit();
				editor.putBoolean("permissionEula", true).commit();
                finish();
            }
        });
        
    }
}
