/*
 * Shows an out-of-memory screen and reports the user's choice to the caller as a result code. The
 * OK button returns 4114 and the kill button returns 4113.
 */
package com.tf.thinkdroid.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tf.thinkdroid.common.R;

public class OutOfMemoryActivity extends Activity {
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.out_of_memory_activity);
        
        Intent callerIntent = getIntent();
        
        Button okButton = (Button)findViewById(R.id.err_oom_ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                setResult(4114);
                finish();
            }
        });
        
        Button killButton = (Button)findViewById(R.id.err_oom_kill_button);
        killButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                setResult(4113);
                finish();
            }
        });
        
        // An optional "title" extra replaces the window title.
        String errorTitle = callerIntent.getStringExtra("title");
        if(errorTitle != null){
            setTitle(errorTitle);
        }
        
        // The "fatal" extra defaults to true. A fatal error hides the OK button, so only the kill
        // choice remains, and it shows the not-enough-memory message.
        boolean fatal = callerIntent.getBooleanExtra("fatal", true);
        if(fatal){
            String errorMessage = getString(R.string.msg_not_enough_memory);
            okButton.setVisibility(View.GONE);
            ((TextView)findViewById(R.id.label_oom_err_msg)).setText(errorMessage);
        }
    }
}
