/*
 * Holds the session of one cloud account. login stores the token and account name that CloudServer
 * returns, logout clears both, and every file operation in OnlineFileService reads the token
 * through getToken. The client creates and owns one OnlineFileService, so that service always
 * works with whatever session this client holds now. The fixed flags say what the file manager may
 * offer for this storage: upload, share and download are offered, offline use is not.
 */
package com.tf.thinkdroid.manager.online;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.tf.cloud.CloudServer;
import com.tf.thinkdroid.manager.file.FileNode;
import com.tf.thinkdroid.manager.file.FileService;
import com.tf.thinkdroid.manager.viewer.R;

import java.io.IOException;

/**
 * One cloud account: its session with the cloud server, and the FileService that browses,
 * downloads to, uploads from and changes its files.
 */
public class OnlineClient {

    public static final String TAG = "tfcloud";

    private final Context context;
    private final OnlineFileService fileService;
    private String account;
    /**
     * The token is null when logged out, and getToken then throws, so cloud calls fail with
     * IOException instead of being sent without a session.
     */
    private String token;

    public OnlineClient(Context context) {
        this.context = context;
        this.fileService = new OnlineFileService(context, this);
    }

    public String getTag() {
        return TAG;
    }

    public String getTitle() {
        return context.getString(R.string.online);
    }

    public int getTitleResId() {
        return R.string.online;
    }

    /**
     * The service name shown before paths: the cloud and the account.
     */
    public String getServiceName() {
        // For example, account "user1" gives the online title followed by " (user1)", and before
        // login the result is the title alone.
        return account != null ? getTitle() + " (" + account + ")" : getTitle();
    }

    public Drawable getIcon() {
        return context.getResources().getDrawable(getIconResId());
    }

    public int getIconResId() {
        return R.drawable.ic_cloud;
    }

    String getToken() throws IOException {
        if (token == null) {
            throw new IOException("not logged in");
        }
        return token;
    }

    public boolean isLoggedIn() {
        // CloudServer decides whether the current token is valid, and that token is null after
        // logout. checkSession instead proves the session with a real listing request.
        return CloudServer.get().isValid(token);
    }

    public void login(String account, String password) throws IOException {
        // The token is assigned first, so if login throws, both the old token and the old account
        // stay as they were.
        token = CloudServer.get().login(account, password);
        this.account = account;
    }

    public void logout() {
        CloudServer.get().logout(token);
        token = null;
        account = null;
    }

    /**
     * True while the session is still accepted by the server.
     */
    public boolean checkSession() {
        try {
            // Listing the top folder serves as a probe and its result is thrown away. A missing
            // token fails the same way as a rejected one.
            CloudServer.get().list(getToken(), "/");
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public Intent getLoginIntent() {
        Intent intent = new Intent(context, OnlineLoginActivity.class);
        intent.putExtra("onlineTag", getTag());
        return intent;
    }

    public FileService getFileOperator() {
        return fileService;
    }

    public FileNode getRootNode() {
        return fileService.getRoot();
    }

    public boolean isOffline() {
        return false;
    }

    public boolean supportsOffline() {
        return false;
    }

    public boolean supportsUpload() {
        return true;
    }

    public boolean canShare() {
        return true;
    }

    public boolean canDownload() {
        return true;
    }

    public boolean isDownloadable() {
        return true;
    }

    public boolean isShareable() {
        return true;
    }

    public boolean hasOnlineMenu() {
        return true;
    }

    public boolean isPathVisible() {
        return true;
    }

    @Override
    public String toString() {
        return getServiceName();
    }
}
