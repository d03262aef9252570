/*
 * Shows the license agreement text, read from the raw eula resource, with accept and decline
 * buttons. Either button finishes the activity with RESULT_OK and an "eula_accepted" boolean
 * extra. The extra is true only for the accept button, so callers must read it rather than the
 * result code.
 */
package com.tf.thinkdroid.common.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tf.thinkdroid.common.app.LordedorActivity;
import com.tf.thinkdroid.manager.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class EULAActivity extends LordedorActivity implements View.OnClickListener
{
    
    private TextView eulaContent;
    

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        ActionBar actionBar = getActionBar();
        
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
        }
        
        this.setContentView(R.layout.eula);
        this.setTitle(R.string.app_name);
        
        Button acceptButton = (Button) this.findViewById(R.id.accept);
        acceptButton.setOnClickListener(this);
        Button declineButton = (Button) this.findViewById(R.id.decline);
        declineButton.setOnClickListener(this);
        
        eulaContent = (TextView) findViewById(R.id.eula_content);
        String sampleContent = readEulaText();
        eulaContent.setText(sampleContent);

    }
    
    /**
     * Decodes the whole raw resource as UTF-8, falling back to the platform default charset. It
     * appends chunks of up to 4096 chars and stops at the first non-positive read count.
     */
    private String readEulaText() {
        String content = null;
        InputStream in = getResources().openRawResource(R.raw.eula);
        BufferedInputStream bin = new BufferedInputStream(in, 8192);
        InputStreamReader reader = null;
        try {
            reader = new InputStreamReader(bin, "UTF-8");
        } catch(UnsupportedEncodingException e) {
            e.printStackTrace();
            reader = new InputStreamReader(bin, Charset.defaultCharset());
        }

        StringBuffer buffer = new StringBuffer();
        char[] buff = new char[4096];
        int readlen = 0;
        try {
            while((readlen = reader.read(buff)) > 0) {
                buffer.append(new String(buff, 0, readlen));
            }
        } catch (IOException ioex) {
            ioex.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        content = buffer.toString();
        buffer = null;
        return content;
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v)
    {
        boolean isAccepted = v.getId() == R.id.accept;
        
        if (v.getId() == R.id.decline) {
        }
        
        Intent intent = getIntent();
        
        // A new intent is used only when there is no launching intent. Normally the launching
        // intent is returned with the extra added.
        if (intent == null) {
            intent = new Intent();
        }
        
        intent.putExtra("eula_accepted", isAccepted);
        setResult(RESULT_OK, intent);
        finish();
    }
}
