/*
 * Owns a single OnlineClient, which setContext creates. setContext must run before any other
 * method, because all of them use the client. getClient hides the client unless its token is still
 * valid, while getCurrentClient returns it either way. Login and add-account both lead to the same
 * login screen.
 */
package com.tf.thinkdroid.manager.online;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * The cloud service that OnlineServiceFactory creates: one account client on the cloud server,
 * logged in through OnlineLoginActivity.
 */
public class OnlineService {

    private Context context;
    private OnlineStateListener listener;
    private OnlineClient client;

    public void setContext(Context context) {
        this.context = context;
        // Each call replaces the client, which drops the old session's token and account.
        this.client = new OnlineClient(context);
    }

    public void setStateListener(OnlineStateListener listener) {
        this.listener = listener;
    }

    public OnlineServiceFactory.ServiceType getServiceType() {
        return OnlineServiceFactory.ServiceType.DEFAULT_SERVICE;
    }

    public String getTag() {
        return client.getTag();
    }

    /**
     * Null: uploads go through SelectOnlineActivity.
     */
    public Intent getUploadIntent() {
        return null;
    }

    /**
     * The logged-in client, or null.
     */
    public OnlineClient getClient() {
        // The result is null as soon as the token stops being valid, including after logout.
        return client.isLoggedIn() ? client : null;
    }

    public OnlineClient getCurrentClient() {
        return client;
    }

    public ArrayList<OnlineClient> getClients() {
        ArrayList<OnlineClient> clients = new ArrayList<OnlineClient>();
        clients.add(client);
        return clients;
    }

    public boolean hasLoginIntent() {
        return true;
    }

    public Intent getLoginIntent() {
        return client.getLoginIntent();
    }

    public Intent getAddAccountIntent() {
        return client.getLoginIntent();
    }

    /**
     * Ends the session and tells the listener.
     */
    public void logout() {
        client.logout();
        if (listener != null) {
            // False marks a logout the user chose, unlike the true that ConnectTask sends for a
            // lost session.
            listener.onServiceClosed(false);
        }
    }
}
