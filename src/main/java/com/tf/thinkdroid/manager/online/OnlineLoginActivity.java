/*
 * Collects an account and a password and signs the current OnlineClient in on a background thread.
 * It returns RESULT_OK with the client's tag and mode extras only when the login succeeded.
 * Cancel, or any other clicked view, ends with RESULT_CANCELED. A failed login shows a toast and
 * leaves the screen open for another try.
 */
package com.tf.thinkdroid.manager.online;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tf.thinkdroid.manager.viewer.R;

import java.io.IOException;

/**
 * Signs in to the cloud account: the login intent of OnlineClient. The result carries the
 * client's "onlineTag" and "offlineMode" false.
 */
public class OnlineLoginActivity extends Activity implements View.OnClickListener {

    private EditText accountView;
    private EditText passwordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_login);
        setTitle(R.string.menu_login);
        accountView = (EditText) findViewById(R.id.online_login_account);
        passwordView = (EditText) findViewById(R.id.online_login_password);
        findViewById(R.id.online_login_ok).setOnClickListener(this);
        findViewById(R.id.online_login_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.online_login_ok) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The account is trimmed, but the password is kept exactly as typed, since spaces may be
        // part of it.
        final String account = accountView.getText().toString().trim();
        final String password = passwordView.getText().toString();
        // The client is fetched once and captured, so the result reports the tag of the client
        // that was actually logged in.
        final OnlineClient client = OnlineServiceFactory.getService().getCurrentClient();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    client.login(account, password);
                    return true;
                } catch (IOException e) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                if (!ok) {
                    Toast.makeText(OnlineLoginActivity.this, R.string.msg_login_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent result = new Intent();
                result.putExtra("onlineTag", client.getTag());
                result.putExtra("offlineMode", false);
                result.putExtra("onlineSyncInBackground", true);
                setResult(RESULT_OK, result);
                finish();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
