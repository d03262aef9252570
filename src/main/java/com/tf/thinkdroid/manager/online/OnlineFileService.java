/*
 * Maps FileService calls onto CloudServer requests made with the owning client's token, and turns
 * any IOException into a FileException with code 0. Listing, folder creation, rename, delete, move
 * and copy stay on the server. openWith and sendAll first pull each file into the "online"
 * subfolder of the temporary directory through download, then hand the local copies to
 * LocalFileActions. Nothing is cached, so reset has nothing to clear and every listing is a fresh
 * request.
 */
package com.tf.thinkdroid.manager.online;

import android.app.Activity;
import android.content.Context;

import com.tf.cloud.CloudServer;
import com.tf.thinkdroid.common.util.StoragePaths2;
import com.tf.thinkdroid.manager.file.FileEntry;
import com.tf.thinkdroid.manager.file.FileException;
import com.tf.thinkdroid.manager.file.FileNode;
import com.tf.thinkdroid.manager.file.FileService;
import com.tf.thinkdroid.manager.file.LocalFile;
import com.tf.thinkdroid.manager.local.LocalFileActions;
import com.tf.thinkdroid.manager.util.FileIconResolver;
import com.tf.thinkdroid.manager.viewer.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The files of a cloud account as a FileService: listing, folders, rename, delete, copy and move
 * inside the account go to the cloud server; opening and sending a file first download it to the
 * temporary folder.
 */
public class OnlineFileService implements FileService {

    private final Context context;
    private final OnlineClient client;

    public OnlineFileService(Context context, OnlineClient client) {
        this.context = context;
        this.client = client;
    }

    /**
     * The server entry's path, directory flag, size and date are copied as they are, and no field
     * is recomputed.
     */
    private static OnlineFile toNode(CloudServer.Entry e) {
        return new OnlineFile(e.path, e.directory, e.size, e.modified);
    }

    @Override
    public FileNode getRoot() {
        return new OnlineFile("/", true, 0, 0);
    }

    @Override
    public ArrayList<FileNode> listChildren(FileNode dir) throws FileException {
        ArrayList<FileNode> children = new ArrayList<FileNode>();
        try {
            // client.getToken throws IOException when logged out, so listing without a session
            // shows up as a FileException, just like a network failure.
            for (CloudServer.Entry e : CloudServer.get().list(client.getToken(), dir.getPath())) {
                children.add(toNode(e));
            }
        } catch (IOException e) {
            throw new FileException(e, 0);
        }
        return children;
    }

    @Override
    public void createFolder(FileNode parent, String name) throws FileException {
        try {
            CloudServer.get().mkdir(client.getToken(), parent.getPath(), name);
        } catch (IOException e) {
            throw new FileException(e, 0);
        }
    }

    /**
     * Moves the node into the folder.
     */
    @Override
    public void moveTo(FileNode node, String folder) throws FileException {
        try {
            CloudServer.get().move(client.getToken(), node.getPath(), folder);
        } catch (IOException e) {
            throw new FileException(e, 0);
        }
    }

    @Override
    public void rename(FileNode node, String newName) throws FileException {
        try {
            CloudServer.get().rename(client.getToken(), node.getPath(), newName);
        } catch (IOException e) {
            throw new FileException(e, 0);
        }
    }

    @Override
    public void delete(FileNode node) throws FileException {
        try {
            CloudServer.get().delete(client.getToken(), node.getPath());
        } catch (IOException e) {
            throw new FileException(e, 0);
        }
    }

    @Override
    public int countCopySteps(FileNode node) {
        // Each copy is one server request whatever the folder's size, so progress counts a single
        // step.
        return 1;
    }

    /**
     * Downloads the file and opens the copy in its viewer.
     */
    @Override
    public void openWith(Activity activity, FileNode node) throws FileException {
        if (node.isDirectory()) {
            // Folders are ignored rather than downloaded, and the call returns without error.
            return;
        }
        LocalFile copy = download(node);
        if (!LocalFileActions.openFile(activity, copy, false)) {
            // A file that downloaded but has no viewer still ends in FileException, and the
            // downloaded copy stays in the temporary folder.
            throw new FileException(0);
        }
    }

    /**
     * A copy of the cloud file in the temporary folder.
     */
    public LocalFile download(FileNode node) throws FileException {
        File dir = new File(StoragePaths2.getTempDirPath(context), "online");
        dir.mkdirs();
        // The local name is the cloud file's name without its folders, so "/docs/a.pdf" becomes
        // a.pdf inside the temporary "online" folder.
        LocalFile copy = new LocalFile(new File(dir, node.getName()).getPath());
        try {
            CloudServer.get().download(client.getToken(), node.getPath(), copy);
        } catch (IOException e) {
            throw new FileException(e, 0);
        }
        return copy;
    }

    /**
     * Stores a local file in a folder of the account.
     */
    public void upload(File source, String folder) throws FileException {
        try {
            // The stored name is the local file's name, and folder is the account path of the
            // destination.
            CloudServer.get().upload(client.getToken(), source, folder, source.getName());
        } catch (IOException e) {
            throw new FileException(e, 0);
        }
    }

    @Override
    public boolean isSelectable(FileNode node) {
        return true;
    }

    @Override
    public FileEntry getInfo(FileNode node) {
        FileEntry info = new FileEntry();
        info.entry = node;
        info.label = node.getName();
        // Folders get the folder icon, and files get the icon that FileIconResolver picks from
        // their name.
        info.iconResId = node.isDirectory() ? R.drawable.ic_folder : FileIconResolver.getFileIconResId(node.getName());
        info.size = node.getLength();
        info.modified = node.getLastModified();
        return info;
    }

    /**
     * Copies the node into another folder of the account.
     */
    @Override
    public void copyTo(FileNode node, String folder, Callback2 callback) throws FileException {
        try {
            CloudServer.get().copy(client.getToken(), node.getPath(), folder);
        } catch (IOException e) {
            throw new FileException(e, 0);
        }
        // The callback runs only after the server copy succeeded, since a failure throws before it
        // is reached.
        if (callback != null) {
            callback.onComplete();
        }
    }

    /**
     * Sends the files (downloaded first).
     */
    @Override
    public void sendAll(ArrayList<FileNode> nodes) throws FileException {
        ArrayList<FileNode> copies = new ArrayList<FileNode>();
        for (FileNode node : nodes) {
            // Every file is downloaded before any is shared. The first failed download stops the
            // whole send, and the copies already made stay on disk.
            copies.add(download(node));
        }
        if (!LocalFileActions.shareFiles(context, copies)) {
            throw new FileException(0);
        }
    }

    @Override
    public void reset() {
    }
}
